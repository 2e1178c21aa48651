/*
 * Exposes the single pd_push table of PDPushSQLiteHelper as a ContentProvider. Every operation
 * ignores the Uri's path and works on that table, passing projection, selection, arguments and
 * sort order straight to SQLiteDatabase. The helper opens the database lazily, on the first read
 * or write, rather than in onCreate.
 */
package com.obvanix.sdk.third.push.Provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obvanix.sdk.third.push.sqlite.PDPushSQLiteHelper;

/**
 * The provider behind content://&lt;package&gt;.AUTH_PDPUSH (see PDPushResolverHelper). Selections
 * arrive with "?" placeholders and their values as selection arguments.
 */
public class PDPushProvider extends ContentProvider {
    private PDPushSQLiteHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new PDPushSQLiteHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The returned cursor stays open here, and whoever queries must close it.
        return mHelper.getReadableDatabase().query(PDPushSQLiteHelper.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any Uri.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(PDPushSQLiteHelper.TABLE_NAME, null, values);
        // SQLiteDatabase.insert returns -1 on failure, which maps to null; a new row id of 7 gives
        // the request Uri with "/7" appended.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row, and the return value is the count removed.
        return mHelper.getWritableDatabase().delete(PDPushSQLiteHelper.TABLE_NAME, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(PDPushSQLiteHelper.TABLE_NAME, values, selection, selectionArgs);
    }
}
