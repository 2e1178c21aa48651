/*
 * Draws a guest's id and code as two black text lines on a 480x160 white bitmap, then writes it as
 * a PNG named after the id into the shared Pictures directory. Any failure, from storage access to
 * writing, is logged and swallowed, so the caller gets no sign of whether the file exists.
 */
package com.obvanix.utils.PDUtils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import com.obvanix.utils.LogUtils.PDLog;

import java.io.File;
import java.io.FileOutputStream;

/** Keeps a guest's id and code as a PNG in the public Pictures folder, so the player can find them again. */
public class PDGuestImageUtils {

    public static void onSaveGuestInfoToImage(Activity activity, String id, String code) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(480, 160, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(32);
            // With 32px text, the baselines at y=64 and y=120 keep both lines inside the 160px
            // height.
            canvas.drawText("ID: " + id, 24, 64, paint);
            canvas.drawText("Code: " + code, 24, 120, paint);

            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            // A file already saved for the same id is overwritten, because FileOutputStream
            // truncates by default.
            FileOutputStream out = new FileOutputStream(new File(dir, "guest_" + id + ".png"));
            try {
                // PNG is lossless, so the quality value 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // Closing in finally releases the file even when compress throws.
                out.close();
            }
        } catch (Exception e) {
            PDLog.e(e);
        }
    }
}
