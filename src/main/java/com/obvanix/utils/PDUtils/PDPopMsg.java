/*
 * Shows a LENGTH_SHORT toast from either text or a string resource id. Like any toast, it needs a
 * thread with a Looper, normally the main thread.
 */
package com.obvanix.utils.PDUtils;

import android.content.Context;
import android.widget.Toast;

/** Short toast messages. */
public class PDPopMsg {

    public static void showMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showMsg(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
