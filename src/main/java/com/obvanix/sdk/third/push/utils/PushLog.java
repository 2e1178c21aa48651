/*
 * Writes debug and error lines under the tag PDPush, and String.valueOf turns a null message into
 * the text "null" instead of throwing.
 */
package com.obvanix.sdk.third.push.utils;

import android.util.Log;

public class PushLog {
    private static final String TAG = "PDPush";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
