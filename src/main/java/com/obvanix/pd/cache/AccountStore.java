/*
 * Wraps one DbHelper and AccountDao pair and saves entries by user id as either an update or an
 * insert; init must run before any other method because it creates the DAO.
 */
package com.obvanix.pd.cache;

import android.content.Context;

import java.util.List;

public class AccountStore {
    private DbHelper helper;
    private AccountDao dao;

    public List<AccountEntry> loadAccounts(int limit_size) {
        return dao.loadAccounts(limit_size);
    }

    public void saveAccount(AccountEntry entry) {
        // An existing user is updated to state 1, but an entry with a null token instead sets
        // state 1 on every row.
        if (dao.existsUser(entry.getUserId())) {
            dao.updateAccount(1, entry);
        } else {
            dao.insertAccount(entry);
        }
    }

    public void resetStates() {
        // This empty entry has no token, so updateAccount sets state 0 on every row.
        AccountEntry entry = new AccountEntry();
        dao.updateAccount(0, entry);
    }

    public void deleteAccount(AccountEntry account) {
        dao.deleteAccount(account);
    }

    public boolean init(Context context, String appKey) {
        helper = new DbHelper();
        dao = new AccountDao(helper);
        return helper.init(context, appKey);
    }
}
