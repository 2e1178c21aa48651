/*
 * Sends requests to the user-center server. changePassword runs the same network and device-id
 * checks as AccountCodeHttp, reporting 404 to the listener and returning on failure, then posts
 * the token, user id and hashed old and new passwords. getPopMessage posts whatever map the caller
 * gives, turned into strings, and does no network or device check of its own. It uses the string
 * post, so its listener gets the reply text.
 */
package com.obvanix.pd.account;

import android.content.Context;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDEncryptionUtils;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.HashMap;
import java.util.Map;

/** Requests to the user-center server. */
public class UserCenterHttp extends PDHttpBase {

	public static void changePassword(Context context, String nowPassword, String newPassword,
			String token, String userId, OnRequestListener<HttpMoudleBase> requestListener) {
		// Each failed check shows a message, calls onFailed(404, "", null) and returns before any
		// post, so the listener gets exactly one result.
		if (!NetWorkUtils.isNetworkConnected(context)) {
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			requestListener.onFailed(404, "", null);
			return;
		}
		String device = SystemUtils.getDeviceId(context);
		if (device.isEmpty()) {
			PDLog.e("获取设备信息错误，设备不能获取");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			requestListener.onFailed(404, "", null);
			return;
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("device", device);
		param.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
		param.put("token", token);
		param.put("userid", userId);
		// The current and new passwords are both sent as MD5 digests, never as typed.
		param.put("password", PDEncryptionUtils.getMd5Digest(nowPassword));
		param.put("newpassword", PDEncryptionUtils.getMd5Digest(newPassword));
		PDDoPost(context, PDHttpContants.getUserCenterDomain("/password/change"), param, requestListener);
	}

	/** Success hands the JSON array text of the pop messages ({message, isforceshow}). */
	public static void getPopMessage(Context context, Map<String, Object> data,
			OnRequestListener<String> requestListener) {
		Map<String, String> param = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			// Each value becomes its toString text, for example an Integer 3 becomes "3"; a null
			// value stays null in the parameter map.
			param.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
		}
		// PDDoStringPost hands the listener a String, unlike PDDoPost in changePassword.
		PDDoStringPost(context, PDHttpContants.getUserCenterDomain("/popmessage"), param, requestListener);
	}
}
