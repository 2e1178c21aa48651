// Stand-in for the Facebook SDK's ShareDialog: shares the link and quote through an ACTION_SEND chooser.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareLinkContent;

/**
 * Shares the quote and link as one text through the system chooser instead of a Facebook dialog.
 * On RESULT_OK the callback gets the shown content rather than a share result.
 */
public class ShareDialog {
    public static final int REQUEST_CODE = 64207;
    private final Activity activity;
    private ShareLinkContent shown;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** The chooser's RESULT_OK answers onSuccess with the content shown, anything else onCancel. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<ShareLinkContent> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) callback.onSuccess(shown);
                else callback.onCancel();
            }
        });
    }

    public void show(ShareLinkContent content) {
        shown = content;
        String link = content.getContentUrl() == null ? "" : content.getContentUrl().toString();
        String text = TextUtils.isEmpty(content.getQuote()) ? link
                : TextUtils.isEmpty(link) ? content.getQuote() : content.getQuote() + "\n" + link;
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivityForResult(Intent.createChooser(send, null), REQUEST_CODE);
    }
}
