/*
 * Holds the account, role, user and realm ids that are attached to each MBI event.
 */
package com.obvanix.sdk.mbi.bean;

/**
 * The game account that MBI events are logged for (set by GameAccessImpl.gameStarted).
 */
public class MBIAccount {
    /**
     * Every field starts as an empty string, so an event sent before the setters run carries empty
     * values, not null.
     */
    private String accountid = "";
    private String roleid = "";
    private String userid = "";
    private String gamerealm = "";

    public String getAccountid() {
        return accountid;
    }

    /**
     * Setters accept null; MBILogManager turns null into an empty string when it sends the event.
     */
    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getGamerealm() {
        return gamerealm;
    }

    public void setGamerealm(String gamerealm) {
        this.gamerealm = gamerealm;
    }
}
