/*
 * build reads two asset files: common.properties into a new instance and channel.properties into a
 * static Properties shared by all callers. Instance getters read trimmed common values and give ""
 * for missing keys; getChannelParam reads the static channel values and gives null for missing
 * keys. Since channelParams is static, each successful build replaces it for everyone. The
 * instance keeps the activity for getDeviceId.
 */
package com.obvanix.sdk.channel.platform.core;

import android.app.Activity;
import android.content.Context;

import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.utils.SystemUtils.SystemUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Properties;

/**
 * The platform settings: assets/common.properties (one PlatformConfig) and the channel parameters
 * of assets/channel.properties (static, loaded by build).
 */
public class PlatformConfig {
    private static final String CHANNEL_FILE = "channel.properties";
    /**
     * Starts empty, so getChannelParam returns null before any build.
     */
    private static Properties channelParams = new Properties();

    private final Context context;
    private final Properties common;

    private PlatformConfig(Context context, Properties common) {
        this.context = context;
        this.common = common;
    }

    /** Reads the settings from assets; null when common.properties is missing or unreadable. */
    public static PlatformConfig build(Activity activity) {
        Properties common = PropertiesUtil.load(activity, "common.properties");
        if (common == null) {
            // Returning here skips channel.properties, so channelParams keeps whatever an earlier
            // build loaded.
            return null;
        }
        Properties channel = PropertiesUtil.load(activity, CHANNEL_FILE);
        // A missing channel.properties resets the parameters to empty instead of keeping old ones.
        channelParams = channel == null ? new Properties() : channel;
        return new PlatformConfig(activity, common);
    }

    /** A channel parameter from channel.properties, null if absent. */
    public static String getChannelParam(String key) {
        String value = channelParams.getProperty(key);
        // Trims surrounding spaces: " 123 " comes back as "123".
        return value == null ? null : value.trim();
    }

    private String get(String key) {
        // The "" default means the string getters never return null.
        return common.getProperty(key, "").trim();
    }

    public int getDebugMode() {
        try {
            // "1" gives 1, while "" or "abc" throws and becomes 0.
            return Integer.parseInt(get("debug_mode"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isLandscape() {
        // Only "1" after trimming turns landscape on; "true" or "yes" give false.
        return "1".equals(get("landscape"));
    }

    public String getShareFlag() {
        return get("share_flag");
    }

    public String getOfficalFlag() {
        return get("offical_flag");
    }

    public String getChannelId() {
        return get("channel_id");
    }

    public String getAppKey() {
        return get("app_key");
    }

    public String getCmbiAppId() {
        return get("cmbi_app_id");
    }

    public String getSdkVersionName() {
        return get("sdk_version_name");
    }

    /** This device's first non-loopback IPv4 address, or "". */
    public String getIp() {
        try {
            // Interfaces are scanned in the order the system lists them, and the first
            // non-loopback IPv4 address wins; IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while listing interfaces is logged, and the method falls through to
            // "".
            PlatformLog.e(e);
        }
        return "";
    }

    public String getDeviceId() {
        return SystemUtils.getDeviceId(context);
    }
}
