/*
 * Holds one plugin's name, enabled flag, app id, key and secret, and three reserve strings.
 * Callers fill it through setters. Every field is a String or a boolean, so the object serializes
 * as a whole and can be carried in an Intent or Bundle.
 */
package com.obvanix.utils.config;

import java.io.Serializable;

/** One pay plugin's settings, handed to the plugin's init as "pdpaypluginconfig". */
public class PDPayPluginConfig implements Serializable {

    private String name;
    /**
     * Defaults to false, so a config counts as off until setPDPayPluginUsed(true) is called.
     */
    private boolean used;
    private String appId;
    private String appKey;
    private String appSecret;
    private String reserve1;
    private String reserve2;
    private String reserve3;

    /**
     * The name and used flag are the only values this class gives back. The credentials and
     * reserves are set only.
     */
    public String getPDPayPluginName() {
        return name;
    }

    public void setPDPayPluginName(String name) {
        this.name = name;
    }

    public boolean getPDPayPluginUsed() {
        return used;
    }

    public void setPDPayPluginUsed(boolean used) {
        this.used = used;
    }

    public void setPDPayPluginAppId(String appId) {
        this.appId = appId;
    }

    public void setPDPayPluginAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setPDPayPluginAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setPDPayPluginReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public void setPDPayPluginReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

    public void setPDPayPluginReserve3(String reserve3) {
        this.reserve3 = reserve3;
    }
}
