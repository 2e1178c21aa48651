/*
 * Locates and prepares the SQLite file behind pd_acc. init builds a path under the app's data
 * directory, opens or creates the file and creates the table if needed. When the version kept in
 * the pd_db preferences is below 2, it also rebuilds the table and copies the newest accounts into
 * it. After that, AccountDao opens short-lived connections to the same path through
 * openWriteDatabase and openReadDatabase, while the handle in database is closed when init ends.
 */
package com.obvanix.pd.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import com.obvanix.utils.LogUtils.PDLog;

import java.io.File;
import java.util.List;

public class DbHelper {
    String tableName = "pd_acc";
    private static final String dbDir = Environment.getExternalStorageDirectory() + File.separator + "pdsdk" + File.separator + "DB" + File.separator;
    /**
     * dbPath and dbName are static, so every DbHelper opens the file last set by any init.
     */
    private static String dbPath = "";
    private static String dbName = "";
    private SQLiteDatabase database;
    private AccountDao dao;
    private StringBuffer createSql;
    private StringBuffer dropSql;
    private List<AccountEntry> cachedAccounts;

    public boolean init(Context context, String dbNamePostfix) {
        try {
            // With the usual data directory /data, this yields /data/data/ followed by the package
            // name and a slash; the dbNamePostfix argument becomes the file name.
            dbPath = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + context.getApplicationContext().getPackageName() + "/";
            dao = new AccountDao(this);
            createSql = new StringBuffer();
            createSql.append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append("(_id INTEGER PRIMARY KEY AUTOINCREMENT,acc TEXT,token TEXT,userid TEXT,state INTEGER,time_stamp LONG,type TEXT,account_type TEXT )");
            if (isStorageAvailable()) {
                dbName = dbNamePostfix;
                if (database == null)
                    database = SQLiteDatabase.openOrCreateDatabase(dbPath + dbName, null);


                SharedPreferences sp = context.getSharedPreferences("pd_db", Context.MODE_PRIVATE);
                int version = sp.getInt("version", 0);
                dropSql = new StringBuffer();
                dropSql.append("DROP TABLE IF EXISTS ").append(tableName);
                createTable();

                // schema versions below 2 need the accounts copied into the new table
                if (2 > version) {
                    if (migrateAccounts()) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("version", 2);
                        editor.apply();
                    }
                }

                return true;
            } else {
                PDLog.e("storage :" + Environment.getExternalStorageDirectory() + " unavailable");
            }
        } catch (SQLiteException e) {
            PDLog.e(e);
            new File(dbPath + dbName).delete();
            SharedPreferences.Editor editor = context.getSharedPreferences("pd_db", Context.MODE_PRIVATE).edit();
            editor.putInt("version", 0);
            editor.apply();
        } finally {
            // createTable and dropTable use this handle, so they only work while init is still
            // running.
            if (database != null) {
                database.close();
            }
        }

        return false;
    }

    private void createTable() {
        database.execSQL(createSql.toString());
    }

    public void dropTable() {
        database.execSQL(dropSql.toString());
    }

    public SQLiteDatabase openWriteDatabase() {
        return SQLiteDatabase.openDatabase(dbPath + dbName, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public SQLiteDatabase openReadDatabase() {
        return SQLiteDatabase.openDatabase(dbPath + dbName, null, SQLiteDatabase.OPEN_READONLY);
    }

    public boolean isStorageAvailable() {
        return true;
    }

    /**
     * Keeps at most the five newest accounts: it reads them with the six-column query, drops and
     * recreates the table, then reinserts each, so they return with state 1, a fresh millisecond
     * time and an empty account type.
     */
    private boolean migrateAccounts() {

            try {
                cachedAccounts = dao.loadAccountsBasic(5);
                dropTable();
                createTable();
                if (cachedAccounts != null) {
                    for (int i = 0; i < cachedAccounts.size(); i++) {
                        dao.insertAccount(cachedAccounts.get(i));
                    }
                }

                return true;
            } catch (Exception e) {
                PDLog.e(e);
            }
            return false;
    }
}
