/*
 * Shows a Facebook share dialog for the game through one shared instance. setActivity must run
 * first: it creates a new CallbackManager and a ShareDialog bound to the given activity, and
 * registers a callback that only logs the outcome (success with the shared URL, cancel, or error).
 * doShare parses the game's JSON into link content and shows that dialog. onActivityResult passes
 * the host activity's results to the callback manager, which is how the registered callback gets
 * invoked.
 */
package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares the game's link and text through the Facebook share dialog. The game's JSON gives the
 * link as "link" (or "url") and the text as "text" (or "title").
 */
public class FaceBookShareUtils {
    /**
     * Created eagerly, so every caller shares the same manager and dialog fields.
     */
    private static final FaceBookShareUtils instance = new FaceBookShareUtils();
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    public static FaceBookShareUtils getInstance() {
        return instance;
    }

    public void setActivity(Activity activity) {
        // Each call replaces both the manager and the dialog, and onActivityResult only feeds the
        // manager created by the latest call.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<ShareLinkContent>() {
            @Override
            public void onSuccess(ShareLinkContent result) {
                PDLog.d("facebook share done: " + result.getContentUrl());
            }

            @Override
            public void onCancel() {
                PDLog.d("facebook share cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                PDLog.e(error);
            }
        });
    }

    public void doShare(String json) {
        try {
            JSONObject data = new JSONObject(json);
            // Only the JSONObject constructor can throw here, on text that is not a JSON object,
            // while the opt lookups never throw; when neither key of a pair is present, the value
            // falls back to an empty string.
            shareDialog.show(new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(data.optString("link", data.optString("url"))))
                    .setQuote(data.optString("text", data.optString("title")))
                    .build());
        } catch (JSONException e) {
            PDLog.e(e);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Stays null until setActivity has run, so results that arrive before then are dropped.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
