package com.obvanix.sdk.channel.platform.tools;

import android.app.Activity;

/**
 * GameAccessImpl.init calls these two first. This SDK ships no native library, so there is no
 * native thread to start: initManger keeps the activity and startNativeThread only logs.
 */
public class FWLUtil {

    private static Activity mActivity;

    public static void initManger(Activity activity) {
        mActivity = activity;
    }

    public static void startNativeThread() {
        PlatformLog.d("FWLUtil: no native part in this build, nothing started for " + mActivity);
    }
}
