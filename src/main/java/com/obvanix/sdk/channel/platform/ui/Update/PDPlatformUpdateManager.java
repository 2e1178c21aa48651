/*
 * Posts this SDK's version to the platform server's /update path. When the reply's data says
 * update and carries a non-empty url, a dialog offers to open that url. The caller's
 * OnUpdateCallback gets onSuccess after any readable reply, whether or not a dialog was shown. It
 * gets onFailed for an unreadable reply or a refused request.
 */
package com.obvanix.sdk.channel.platform.ui.Update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.ui.Update.Fragment.OnUpdateCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the platform server whether a newer version exists for this SDK version; if so, a dialog
 * offers to open the download URL.
 */
public class PDPlatformUpdateManager {
    /**
     * Created lazily by getInstance; the class has no instance fields, so one instance serves
     * every call.
     */
    private static PDPlatformUpdateManager instance;

    public static synchronized PDPlatformUpdateManager getInstance() {
        if (instance == null) {
            instance = new PDPlatformUpdateManager();
        }
        return instance;
    }

    /**
     * Returns at once; callback is answered later from the network callbacks, which
     * OnNetworkCallBack delivers on the main thread.
     */
    public void OnDoUpdate(final Activity activity, final OnUpdateCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", InstanceCore.getConfig().getSdkVersionName());
        NetworkPlatform.post(NetworkAction.UPDATE, "/update", params, new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] params, HandleStatus handleStatus, String result) {
                JSONObject data;
                try {
                    // A reply without a "data" object counts as unreadable and ends in onFailed.
                    data = new JSONObject(result).getJSONObject("data");
                } catch (Exception e) {
                    PlatformLog.e("update reply unreadable: " + result);
                    callback.onFailed();
                    return;
                }
                String downloadUrl = data.optString("url");
                PlatformLog.d("update: " + data.optBoolean("update") + " url: " + downloadUrl);
                // A dialog needs a live activity, so a finishing activity skips it; onSuccess
                // still follows.
                if (data.optBoolean("update") && !TextUtils.isEmpty(downloadUrl) && !activity.isFinishing()) {
                    showUpdateDialog(activity, downloadUrl);
                }
                callback.onSuccess();
            }

            @Override
            public void onHandlerError(Object[] params, HandleStatus handleStatus, String errorResult, HandleError error) {
                PlatformLog.e("update check failed: " + errorResult);
                callback.onFailed();
            }

            // Nothing to do here: both outcomes are already reported in the two methods above.
            @Override
            public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {
            }
        });
    }

    private void showUpdateDialog(final Activity activity, final String downloadUrl) {
        new AlertDialog.Builder(activity)
                .setTitle("Update")
                .setMessage("A new version is available. Download it now?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The url goes to whatever app handles ACTION_VIEW for it; Cancel only
                        // closes the dialog.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
