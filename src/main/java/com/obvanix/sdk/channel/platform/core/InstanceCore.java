/*
 * Static store of the platform's shared state for the process: config, channel and third-plugin
 * accessors, the player's role info, and the PD token and uid. Each setter just replaces its field
 * and nothing clears them on its own, so getters return null until set. The questionnaire page and
 * the customer-service plugin read pd_uid to tag requests.
 */
package com.obvanix.sdk.channel.platform.core;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;

/** Holds the platform's shared state for the process. */
public class InstanceCore {
    private static PlatformConfig config;
    private static ChannelAccessible channelAccessible;
    /**
     * Has a setter but no getter in this class.
     */
    private static ThirdPluginlAccessible thirdPluginlAccessible;
    private static ChannelGameInfo gameInfo;
    private static String pd_token;
    /**
     * Null or empty means no logged-in user: PDCustomerServicePlugin then skips its unread check,
     * and the pages send "" as userid.
     */
    private static String pd_uid;

    public static void setConfig(PlatformConfig platformConfig) {
        config = platformConfig;
    }

    public static PlatformConfig getConfig() {
        return config;
    }

    public static void setChannelAccessible(ChannelAccessible accessible) {
        channelAccessible = accessible;
    }

    public static ChannelAccessible getChannelAccessible() {
        return channelAccessible;
    }

    public static void setThirdPluginlAccessible(ThirdPluginlAccessible accessible) {
        thirdPluginlAccessible = accessible;
    }

    public static void setGameInfo(ChannelGameInfo info) {
        gameInfo = info;
    }

    public static ChannelGameInfo getGameInfo() {
        return gameInfo;
    }

    /** No channel here offers QQ VIP, so this stays false. */
    public static boolean isQQVIP() {
        // A constant, independent of config or channel.
        return false;
    }

    public static void setPd_token(String token) {
        pd_token = token;
    }

    public static String getPd_token() {
        return pd_token;
    }

    public static void setPd_uid(String uid) {
        pd_uid = uid;
    }

    public static String getPd_uid() {
        return pd_uid;
    }
}
