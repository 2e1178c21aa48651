/*
 * Creates pd_push.db with one table whose rows are numbered automatically and hold a title, a
 * content and a due time. PDPushProvider reaches the database through this helper. On any version
 * change the table is dropped and rebuilt, so stored notifications are lost.
 */
package com.obvanix.sdk.third.push.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local-notification database behind PDPushProvider. PUSH_TIME holds epoch milliseconds.
 */
public class PDPushSQLiteHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "pd_push.db";
    /**
     * Raising this runs onUpgrade, which deletes every stored notification.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_NAME = "pd_push";
    /**
     * The name "_id" is the row-id column name that Android cursor adapters expect.
     */
    public static final String PUSH_ID = "_id";
    public static final String PUSH_TITLE = "title";
    public static final String PUSH_CONTENT = "content";
    public static final String PUSH_TIME = "push_time";

    public PDPushSQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + PUSH_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PUSH_TITLE + " TEXT, " + PUSH_CONTENT + " TEXT, " + PUSH_TIME + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
