package com.obvanix.utils.UI.PDUCUnifiedWebview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

/** A web page hosted by PDUCPaymentActivity, which takes its view, web view and URL from it. */
public interface PDUCUnifiedWebViewInterface {

    View handleUI(Activity activity);

    WebView handleWebView(Activity activity);

    String handleUrl(Activity activity);

    void handleData(Activity activity);

    void handleActivityResult(int requestCode, int resultCode, Intent data);

    void handleOnBackPressed();

    void handleSuccess(String url);

    void handleFailed();

    void handleCancel();

    void handleExit();
}
