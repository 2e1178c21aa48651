/*
 * Holds one player's game-session details (account, role, server, balance, VIP level) together
 * with the device model and system version. Every constructor first runs the no-argument one,
 * which reads the device model and system version. It then fills its own subset of fields and
 * resets the others to empty strings or zero. Constructors only assign fields, while ten setters
 * also copy their value into the PDGameInfoCacheUtils singleton, so that cache sees only values
 * passed through those setters. Token, both channel fields, model, system version and network
 * state are kept on the instance only and never reach that cache.
 */
package com.obvanix.pd.config;

import com.obvanix.utils.PDUtils.PDGameInfoCacheUtils;
import com.obvanix.utils.PDUtils.SystemUtils;

/**
 * The event constants are plain ints (start game 0, role level-up 1, role creation 2), so callers
 * compare them numerically; an instance does not itself carry an event kind.
 */
public class PDGanmeInfo {

    /**
     * 开始游戏
     */
    public static final int STARTGAME = 0;
    /**
     * 玩家升级
     */
    public static final int ROLELEVELUP = 1;
    /**
     * 玩家创建角色
     */
    public static final int CREATEROLE = 2;
    //渠道号id
    private String channelOid = "";
    //token
    private String token = "";
    //游戏用户id
    private String gameUid = "";
    //玩家id
    private String roleId = "";
    //玩家等级
    private String roleLevel = "";
    //游戏服务器
    private String serverId = "";
    //游戏服务器名称
    private String serverName = "";
    //角色名称
    private String rolename = "";
    //帮派名称
    private String partyName = "";
    //推送信息
    private String pushInfo = "";
    //玩家余额
    private int balance = 0;
    //玩家vip
    private int vipLevel = 0;
    //手机型号
    private String model = "";
    //系统版本
    private String systemVersion = "";
    //手机网络状态
    private String netState = "";
    //自定义渠道号
    private String ChannelId = "";

    public PDGanmeInfo() {
        // Each other constructor begins with this(), so this runs before any of their assignments;
        // if SystemUtils throws, model and systemVersion keep their empty initial values.
        setPhoneState(this);
    }

    /**
     * Account form: stores uid, token and the custom channel id and clears every role and server
     * field; netState is left empty, as in every constructor.
     */
    public PDGanmeInfo(String gameUid, String token, String channelId) {
        this();
        this.gameUid = gameUid;
        this.token = token;
        this.ChannelId = channelId;
        // These resets use plain assignment rather than the setters, so nothing from a constructor
        // is copied into PDGameInfoCacheUtils.
        this.channelOid = "";
        this.roleId = "";
        this.roleLevel = "";
        this.serverId = "";
        this.serverName = "";
        this.rolename = "";
        this.partyName = "";
        this.pushInfo = "";
        this.balance = 0;
        this.vipLevel = 0;
    }

    /**
     * Role-only form: token and ChannelId are neither taken nor cleared here, so they keep their
     * empty initial values.
     */
    public PDGanmeInfo(String roleId, String roleLevel, String serverId,
                       String serverName) {
        this();
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
        this.gameUid = "";
        this.balance = 0;
        this.vipLevel = 0;
        this.channelOid = "";
        this.rolename = "";
        this.partyName = "";
        this.pushInfo = "";
    }

    /**
     * Role form with wallet data; balance and vipLevel are stored exactly as given with no range
     * check, and token and ChannelId stay empty.
     */
    public PDGanmeInfo(String gameUid, String roleId, String roleLevel,
                       String serverId, String serverName,
                       int balance, int vipLevel) {
        this();
        this.gameUid = gameUid;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
        this.balance = balance;
        this.vipLevel = vipLevel;

        this.channelOid = "";
        this.rolename = "";
        this.partyName = "";
        this.pushInfo = "";
    }

    /**
     * Takes every field except ChannelId, model, systemVersion and netState; ChannelId stays ""
     * unless setChannelId is called afterwards.
     */
    public PDGanmeInfo(String channelOid, String token, String gameUid,
                       String roleId, String roleLevel, String serverId,
                       String serverName, String rolename, String partyName,
                       String pushInfo, int balance, int vipLevel) {
        this();
        this.channelOid = channelOid;
        this.token = token;
        this.gameUid = gameUid;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
        this.rolename = rolename;
        this.partyName = partyName;
        this.pushInfo = pushInfo;
        this.balance = balance;
        this.vipLevel = vipLevel;
    }

    /**
     * Only ever called with this. Any exception from SystemUtils is printed and swallowed, so
     * construction never fails here. A partial result is possible: model set but systemVersion
     * still "" if the second call throws.
     */
    private void setPhoneState(PDGanmeInfo roleinfo) {
        try {
            roleinfo.model = SystemUtils.getModel();
            roleinfo.systemVersion = SystemUtils.getSystemVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getBalance() {
        return balance;
    }

    public String getChannelId() {
        return ChannelId;
    }

    public String getChannelOid() {
        return channelOid;
    }

    public String getGameUid() {
        return gameUid;
    }

    public String getModel() {
        return model;
    }

    public String getNetState() {
        return netState;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getPushInfo() {
        return pushInfo;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRolename() {
        return rolename;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getToken() {
        return token;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    /**
     * Mirrored setters write the field first and then the cache, so if the cache call throws, this
     * instance already holds the new value.
     */
    public void setBalance(int balance) {
        this.balance = balance;
        PDGameInfoCacheUtils.getInstance().setBalance(balance);

    }

    /**
     * Not mirrored: the custom channel id lives only on this instance.
     */
    public void setChannelId(String channelId) {
        ChannelId = channelId;
    }

    public void setChannelOid(String channelOid) {
        this.channelOid = channelOid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
        PDGameInfoCacheUtils.getInstance().setGameUid(gameUid);

    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * The only place netState gets a value, since no constructor sets it.
     */
    public void setNetState(String netState) {
        this.netState = netState;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
        PDGameInfoCacheUtils.getInstance().setPartyName(partyName);
    }

    public void setPushInfo(String pushInfo) {
        this.pushInfo = pushInfo;
        PDGameInfoCacheUtils.getInstance().setPushInfo(pushInfo);
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
        PDGameInfoCacheUtils.getInstance().setRoleId(roleId);

    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        PDGameInfoCacheUtils.getInstance().setRoleLevel(roleLevel);
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
        PDGameInfoCacheUtils.getInstance().setRolename(rolename);

    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
        PDGameInfoCacheUtils.getInstance().setServerId(serverId);

    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
        PDGameInfoCacheUtils.getInstance().setServerName(serverName);

    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    /**
     * Not mirrored to the cache, unlike the role and server setters.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
        PDGameInfoCacheUtils.getInstance().setVipLevel(vipLevel);

    }

    /**
     * Lists all sixteen instance fields, token included, in declaration order; the static event
     * constants are not part of it.
     */
    @Override
    public String toString() {
        return "PDGanmeInfo{" +
                "channelOid='" + channelOid + '\'' +
                ", token='" + token + '\'' +
                ", gameUid='" + gameUid + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", rolename='" + rolename + '\'' +
                ", partyName='" + partyName + '\'' +
                ", pushInfo='" + pushInfo + '\'' +
                ", balance=" + balance +
                ", vipLevel=" + vipLevel +
                ", model='" + model + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                ", netState='" + netState + '\'' +
                ", ChannelId='" + ChannelId + '\'' +
                '}';
    }
}
