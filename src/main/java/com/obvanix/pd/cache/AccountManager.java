/*
 * Acts as the process-wide entry point for the account cache. init builds an AccountStore keyed by
 * the app key and keeps it only if its database set up. After that, addAccount saves a logged-in
 * entry, and logout signs out of Google and marks every stored account logged out. Until init
 * succeeds the store is null, so addAccount and logout must not run before it.
 */
package com.obvanix.pd.cache;

import android.content.Context;

import com.obvanix.pd.google.GoogleSignInHelper;

import java.util.Date;

public class AccountManager {
    private Context context;
    private String appKey;
    private AccountStore store = null;

    public static AccountManager getInstance() {
        return InstanceHolder.INSTANCE;
    }
    
    public void setStore(AccountStore store) {
        this.store = store;
    }

    public void addAccount(String _acc, String _token, String _uid, String _type, String _account_type) {
        AccountEntry entry = new AccountEntry();
        entry.setAccount(_acc);
        entry.setToken(_token);
        entry.setState(1);
        entry.setType(_type);
        entry.setUserId(_uid);
        // Converts to seconds, so 12345 ms becomes 12. This value is not persisted, because
        // AccountDao binds its own millisecond time.
        entry.setTimeStamp(new Date(System.currentTimeMillis()).getTime() / 1000L);
        if(_account_type == null){
            // A null account type is stored as "pd".
            entry.setAccountType("pd");
        }else{
            entry.setAccountType(_account_type);
        }
        getStore().saveAccount(entry);
    }

    public boolean init(Context context, String appKey) {

        this.context = context;
        this.appKey = appKey;

        AccountStore store = new AccountStore();
        if (!store.init(context, appKey)) {
            return false;
        }
        setStore(store);
        return true;
    }

    public AccountStore getStore() {
        return store;
    }

    public void logout(){
        GoogleSignInHelper.getInstance().signOut();
        getStore().resetStates();
    }

    private static class InstanceHolder {
         private static AccountManager INSTANCE = new AccountManager();
    }
}
