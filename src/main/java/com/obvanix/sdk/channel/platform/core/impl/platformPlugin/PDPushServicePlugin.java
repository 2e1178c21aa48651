/*
 * Static pass-throughs that let the platform drive push features from the host Activity: setup,
 * login, logout and exit, game start, the Activity lifecycle callbacks, local notifications and
 * the push token. Each method makes exactly one call to the matching PushAccessImpl method with
 * its arguments unchanged. Nothing is stored here and no call order is checked, so whatever
 * sequencing the push service needs is not enforced by this class.
 */
package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.third.push.impl.PushAccessImpl;

/**
 * The platform's push entry: each call goes to PushAccessImpl.
 */
public class PDPushServicePlugin {

    /**
     * isDebug is forwarded as an int, unchanged; no conversion to a boolean happens here, unlike
     * VoiceServicePlugin.PGVInit.
     */
    public static void onPushInit(Activity activity, int isDebug) {
        PushAccessImpl.PDPushInit(activity, isDebug);
    }

    public static void onPushlogin(Activity activity, boolean auto) {
        PushAccessImpl.PDPushLogin(activity, auto);
    }

    public static void onPushlogout(Activity activity) {
        PushAccessImpl.PDPushLogout(activity);
    }

    public static void onPushexit(Activity activity) {
        PushAccessImpl.PDPushExit(activity);
    }

    public static void onPushgameStarted(Activity activity, ChannelGameInfo channelGameInfo) {
        PushAccessImpl.PDPushGameStarted(activity, channelGameInfo);
    }

    public static void onPushResume(Activity activity) {
        PushAccessImpl.PDPushResume(activity);
    }

    public static void onPushPause(Activity activity) {
        PushAccessImpl.PDPushPause(activity);
    }

    public static void onPushStop(Activity activity) {
        PushAccessImpl.PDPushStop(activity);
    }

    public static void onPushDestroy(Activity activity) {
        PushAccessImpl.PDPushDestroy(activity);
    }

    public static void onPushActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PushAccessImpl.PDPushActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onPushonRestart(Activity activity) {
        PushAccessImpl.PDPushRestart(activity);
    }

    public static void onPushclearLocalNotifications(Activity activity) {
        PushAccessImpl.PDPushClearLocalNotifications(activity);
    }

    public static void onPushaddLocalNotification(Activity activity, Bundle bundle) {
        PushAccessImpl.PDPushAddLocalNotification(activity, bundle);
    }

    /**
     * The token is whatever PushAccessImpl returns, handed back with no null or empty check.
     */
    public static String onPushgetPushToken(Activity activity) {
        return PushAccessImpl.PDPushGetPushToken(activity);
    }
}
