// Stand-in for the AppsFlyer SDK's AppsFlyerLib: logs the tracking start and each event with its values.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private String devKey;

    public static AppsFlyerLib getInstance() { return instance; }

    public void startTracking(Application application, String key) {
        devKey = key;
        Log.d(TAG, "startTracking key=" + key + " app=" + application.getPackageName());
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "trackEvent key=" + devKey + " event=" + eventName + " values=" + eventValues);
    }
}
