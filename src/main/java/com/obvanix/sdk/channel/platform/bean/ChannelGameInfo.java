/*
 * Immutable holder of the player's role data given to gameStarted: all fields are set once by the
 * constructor and read through getters only. toString prints just gameUid, roleId, gameName,
 * roleLevel, serverId, serverName and vipLevel. It leaves out channelOid, balance, partyName,
 * pushInfo and token.
 */
package com.obvanix.sdk.channel.platform.bean;

/** The player's game role, given by the game in gameStarted. */
public class ChannelGameInfo {
    private String gameUid;
    private String roleId;
    /**
     * Holds the role name despite its name; toString labels it roleName.
     */
    private String gameName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String channelOid;
    /**
     * vipLevel and balance are plain ints, while roleLevel and serverId are kept as strings
     * exactly as given.
     */
    private int vipLevel;
    private int balance;
    private String partyName;
    private String pushInfo;
    /**
     * Not part of toString, so log lines built from toString don't carry it.
     */
    private String token;

    /** gameName is the role name shown to the channel. */
    public ChannelGameInfo(String gameUid, String roleId, String gameName, String roleLevel, String serverId, String serverName,
                           String channelOid, int vipLevel, int balance, String partyName, String pushInfo, String token) {
        this.gameUid = gameUid;
        this.roleId = roleId;
        this.gameName = gameName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
        this.channelOid = channelOid;
        this.vipLevel = vipLevel;
        this.balance = balance;
        this.partyName = partyName;
        this.pushInfo = pushInfo;
        this.token = token;
    }

    public String getGameUid() {
        return gameUid;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getChannelOid() {
        return channelOid;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public int getBalance() {
        return balance;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getPushInfo() {
        return pushInfo;
    }

    public String getToken() {
        return token;
    }

    @Override public String toString() {
        // With gameUid "u1" and vipLevel 2 the text reads ChannelGameInfo{gameUid=u1, ...,
        // vipLevel=2}; null fields print as "null".
        return "ChannelGameInfo{gameUid=" + gameUid + ", roleId=" + roleId + ", roleName=" + gameName + ", roleLevel=" + roleLevel
                + ", serverId=" + serverId + ", serverName=" + serverName + ", vipLevel=" + vipLevel + "}";
    }
}
