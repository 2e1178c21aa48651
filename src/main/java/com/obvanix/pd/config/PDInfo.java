/*
 * App-level SDK configuration: keys, channel ids, pay type, debug flag, screen and login options
 * and a float-window URL. Setters for AppKey, ChannelId, DebugMoudle, DomainArea, ECID and Paytype
 * push the value into the PDAppInfoUtils singleton before storing it here; the rest only store
 * locally. The float-window URL setter reads the debug flag at call time, so setDebugMoudle must
 * run first for its value to count.
 */
package com.obvanix.pd.config;

import com.obvanix.utils.PDUtils.PDAppInfoUtils;

public class PDInfo {
    //AppKey
    private String AppKey;
    //ECID
    private String ECID;
    //渠道号id
    private String ChannelId = "";
    //支付类型
    private int Paytype;
    //Debug模式
    private Boolean DebugMoudle = false;
    //屏幕横竖屏 true为横屏
    private boolean screenlandscape = false;
    //是否需要自动登录
    private boolean bAutoLogin = true;
    //配置qqkey
    private String qqKey = "";
    //配置wxKey
    private String wxKey = "";
    //配置微博Key
    private String sinaWeiboKey = "";
    //是否显示文字标题
    private boolean bshowTextTitle = false;
    //Google登录ID
    private String GoogleLoginID;
    // 域名分区
    private String DomainArea;

    //悬浮窗URL
    private String floatwindow_webUrl ="";



    /**
     * 自动登录
     */

    public void setbAutoLogin(boolean bAutoLogin) {
        // bAutoLogin starts as true, so auto login stays on unless this is called with false.
        this.bAutoLogin = bAutoLogin;
    }

    public String getAppKey() {
        return AppKey;
    }

    public String getChannelId() {
        return ChannelId;
    }

    /**
     * Boxed Boolean that starts as false; it becomes null only if setDebugMoudle(null) is called.
     */
    public Boolean getDebugMoudle() {
        return DebugMoudle;
    }

    public String getDomainArea() {
        return DomainArea;
    }

    public String getECID() {
        return ECID;
    }

    public String getFloatwindow_webUrl() {
        return floatwindow_webUrl;
    }

    public String getGoogleLoginID() {
        return GoogleLoginID;
    }

    public int getPaytype() {
        return Paytype;
    }

    public String getQqKey() {
        return qqKey;
    }

    public String getSinaWeiboKey() {
        return sinaWeiboKey;
    }

    public String getWxKey() {
        return wxKey;
    }

    public boolean isBshowTextTitle() {
        return bshowTextTitle;
    }

    public boolean isScreenlandscape() {
        return screenlandscape;
    }

    public boolean isbAutoLogin() {
        return bAutoLogin;
    }

    public void setAppKey(String appKey) {
        PDAppInfoUtils.getInstance().setPDAppKey(appKey);
        this.AppKey = appKey;
    }

    public void setBshowTextTitle(boolean bshowTextTitle) {
        this.bshowTextTitle = bshowTextTitle;
    }

    public void setChannelId(String channelId) {
        PDAppInfoUtils.getInstance().setPDChannelId(channelId);
        this.ChannelId = channelId;
    }

    public void setDebugMoudle(Boolean debugMoudle) {

        // The cache receives the flag before this field does, matching the other pushing setters.
        PDAppInfoUtils.getInstance().setPDDebugFlag(debugMoudle);
        this.DebugMoudle = debugMoudle;
    }

    public void setDomainArea(String domainArea) {
        // Only a non-empty value is pushed and stored. An empty string leaves DomainArea at its
        // previous value, which is null at start. A null argument throws NullPointerException from
        // isEmpty.
        if (!domainArea.isEmpty() && domainArea.length() > 0) {
            PDAppInfoUtils.getInstance().setPDDoMainArea(domainArea);
            this.DomainArea = domainArea;
        }
    }

    public void setECID(String ECID) {
        PDAppInfoUtils.getInstance().setPDExChannelId(ECID);
        this.ECID = ECID;
    }

    public void setFloatwindow_webUrl(String floatwindow_webUrl) {
        // Outside debug mode the argument is ignored and a fixed URL is stored. Changing the debug
        // flag later does not update the stored URL. The flag is unboxed here, so a null flag
        // throws NullPointerException.
        if(getDebugMoudle()){
            this.floatwindow_webUrl = floatwindow_webUrl;
        }else{
            this.floatwindow_webUrl = "http://www.portal.example/";
        }

    }

    /**
     * GoogleSignInHelper.initClient reads this as the ID-token request value, so it must be set
     * before that call.
     */
    public void setGoogleLoginID(String googleLoginID) {
        GoogleLoginID = googleLoginID;
    }

    public void setPaytype(int paytype) {
        PDAppInfoUtils.getInstance().setPDPayType(paytype);
        this.Paytype = paytype;
    }

    public void setQqKey(String qqKey) {
        this.qqKey = qqKey;
    }

    public void setScreenlandscape(boolean screenlandscape) {
        this.screenlandscape = screenlandscape;
    }

    public void setSinaWeiboKey(String sinaWeiboKey) {
        this.sinaWeiboKey = sinaWeiboKey;
    }

    public void setWxKey(String wxKey) {
        this.wxKey = wxKey;
    }
}
