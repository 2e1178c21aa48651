/*
 * Provides static push entry points for the platform layer. PDPushInit builds FirebaseOptions from
 * channel parameters read from PlatformConfig and initializes FirebaseApp with them. It then
 * starts the local notification machinery through PDPushWithFCM and fetches the FCM token. Adding
 * and clearing local notifications forward to PDPushWithFCM, and the token getter never returns
 * null.
 */
package com.obvanix.sdk.third.push.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.third.push.utils.PushLog;

public class PushAccessImpl {

    public static void PDPushInit(Activity activity, int isDebug) {
        FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
        // Each Firebase option comes from a channel parameter looked up by a fixed key, so the
        // channel configuration must supply all six keys.
        builder.setApiKey(PlatformConfig.getChannelParam("current_key"));
        builder.setApplicationId(PlatformConfig.getChannelParam("mobilesdk_app_id"));
        builder.setDatabaseUrl(PlatformConfig.getChannelParam("firebase_url"));
        builder.setGcmSenderId(PlatformConfig.getChannelParam("project_number"));
        builder.setStorageBucket(PlatformConfig.getChannelParam("storage_bucket"));
        builder.setProjectId(PlatformConfig.getChannelParam("project_id"));

        FirebaseOptions options = builder.build();

        // FirebaseApp must be initialized before PDPushGetPushToken runs, because
        // FirebaseInstanceId.getInstance uses the default app created here.
        FirebaseApp.initializeApp(activity, options);

        PDPushWithFCM.init(activity);

        // The returned token is discarded here; at init the call only logs whether a token was
        // available.
        PDPushGetPushToken(activity);
    }

    public static void PDPushGameStarted(Activity activity, ChannelGameInfo channelGameInfo) {

    }

    public static void PDPushExit(Activity activity) {

    }

    public static void PDPushDestroy(Activity activity) {

    }

    public static void PDPushRestart(Activity activity) {

    }

    public static void PDPushResume(Activity activity) {

    }

    public static void PDPushPause(Activity activity) {

    }

    public static void PDPushStop(Activity activity) {

    }

    public static void PDPushActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    public static void PDPushLogout(Activity activity) {

    }

    public static void PDPushAddLocalNotification(Activity activity, Bundle bundle) {
        // The Bundle must use the keys Title, Content, Date, Hour and Min. A missing key yields
        // null from getString, and that null is passed on to doAddLocalPush.
        PDPushWithFCM.doAddLocalPush(activity, bundle.getString("Title"), bundle.getString("Content"), bundle.getString("Date"), bundle.getString("Hour"), bundle.getString("Min"));
    }

    /**
     * This deletes the stored notification rows only; the recurring job keeps running.
     */
    public static void PDPushClearLocalNotifications(Activity activity) {
        PDPushWithFCM.cancelAllAlarmTimer(activity);
    }

    public static void PDPushLogin(Activity activity, boolean auto) {

    }

    /**
     *
     * @param activity
     * @return PUSH TOKEN
     */

    public static String PDPushGetPushToken(Activity activity) {

        // Starting from an empty string means the exception path still returns a non-null value.
        String token = "";
         try {
            // FirebaseInstanceId.getToken can return null while the token has not yet been
            // generated.
            token = FirebaseInstanceId.getInstance().getToken();
        }catch (Exception e){
            PlatformLog.e("FCM PUSH token get error");
        }

        // Both null and empty tokens collapse to "", so callers need no null check.
        if (TextUtils.isEmpty(token)) {
            PushLog.e("FCM PUSH token is null");
            token = "";
        }else {
             PlatformLog.i("FCM TOKEN obtained");
        }

        return token;
    }
}
