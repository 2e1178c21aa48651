/*
 * Writes and reads the login fields in the private SharedPreferences file pd_user_info.
 * initSPUtils must run before either accessor, because both use the static field it sets.
 */
package com.obvanix.utils.PDUtils;

import android.content.Context;
import android.content.SharedPreferences;

/** The logged-in user's token, userid, account_id and nickname, kept in SharedPreferences. */
public class SPUtils {

    private static SharedPreferences userInfo;

    public static void initSPUtils(Context context) {
        userInfo = context.getSharedPreferences("pd_user_info", Context.MODE_PRIVATE);
    }

    public static String getUserInfoSP(String key) {
        // A key that was never stored yields an empty string, not null.
        return userInfo.getString(key, "");
    }

    public static void setUserInfoSP(String token, String userId, String accountId, String nickname) {
        // apply writes all four keys in one edit and updates the in-memory values at once, so a
        // later getUserInfoSP sees them before the disk write ends.
        userInfo.edit().putString("token", token).putString("userid", userId)
                .putString("account_id", accountId).putString("nickname", nickname).apply();
    }
}
