/*
 * Stores the application context on init, logs the given name, version and debug flag, and calls
 * the callback right away, before init returns.
 */
package com.obvanix.sdk.mbi.manager;

import android.app.Activity;
import android.content.Context;

import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.mbi.callback.MBICallBack;

/**
 * Keeps the application context that MBI event logs are sent with (see MBILogManager).
 */
public class MBIServiceManager {
    private static MBIServiceManager instance;
    private static Context mContext;

    public static synchronized MBIServiceManager getInstance() {
        if (instance == null) {
            instance = new MBIServiceManager();
        }
        return instance;
    }

    public void init(Activity activity, String name, boolean isDebug, String version, MBICallBack callBack) {
        // Keeping the application context rather than the activity means the static field holds no
        // activity after it ends.
        mContext = activity.getApplicationContext();
        PlatformLog.d("MBI init name[" + name + "] version[" + version + "] debug[" + isDebug + "]");
        callBack.onFinished();
    }

    /** null before init. */
    public static Context getContext() {
        return mContext;
    }
}
