package com.obvanix.sdk.channel.platform.tools;

import android.util.Log;

/**
 * The platform's log, tag "PDPlatform". d and i print only with debug logging on; e always prints.
 */
public class PlatformLog {

    private static final String TAG = "PDPlatform";
    private static boolean isDebug = false;

    public static void setDebugLog(boolean debug) {
        isDebug = debug;
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
