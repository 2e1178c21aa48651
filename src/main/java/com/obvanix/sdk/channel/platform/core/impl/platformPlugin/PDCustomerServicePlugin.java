/*
 * Customer service built on static state: a list of listeners and the logged-in uid from
 * InstanceCore. init and onResume both run checkUnreadMessages, which does nothing without a uid
 * and otherwise posts /cs/unread with userid and device. A readable reply with a count above zero
 * calls every registered listener; unreadable replies and request errors are only logged.
 * callCustomerService and onCallCustomerServiceWeb open the same page, built from
 * customer_service_url plus userid and device, in PlatformBaseWebActivity. logout and switchUser
 * do nothing, like onPause.
 */
package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.callback.PDCsmCallback;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.UserDefinedWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;
import com.obvanix.utils.SystemUtils.SystemUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Customer service: the page from customer_service_url shown in PlatformBaseWebActivity, and the
 * platform server's count of unread messages for the logged-in user, asked on init and resume.
 */
public class PDCustomerServicePlugin {
    /**
     * Static, so listeners outlive any one activity; it is not synchronized.
     */
    private static final List<PDCsmCallback> mListeners = new ArrayList<PDCsmCallback>();

    public static void init(Activity activity, int isDebug) {
        // Asks only when a uid is already set; otherwise the first count arrives on a later
        // onResume.
        checkUnreadMessages(activity);
    }

    public static void onResume(Activity activity) {
        checkUnreadMessages(activity);
    }

    // Nothing is kept per user (the unread count is asked anew each time), so there is nothing to
    // stop or clear here; the listeners belong to the game and stay.
    public static void onPause(Activity activity) {
    }

    public static void logout(Activity activity) {
    }

    public static void switchUser(Activity activity) {
    }

    public static void callCustomerService(Activity activity) {
        openCustomerServicePage(activity);
    }

    public static void onCallCustomerServiceWeb(Activity activity) {
        openCustomerServicePage(activity);
    }

    public static void addCustomerServiceListen(Activity activity, PDCsmCallback callback) {
        // contains compares with equals, so adding the same callback twice keeps one entry and it
        // is notified once; null is ignored.
        if (callback != null && !mListeners.contains(callback)) {
            mListeners.add(callback);
        }
    }

    public static void removeCustomerServiceListen(Activity activity, PDCsmCallback callback) {
        // Removing a callback that isn't in the list, or null, changes nothing.
        mListeners.remove(callback);
    }

    /** Opening the page marks the messages read on the server. */
    private static void openCustomerServicePage(Activity activity) {
        // Query parameters are appended to those customer_service_url already has; userid is ""
        // when nobody is logged in.
        String url = Uri.parse(PropertiesUtil.getCommPro(activity, "customer_service_url")).buildUpon()
                .appendQueryParameter("userid", userId())
                .appendQueryParameter("device", SystemUtils.getDeviceId(activity))
                .build().toString();
        PlatformLog.d("open customer service " + url);
        // Empty title, flag 0 for not full screen, flag 1 for a shown title bar, and no custom
        // params, so getUrl loads the URL unchanged.
        PlatformBaseWebActivity.CreateWebView(activity, new UserDefinedWebviewBaseImpl(activity, "", 0, 1, url, ""));
    }

    /** Without a logged-in user there is nobody to ask for. */
    private static void checkUnreadMessages(Activity activity) {
        if (TextUtils.isEmpty(InstanceCore.getPd_uid())) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", userId());
        params.put("device", SystemUtils.getDeviceId(activity));
        NetworkPlatform.post(NetworkAction.CS_UNREAD, "/cs/unread", params, new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] params, HandleStatus handleStatus, String result) {
                int count;
                try {
                    // Expects {"data":{"count":n}}; a missing count gives 0, while a missing data
                    // object or bad JSON throws, is logged, and no listener is called.
                    count = new JSONObject(result).getJSONObject("data").optInt("count");
                } catch (Exception e) {
                    PlatformLog.e("cs unread reply unreadable: " + result);
                    return;
                }
                PlatformLog.d("cs unread count " + count);
                // The listeners learn only that messages are waiting, not how many: a count of 3
                // calls each listener once, and 0 or less calls none; the boolean each one returns
                // is ignored.
                if (count > 0) {
                    // Iterating over a copy lets a listener add or remove itself during the loop
                    // without breaking the iteration.
                    for (PDCsmCallback callback : new ArrayList<PDCsmCallback>(mListeners)) {
                        callback.onRevOfflineMessages();
                    }
                }
            }

            @Override
            public void onHandlerError(Object[] params, HandleStatus handleStatus, String errorResult, HandleError error) {
                // Listeners aren't told of failures; the next init or onResume asks again.
                PlatformLog.e("cs unread request failed: " + errorResult);
            }

            @Override
            public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {
            }
        });
    }

    private static String userId() {
        String uid = InstanceCore.getPd_uid();
        // Turns a null uid into "" so the request and URL parameters always have a value.
        return uid == null ? "" : uid;
    }
}
