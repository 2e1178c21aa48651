/*
 * Resolves an image Uri to a filesystem path according to its kind. File Uris give their own path.
 * Document Uris from external storage or the media provider are mapped through their document ID,
 * and other content Uris are looked up through the MediaStore DATA column. Any exception is logged
 * and yields null, as do unknown document authorities and other schemes.
 */
package com.obvanix.utils.PDUtils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.obvanix.utils.LogUtils.PDLog;

/** Turns a picked image Uri into a file path, or null when it has none. */
public class ImageFilePath {

    public static String getPath(Context context, Uri uri) {
        try {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
            if (DocumentsContract.isDocumentUri(context, uri)) {
                // Document IDs have the form "volume:path" or "type:rowid", for example
                // "primary:DCIM/a.jpg" or "image:42"; an ID without ":" makes split[1] throw,
                // which the catch below turns into null.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    // The volume part is not used: "primary:DCIM/a.jpg" becomes the external
                    // storage directory followed by "/DCIM/a.jpg".
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // For "image:42", this looks up row 42 of the external images table.
                    return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]});
                }
                return null;
            }
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                return queryData(context, uri, null, null);
            }
        } catch (Exception e) {
            PDLog.e(e);
        }
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Takes the DATA column of the first row, or null when there are no rows.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
