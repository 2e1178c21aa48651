package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/** Reads the platform settings in assets/common.properties. */
public class PropertiesUtil {

    private static final String COMMON_FILE = "common.properties";

    /** @return the value of key, or null when the key or the file is missing */
    public static String getCommPro(Context context, String key) {
        Properties properties = load(context, COMMON_FILE);
        return properties == null ? null : properties.getProperty(key);
    }

    /** @return the properties file assets/name, or null when it is missing or unreadable */
    public static Properties load(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            try {
                Properties properties = new Properties();
                properties.load(in);
                return properties;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            PlatformLog.e("can not read assets/" + name + ": " + e);
            return null;
        }
    }
}
