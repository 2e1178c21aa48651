package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

/** Helpers shared by the float windows, and the float-ball switch kept per game uid. */
public class FloatUtils {
	/** How long the tips bubble stays, in milliseconds. */
	public static long dismissDelay = 3000L;
	private static final String SP_NAME = "pd_float_ball";

	public static int getStatusBarHeight(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	/** Overlay windows must use TYPE_APPLICATION_OVERLAY from API 26 on. */
	public static int getWindowType() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		return WindowManager.LayoutParams.TYPE_PHONE;
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void setFloatBallSwitch(Context context, String uid, boolean on) {
		context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(uid, on).apply();
	}

	/** On until turned off for this uid. */
	public static boolean getFloatBallSwitch(Context context, String uid) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(uid, true);
	}
}
