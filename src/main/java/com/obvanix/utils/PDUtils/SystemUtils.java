/*
 * Reports device facts from the platform: the connection state of the active network from
 * ConnectivityManager, and the model and OS release from Build.
 */
package com.obvanix.utils.PDUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class SystemUtils {

    /** The active network's type name ("WIFI", "MOBILE", ...), or "NONE" when not connected. */
    public static String getNetState(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A network that exists but is not connected also reports NONE. NetWorkUtils reads that
        // marker as offline.
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
