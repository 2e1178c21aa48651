package com.obvanix.sdk.channel.platform.tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The image chooser behind getImagePath (its file path goes back to the game) and the saving of a
 * Base64 image into the public Pictures folder.
 */
public class ImageFilePath {

    public final static int PLATFORM_IMAGE_CHOOSE_REQUEST_CODE = 1987101410;

    /** Opens the system chooser for one image; the answer arrives in onActivityResult. */
    public static void ShowFileChoose(Activity activity, int type, int fromType) {
        // type and fromType only show in the log: the chooser always asks for an image.
        PlatformLog.d("ShowFileChoose type = " + type + " fromType = " + fromType);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, null), PLATFORM_IMAGE_CHOOSE_REQUEST_CODE);
    }

    /** Answers only the chooser's request code: CANCEL, FAILED or SUCCESS with the image's file path. */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != PLATFORM_IMAGE_CHOOSE_REQUEST_CODE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            PlatformCallbackHandle.callBackImagePath(Result.CANCEL, "");
            return;
        }
        String path = getPath(activity, data.getData());
        PlatformLog.d("chosen image path: " + path);
        if (TextUtils.isEmpty(path)) {
            PlatformCallbackHandle.callBackImagePath(Result.FAILED, "");
        } else {
            PlatformCallbackHandle.callBackImagePath(Result.SUCCESS, path);
        }
    }

    /** A file Uri's path, else the readable path that PDUtils.ImageFilePath finds, else a copy in the cache dir. */
    private static String getPath(Context context, Uri uri) {
        String path = com.obvanix.utils.PDUtils.ImageFilePath.getPath(context, uri);
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())
                || (!TextUtils.isEmpty(path) && new File(path).canRead())) {
            return path;
        }
        ContentResolver resolver = context.getContentResolver();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File file = new File(context.getCacheDir(), "pd_image_" + System.currentTimeMillis() + (extension == null ? "" : "." + extension));
        try {
            InputStream in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            PlatformLog.e(e);
            return null;
        }
    }

    /** Saves a Base64 PNG or JPEG (a "data:...;base64," prefix is allowed) into Pictures and scans it. */
    public static void doSaveImageToPhotoLibrary(Activity activity, String base64) {
        try {
            String text = base64.startsWith("data:") ? base64.substring(base64.indexOf(',') + 1) : base64;
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            String extension;
            if (bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
                extension = ".png";
            } else if (bytes.length > 2 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8) {
                extension = ".jpg";
            } else {
                PlatformLog.e("doSaveImageToPhotoLibrary: not a PNG or JPEG image");
                return;
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!dir.exists() && !dir.mkdirs()) {
                PlatformLog.e("doSaveImageToPhotoLibrary: can not create " + dir);
                return;
            }
            File file = new File(dir, "pd_" + System.currentTimeMillis() + extension);
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
            PlatformLog.d("image saved to " + file.getAbsolutePath());
        } catch (Exception e) {
            PlatformLog.e(e);
        }
    }
}
