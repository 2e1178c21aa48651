package com.obvanix.utils.LogUtils;

import android.util.Log;

/** SDK log on android.util.Log, tag "PDSDK": d and i only in debug mode, e always. */
public class PDLog {

    private static final String TAG = "PDSDK";
    private static boolean isDebug = false;

    public static void setIsDebug(Boolean debug) {
        isDebug = Boolean.TRUE.equals(debug);
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
