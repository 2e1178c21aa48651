package com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils;

import android.content.Context;

/** The platform properties fetched from the platform server, kept in SharedPreferences. */
public class PlatformPropertySP {

    private static final String SP_NAME = "pd_platform_property";

    public static void SetValueFormSP(Context context, String key, String value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
