package com.obvanix.utils.SystemUtils;

/** Holds the app key that PDManager.init sets. */
public class SystemInfo {

    private static final SystemInfo instance = new SystemInfo();
    private String appkey;

    public static SystemInfo getInstance() {
        return instance;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }
}
