/*
 * Treats the device as connected unless PDUtils.SystemUtils reports no connected active network,
 * by comparing with that method's NONE marker.
 */
package com.obvanix.utils.network;

import android.content.Context;

import com.obvanix.utils.PDUtils.SystemUtils;

public class NetWorkUtils {

    public static boolean isNetworkConnected(Context context) {
        return !"NONE".equals(SystemUtils.getNetState(context));
    }
}
