package com.obvanix.sdk.channel.platform.tools;

import android.app.Activity;
import android.content.Context;

/** Looks up the platform's resource ids by name in the app's package. */
public class ResourcesUtil {

    private static final ResourcesUtil ourInstance = new ResourcesUtil();
    private static Context mContext;

    private ResourcesUtil() {
    }

    public static ResourcesUtil getInstance() {
        return ourInstance;
    }

    public void init(Activity activity) {
        mContext = activity.getApplicationContext();
    }

    /** @return the id of the string resource name, 0 if there is none */
    public static int getString(String name) {
        return mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
    }
}
