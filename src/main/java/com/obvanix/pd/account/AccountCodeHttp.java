/*
 * Sends the two password-retrieval requests to the account server: one asking for a code for an
 * account, and one that resets the password with that code. Both start from baseParam, which
 * checks the network and the device id and builds the shared device and appkey map. When baseParam
 * returns null it has already told the listener of the failure, so the caller returns without
 * posting. The two requests are separate calls and keep no state between them.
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

/** Retrieve password: a code sent to the account's phone or e-mail, then a reset with that code. */
public class AccountCodeHttp extends PDHttpBase {

	public static void sendAccountCode(Context context, String account,
			OnRequestListener<HttpMoudleBase> requestListener) {
		// A null map means the listener already got onFailed; returning here keeps it from also
		// getting the post's result.
		Map<String, String> param = baseParam(context, requestListener);
		if (param == null) {
			return;
		}
		param.put("account", account);
		PDDoPost(context, PDHttpContants.getAccountDomain("/account/code"), param, requestListener);
	}

	public static void resetPassword(Context context, String account, String code, String password,
			OnRequestListener<HttpMoudleBase> requestListener) {
		Map<String, String> param = baseParam(context, requestListener);
		if (param == null) {
			return;
		}
		param.put("account", account);
		param.put("code", code);
		// Only the MD5 digest of the new password goes into the request, the same hashing
		// changePassword in UserCenterHttp uses.
		param.put("password", PDEncryptionUtils.getMd5Digest(password));
		PDDoPost(context, PDHttpContants.getAccountDomain("/account/reset"), param, requestListener);
	}

	/** device and appkey; null (and the listener told) when offline or without a device id. */
	private static Map<String, String> baseParam(Context context, OnRequestListener<HttpMoudleBase> requestListener) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			// Offline and missing device id both report code 404 with an empty message and null
			// data, so a listener can't tell them apart by code.
			requestListener.onFailed(404, "", null);
			return null;
		}
		String device = SystemUtils.getDeviceId(context);
		if (device.isEmpty()) {
			PDLog.e("获取设备信息错误，设备不能获取");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			requestListener.onFailed(404, "", null);
			return null;
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("device", device);
		// The appkey comes from PDManager's PD info, so that info must be set before either
		// request is made.
		param.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
		return param;
	}
}
