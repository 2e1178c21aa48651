/*
 * Holds the current game role's details in one process-wide object that is reached through
 * getInstance and whose setters each overwrite one field. Only game uid, role id and server id can
 * be read back here. Nothing is synchronized, so a reader sees whatever the last setter stored.
 */
package com.obvanix.utils.PDUtils;

/** The current role, as PDGanmeInfo's setters copy it in; read by the payment page. */
public class PDGameInfoCacheUtils {

    /**
     * Built when the class loads, so getInstance never returns null and every caller shares these
     * same fields.
     */
    private static final PDGameInfoCacheUtils instance = new PDGameInfoCacheUtils();

    /**
     * Until their setters run, the int fields read as 0 and the String fields as null, so a getter
     * called before any set returns null.
     */
    private int balance;
    private String gameUid;
    private String partyName;
    private String pushInfo;
    private String roleId;
    private String roleLevel;
    private String rolename;
    private String serverId;
    private String serverName;
    private int vipLevel;

    public static PDGameInfoCacheUtils getInstance() {
        return instance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setPushInfo(String pushInfo) {
        this.pushInfo = pushInfo;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }
}
