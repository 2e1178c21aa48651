/*
 * Holds one account row without validation: AccountDao fills it from pd_acc columns and binds its
 * fields into inserts and updates, and AccountManager builds one for each login.
 */
package com.obvanix.pd.cache;

public class AccountEntry {
    private String account;
    private String token;
    private String userId;
    private int state;
    /**
     * When read from the table this is in milliseconds, while AccountManager.addAccount sets
     * seconds; the DAO never writes this field and uses its own clock instead.
     */
    private long timeStamp;

    private String type;
    private String accountType;

    public String getAccountType(){
        return this.accountType;
    }

    public void setAccountType(String accountType){
        this.accountType = accountType;
    }

    public String getAccount() {
        return account;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 0
     * 登出状态
     * 1
     * 登入状态
     */
    public int getState() {
        return state;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
