/*
 * Stores and reads scheduled local notifications through a content provider whose authority is the
 * app package name plus ".AUTH_PDPUSH". Each row has a title, content, a push time in epoch
 * milliseconds and an id. Constructing an instance sets a static resolver and URI shared by every
 * instance. The methods can then insert a row, delete rows by time or by exact time and id, delete
 * everything, fetch the next due row, or list the rows in a time range ordered by time.
 */
package com.obvanix.sdk.third.push.Provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obvanix.sdk.third.push.sqlite.PDPushDAO;
import com.obvanix.sdk.third.push.sqlite.PDPushSQLiteHelper;
import com.obvanix.sdk.third.push.utils.PushLog;

import java.util.ArrayList;
import java.util.List;

/**
 * ContentProvider bsp推送数据库
 */
public class PDPushResolverHelper {
    /**
     * This is static and reassigned by every constructor call. All instances share the last value,
     * and any method used before the first construction would find it null.
     */
    private static ContentResolver contentResolver;

    /**
     * Like the resolver, this stays null until the first instance is built.
     */
    private static Uri PDPUSH_URI = null;


    public PDPushResolverHelper(Context context) {
        // Taking the resolver from the application context keeps it from being tied to the
        // Activity that was passed in.
        contentResolver = context.getApplicationContext().getContentResolver();

        String uri_path = "content://"+context.getPackageName()+".AUTH_PDPUSH";

        PushLog.d("uri_path is :"+uri_path);
        PDPUSH_URI = Uri.parse(uri_path);


    }

    /**
     * Deletes rows whose time is at or before outtime. With outtime 1000, rows at 900 and 1000 are
     * removed and a row at 1001 stays.
     */
    public void deleteOutTimeNotify(Long outtime){
        String sql = String.format("%s <= ? ", PDPushSQLiteHelper.PUSH_TIME);
        String[] wheres = new String[]{ String.valueOf(outtime)};
        contentResolver.delete(PDPUSH_URI,sql,wheres);

    }

    /**
     * Only title, content and time are written. The id field of the item is not put, so any id
     * comes from the provider side.
     */
    public void addNotifyItem(PDPushDAO item){
        ContentValues cv = new ContentValues();
        cv.put(PDPushSQLiteHelper.PUSH_TITLE,item.getTitle());
        cv.put(PDPushSQLiteHelper.PUSH_CONTENT,item.getContent());
        cv.put(PDPushSQLiteHelper.PUSH_TIME,item.getTime());
        contentResolver.insert(PDPUSH_URI,cv);
    }

    /**
     * Matching on both time and id removes just that row even when several rows share a time. The
     * item therefore needs an id, such as one read back by the query methods.
     */
    public void deleteSelectNotify(PDPushDAO pdPushDAO){
        String sql = String.format("%s = ? and %s = ?", PDPushSQLiteHelper.PUSH_TIME, PDPushSQLiteHelper.PUSH_ID);
        String[] wheres = new String[]{ String.valueOf(pdPushDAO.getTime()),String.valueOf(pdPushDAO.getId())};
        contentResolver.delete(PDPUSH_URI,sql,wheres);
    }

    /**
     * PDPushWithFCM.cancelAllAlarmTimer uses this to clear the stored notifications.
     */
    public void deleteAllNotifys(){
        String sql = "";
        String[] wheres = new String[]{};
        contentResolver.delete(PDPUSH_URI,sql,wheres);
    }


    /**
     * Returns the earliest row whose time is at or after Time, or null if there is none. Rows are
     * sorted by time ascending, so only the first row is read. With rows at 500, 800 and 1200 and
     * Time 700, the 800 row is returned.
     */
    public PDPushDAO getNextPushNotify(Long Time){
        PDPushDAO pdPushDAO = null;

        String[] columns = {PDPushSQLiteHelper.PUSH_TITLE,PDPushSQLiteHelper.PUSH_CONTENT,PDPushSQLiteHelper.PUSH_TIME,PDPushSQLiteHelper.PUSH_ID};
        String selection = String.format("%s >= ? ",PDPushSQLiteHelper.PUSH_TIME);
        String[] selectionArgs = {String.valueOf(Time)};

        Cursor cursor = contentResolver.query(PDPUSH_URI,columns,
                selection,
                selectionArgs,
                PDPushSQLiteHelper.PUSH_TIME);

        if(cursor.moveToNext()){
            PushLog.d("find cursor!");
            pdPushDAO = new PDPushDAO();

            pdPushDAO.setContent(cursor.getString(cursor.getColumnIndex(PDPushSQLiteHelper.PUSH_CONTENT)));
            pdPushDAO.setTitle(cursor.getString(cursor.getColumnIndex(PDPushSQLiteHelper.PUSH_TITLE)));
            pdPushDAO.setTime(cursor.getLong(cursor.getColumnIndex(PDPushSQLiteHelper.PUSH_TIME)));
            pdPushDAO.setId(cursor.getInt(cursor.getColumnIndex(PDPushSQLiteHelper.PUSH_ID)));

        }
        // The cursor is closed whether or not a row was found.
        cursor.close();
        return pdPushDAO;

    }

    /**
     * BETWEEN includes both ends, so with min 100 and max 200, rows at exactly 100 and 200 are
     * returned. Results come back ordered by time, and the list is empty when nothing matches.
     */
    public List<PDPushDAO> queryNeedPushNotify(Long min_time,Long MaxTime){
        List<PDPushDAO> list = new ArrayList<>();
        String[] columns = {PDPushSQLiteHelper.PUSH_TITLE,PDPushSQLiteHelper.PUSH_CONTENT,PDPushSQLiteHelper.PUSH_TIME,PDPushSQLiteHelper.PUSH_ID};
        String selection = String.format("%s BETWEEN ?  AND ? ",PDPushSQLiteHelper.PUSH_TIME);
        String[] selectionArgs = {String.valueOf(min_time),String.valueOf(MaxTime)};
        Cursor cursor = contentResolver.query(PDPUSH_URI,columns,
                                selection,
                                selectionArgs,
                                PDPushSQLiteHelper.PUSH_TIME);

        while(cursor.moveToNext()){
            PushLog.d("find cursor!");
            PDPushDAO pdPushDAO = new PDPushDAO();
            pdPushDAO.setContent(cursor.getString(cursor.getColumnIndex(PDPushSQLiteHelper.PUSH_CONTENT)));
            pdPushDAO.setTitle(cursor.getString(cursor.getColumnIndex(PDPushSQLiteHelper.PUSH_TITLE)));
            pdPushDAO.setTime(cursor.getLong(cursor.getColumnIndex(PDPushSQLiteHelper.PUSH_TIME)));
            pdPushDAO.setId(cursor.getInt(cursor.getColumnIndex(PDPushSQLiteHelper.PUSH_ID)));
            list.add(pdPushDAO);

        }
        cursor.close();
        return list;
    }

}
