package com.obvanix.pd.Callback;

import android.os.Bundle;

import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the JSON result text that the registered OnPDHandleCallback reads (state_code, msg, ...). */
public class PDResultHandle {

	public static String getCommonResult(int code, String message, String extra) {
		JSONObject js = new JSONObject();
		try {
			js.put("state_code", code);
			js.put("msg", message);
			js.put("extra", extra);
		} catch (JSONException e) {
			PDLog.e(e);
		}
		return js.toString();
	}

	/** Adds the login data of the bundle: token, userid, account_id and nickname. */
	public static String getLoginResult(int code, String message, Bundle bundle) {
		JSONObject js = new JSONObject();
		try {
			js.put("state_code", code);
			js.put("msg", message);
			js.put("token", bundle.getString("token"));
			js.put("userid", bundle.getString("userid"));
			js.put("account_id", bundle.getString("account_id"));
			js.put("nickname", bundle.getString("nickname"));
		} catch (JSONException e) {
			PDLog.e(e);
		}
		return js.toString();
	}
}
