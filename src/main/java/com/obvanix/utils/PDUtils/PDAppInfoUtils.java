/*
 * Holds the app key, channel IDs, debug flag, domain area and pay type in one instance for the
 * whole process. Until they are set, the values stay null, except the domain area, which starts as
 * "", and the pay type, which starts as 0. The getters and setters are plain, with no
 * synchronization.
 */
package com.obvanix.utils.PDUtils;

/** App settings that PDInfo copies in, read by the payment page and the account screens. */
public class PDAppInfoUtils {

    private static final PDAppInfoUtils instance = new PDAppInfoUtils();

    private String appKey;
    private String channelId;
    /**
     * A boxed Boolean that is null until set, so unboxing it to a boolean before setPDDebugFlag
     * runs throws.
     */
    private Boolean debugFlag;
    /**
     * Starts as "" rather than null, so callers can append it before it is set.
     */
    private String doMainArea = "";
    private String exChannelId;
    private int payType;

    public static PDAppInfoUtils getInstance() {
        return instance;
    }

    public String getPDAppKey() {
        return appKey;
    }

    public void setPDAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getPDChannelId() {
        return channelId;
    }

    public void setPDChannelId(String channelId) {
        this.channelId = channelId;
    }

    public Boolean getPDDebugFlag() {
        return debugFlag;
    }

    public void setPDDebugFlag(Boolean debugFlag) {
        this.debugFlag = debugFlag;
    }

    public String getPDDoMainArea() {
        return doMainArea;
    }

    public void setPDDoMainArea(String doMainArea) {
        this.doMainArea = doMainArea;
    }

    public String getPDExChannelId() {
        return exChannelId;
    }

    public void setPDExChannelId(String exChannelId) {
        this.exChannelId = exChannelId;
    }

    public void setPDPayType(int payType) {
        this.payType = payType;
    }
}
