/*
 * Stores account rows in the SQLite table pd_acc and reads them back as AccountEntry objects. Each
 * public method opens its own connection through DbHelper and runs one query or statement under
 * this instance's read or write lock. It logs any exception through PDLog instead of throwing and
 * closes the connection in finally. Reads return the newest rows first by time_stamp, and inserts
 * stamp rows with the current time in milliseconds. DbHelper.init must have run first so that the
 * database path it sets is valid.
 */
package com.obvanix.pd.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AccountDao {
    private DbHelper helper;
    /**
     * The lock belongs to this instance, so only calls made through the same AccountDao exclude
     * one another; DbHelper and AccountStore each build their own AccountDao.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock();
    private Lock readLock = lock.readLock();
    private Lock writeLock = lock.writeLock();

    public AccountDao(DbHelper helper) {
        this.helper = helper;
    }

    /**
     * Both arguments are null-checked so a caller can pass null for whatever was never opened, as
     * the query methods do for the statement.
     */
    private void closeQuietly(SQLiteDatabase db, SQLiteStatement statement) {
        if (db != null) {
            db.close();
        }
        if (statement != null) {
            statement.close();
        }
    }

    /**
     * Reads all seven columns, newest time_stamp first, and a limit of -1 means no limit; a null
     * account_type becomes an empty string, so every returned entry has a non-null account type.
     */
    public List<AccountEntry> loadAccounts(int limit_size) {
        readLock.lock();
        Cursor cursor = null;
        List<AccountEntry> accountEntries = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = helper.openWriteDatabase();
            String account_info_sql = "SELECT acc,token,userid,state,time_stamp,type,account_type FROM pd_acc ORDER BY time_stamp DESC";
            // For example, a limit of 5 appends " LIMIT 5" and keeps only the five newest rows.
            if (limit_size != -1) {
                account_info_sql = account_info_sql + " LIMIT " + limit_size;
            }

            cursor = db.rawQuery(account_info_sql, null);
            while (cursor.moveToNext()) {
                AccountEntry entry = new AccountEntry();
                entry.setAccount(cursor.getString(0));
                entry.setToken(cursor.getString(1));
                entry.setUserId(cursor.getString(2));
                entry.setState(cursor.getInt(3));
                entry.setTimeStamp(cursor.getLong(4));
                entry.setType(cursor.getString(5));
                // account_type may be null in older rows
                if (cursor.getString(6) != null) entry.setAccountType(cursor.getString(6));
                else entry.setAccountType("");
                accountEntries.add(entry);
            }
        } catch (Exception e) {
            // On failure the list keeps whatever rows were read before the exception, possibly
            // none, so a caller cannot tell an error from an empty table.
            PDLog.e(e);
        } finally {
            if (cursor != null) cursor.close();
            closeQuietly(db, null);
            readLock.unlock();
        }
        return accountEntries;
    }

    public void updateAccount(int state, AccountEntry entry) {
        writeLock.lock();
        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try {
            db = helper.openWriteDatabase();
            // With a token, only the row whose userid matches is updated: acc, token, state and
            // time_stamp change, while type and account_type stay as stored. Without a token the
            // statement has no WHERE clause, so state is set on every row;
            // AccountStore.resetStates relies on this to write 0.
            if (entry.getToken() != null) {
                statement = db.compileStatement("UPDATE pd_acc SET state = ? ,acc = ? ,token = ? ,userid = ? ,time_stamp = ? WHERE userid = ?");
                statement.bindLong(1, state);
                statement.bindString(2, entry.getAccount());
                statement.bindString(3, entry.getToken());
                statement.bindString(4, entry.getUserId());
                statement.bindLong(5, System.currentTimeMillis());
                statement.bindString(6, entry.getUserId());
                statement.execute();
            } else {
                statement = db.compileStatement("UPDATE pd_acc SET state = ?");
                statement.bindLong(1, state);
                statement.execute();
            }
        } catch (Exception e) {
            PDLog.e(e);
        } finally {
            closeQuietly(db, statement);
            writeLock.unlock();
        }
    }

    /**
     * Returns true only when the user id was absent and executeInsert produced a row id; an
     * existing user id returns false without writing. bindString rejects null, so a null account,
     * token, user id or type throws, is logged, and gives false.
     */
    public boolean insertAccount(AccountEntry entry) {
        // existsUser takes and releases the read lock before the write lock is taken; a reentrant
        // read-write lock cannot upgrade a held read lock, so taking them the other way round
        // would block.
        if (!existsUser(entry.getUserId())) {
            writeLock.lock();
            SQLiteDatabase db = null;
            SQLiteStatement statement = null;
            boolean insert = false;
            try {
                db = helper.openWriteDatabase();
                statement = db.compileStatement("INSERT INTO pd_acc (acc,token,userid,state,time_stamp,type,account_type) VALUES (?,?,?,?,?,?,?)");
                statement.bindString(1, entry.getAccount());
                statement.bindString(2, entry.getToken());
                statement.bindString(3, entry.getUserId());
                // The entry's own state and time stamp are ignored: a new row always starts at
                // state 1 with the current time in milliseconds.
                statement.bindLong(4, 1);
                statement.bindLong(5, System.currentTimeMillis());
                statement.bindString(6, entry.getType());
                if (entry.getAccountType() != null) statement.bindString(7, (entry.getAccountType()));
                else statement.bindString(7, "");
                // executeInsert yields the new row id, or -1 when the insert failed.
                long code = statement.executeInsert();
                if (code == -1) {
                    insert = false;
                } else {
                    insert = true;
                }
            } catch (Exception e) {
                PDLog.e(e);
            } finally {
                writeLock.unlock();
                closeQuietly(db, statement);
            }
            return insert;
        }
        return false;
    }

    /**
     * Reports whether any row has this user id. On any exception, including a null id rejected by
     * bindString, it returns false, which sends AccountStore.saveAccount down the insert path.
     */
    public boolean existsUser(String userid) {
        boolean exists = false;
        readLock.lock();
        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try {
            db = helper.openReadDatabase();
            statement = db.compileStatement("SELECT COUNT (1) FROM pd_acc WHERE userid = ?");
            statement.bindString(1, userid);
            exists = statement.simpleQueryForLong() != 0;
        } catch (Exception e) {
            PDLog.e(e);
        } finally {
            readLock.unlock();
            closeQuietly(db, statement);
        }
        return exists;
    }

    /**
     * Reads only six columns, so it works on a table created before account_type existed, and the
     * returned entries have a null account type. DbHelper uses it to carry accounts across a table
     * rebuild.
     */
    public List<AccountEntry> loadAccountsBasic(int limit_size) {
        readLock.lock();
        Cursor cursor = null;
        List<AccountEntry> accountEntries = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = helper.openWriteDatabase();
            // reads rows without the account_type column
            String account_info_sql = "SELECT acc,token,userid,state,time_stamp,type FROM pd_acc ORDER BY time_stamp DESC";
            if (limit_size != -1) {
                account_info_sql = account_info_sql + " LIMIT " + limit_size;
            }

            cursor = db.rawQuery(account_info_sql, null);
            while (cursor.moveToNext()) {
                AccountEntry entry = new AccountEntry();
                entry.setAccount(cursor.getString(0));
                entry.setToken(cursor.getString(1));
                entry.setUserId(cursor.getString(2));
                entry.setState(cursor.getInt(3));
                entry.setTimeStamp(cursor.getLong(4));
                entry.setType(cursor.getString(5));
                accountEntries.add(entry);
            }
        } catch (Exception e) {
            PDLog.e(e);
        } finally {
            if (cursor != null) cursor.close();
            closeQuietly(db, null);
            readLock.unlock();
        }
        return accountEntries;
    }

    /**
     * A null account deletes every row; otherwise only the rows with that account's user id are
     * deleted.
     */
    public void deleteAccount(AccountEntry account) {
        writeLock.lock();
        SQLiteDatabase db = null;
        SQLiteStatement statement = null;

        try {
            db = helper.openWriteDatabase();
            if (account != null) {
                statement = db.compileStatement("DELETE FROM pd_acc WHERE userid = ?");
                statement.bindString(1, (account.getUserId()));
            } else {
                statement = db.compileStatement("DELETE FROM pd_acc");
            }
            statement.execute();
        } catch (Exception e) {
            PDLog.e(e);
        } finally {
            writeLock.unlock();
            closeQuietly(db, statement);
        }
    }
}
