package com.obvanix.pd.UI.FloatWindows;

import android.content.Context;

/** Float-window settings changed from the user-center page. */
public class DialogFactory {

	/** Turns the float ball of game uid on or off (the switch FloatBallManager reads). */
	public static void UserFloatWindowStatusChange(Context context, String uid, boolean on) {
		FloatUtils.setFloatBallSwitch(context, uid, on);
	}
}
