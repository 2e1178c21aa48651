/*
 * Builds one parameter map per event: the event name, the message, the four account fields of
 * mAccount and the device id. It posts that map with NetworkCenter to the mbi_url from
 * common.properties. Results are only logged, success at debug level and failure always. login and
 * gabriel are fixed events with an empty message.
 */
package com.obvanix.sdk.mbi.manager;

import android.app.Activity;
import android.content.Context;

import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.mbi.bean.MBIAccount;
import com.obvanix.utils.SystemUtils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends game events to the MBI log server (mbi_url in common.properties), each with the account
 * fields of mAccount and the device id.
 */
public class MBILogManager {
    /**
     * Shared by all calls; its fields must be set before logging for events to carry the account.
     */
    public static MBIAccount mAccount = new MBIAccount();

    public static void printLoginLog(Activity activity) {
        printGameEventLog(activity, "login", "");
    }

    public static void printGabrielLog(Activity activity) {
        printGameEventLog(activity, "gabriel", "");
    }

    public static void printGameEventLog(Context context, final String event, String message) {
        Map<String, String> params = new HashMap<String, String>();
        // text maps null to "", so every key is present in the map even when a value is missing.
        params.put("event", text(event));
        params.put("message", text(message));
        params.put("accountid", text(mAccount.getAccountid()));
        params.put("roleid", text(mAccount.getRoleid()));
        params.put("userid", text(mAccount.getUserid()));
        params.put("gamerealm", text(mAccount.getGamerealm()));
        params.put("device", text(SystemUtils.getDeviceId(context)));
        // The properties file is read anew for each event; the result is null when mbi_url or the
        // file is missing.
        String url = PropertiesUtil.getCommPro(context, "mbi_url");
        NetworkCenter.getInstance().post(NetworkAction.MBI_LOG, url, params, new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] params, HandleStatus handleStatus, String result) {
                // event is final so that these callbacks can name it.
                PlatformLog.d("mbi event [" + event + "] logged");
            }

            @Override
            public void onHandlerError(Object[] params, HandleStatus handleStatus, String errorResult, HandleError error) {
                PlatformLog.e("mbi event [" + event + "] failed: " + errorResult);
            }

            @Override
            public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {
            }
        });
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
