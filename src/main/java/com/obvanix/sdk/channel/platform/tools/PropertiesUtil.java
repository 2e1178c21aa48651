package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/** Reads the platform settings in assets/common.properties. */
public class PropertiesUtil {

    private static final String COMMON_FILE = "common.properties";

    /** @return the value of key, or null when the key or the file is missing */
    public static String getCommPro(Context context, String key) {
        Properties properties = new Properties();
        try {
            InputStream in = context.getAssets().open(COMMON_FILE);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            PlatformLog.e("can not read " + COMMON_FILE + ": " + e);
            return null;
        }
        return properties.getProperty(key);
    }
}
