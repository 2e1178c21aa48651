package com.obvanix.utils.PDUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Resource ids looked up by name in the app's package; 0 when the name is missing. */
public class ResourcesUtil {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private static int getIdentifier(Context ctx, String name, String type) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static int getId(String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getString(String name) {
        return getIdentifier(context, name, "string");
    }

    /** ctx may be null (PDSDKMainActivity passes its static instance before setting it); then the init context is used. */
    public static int getLayout(String name, Context ctx) {
        return getIdentifier(ctx != null ? ctx : context, name, "layout");
    }

    public static int getStyle(String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getDimen(String name) {
        return getIdentifier(context, name, "dimen");
    }

    public static int getDrawable(String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getAnim(String name) {
        return getIdentifier(context, name, "anim");
    }

    public static Bitmap GetBitmapByName(Context ctx, int resId) {
        return BitmapFactory.decodeResource(ctx.getResources(), resId);
    }
}
