/*
 * CreateWebView stores the page in a static field and starts this activity. The activity then
 * hands layout, web view, URL, data setup, activity results and back presses to that page. The
 * field is static and shared, so a second CreateWebView made before the first activity is created
 * replaces the page that both will use.
 */
package com.obvanix.utils.UI.PDUCUnifiedWebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Hosts the page given to CreateWebView; results and back presses go to the page, which finishes it. */
public class PDUCPaymentActivity extends Activity {

    private static PDUCUnifiedWebViewInterface page;

    public static void CreateWebView(Context context, PDUCUnifiedWebViewInterface webPage) {
        page = webPage;
        Intent intent = new Intent(context, PDUCPaymentActivity.class);
        // A Context that is not an Activity has no task to start into, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page's view becomes the content first. Then the page's web view loads its URL, and
        // handleData runs last.
        setContentView(page.handleUI(this));
        page.handleWebView(this).loadUrl(page.handleUrl(this));
        page.handleData(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        page.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so a back press by itself does not close this
        // activity.
        page.handleOnBackPressed();
    }
}
