/*
 * Sends the two QR-code steps to the user-center QR URL: confirmQrCode with action qrconfirm and
 * loginByQrCode with action qrlogin. Both check the network and device id, add uuid, customParam,
 * device, channel id and app key, and post through PDDoStringPost, so their listener is typed on
 * String rather than HttpMoudleBase. The two steps share one URL and differ only by the action
 * field and by the stored token that the login step adds.
 */
package com.obvanix.pd.account;

import android.content.Context;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.PDUtils.SPUtils;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.HashMap;
import java.util.Map;

public class QrCodeApi extends PDHttpBase{
	
	/**
	 * Failures before the post reach the listener as onFailed(404, "", null), the same shape the
	 * account calls use.
	 */
	public static void confirmQrCode(Context context, String uuid, String customParam, OnRequestListener<String> requestListener) {
		if(!NetWorkUtils.isNetworkConnected(context)){
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			requestListener.onFailed(404, "", null);
			return;
		}
		
		String device = SystemUtils.getDeviceId(context);
		if (device.isEmpty()) {
			PDLog.e("获取设备信息错误，设备不能获取");
			PDPopMsg.showMsg(
					context,
					context.getString(ResourcesUtil
							.getString("pd_sdk_error_device_check")));
			requestListener.onFailed(404, "", null);
			return;
		}
		
		
		Map<String, String> postParams = new HashMap<String, String>();
		try {
			// The action value chooses the QR step on the shared endpoint: qrconfirm here, qrlogin
			// in loginByQrCode.
			postParams.put("action", "qrconfirm");
			postParams.put("customParam", customParam);
			postParams.put("uuid", uuid);
			postParams.put("device", device);
			postParams.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
			postParams.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil
					.getString("pd_sdk_error_toast_other")));
			requestListener.onFailed(404, "", null);
			return;
		}
		PDDoStringPost(context, PDHttpContants.getUserCenterDomain(PDHttpContants.PD_QRCODE_URL), postParams, requestListener);
	}
	
	
	
	/**
	 * Same checks and fields as confirmQrCode, plus the token read from SPUtils user info under
	 * the key token.
	 */
	public static void loginByQrCode(Context context, String uuid, String customParam, OnRequestListener<String> requestListener) {
		if(!NetWorkUtils.isNetworkConnected(context)){
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			requestListener.onFailed(404, "", null);
			return;
		}
		
		String device = SystemUtils.getDeviceId(context);
		if (device.isEmpty()) {
			PDLog.e("获取设备信息错误，设备不能获取");
			PDPopMsg.showMsg(
					context,
					context.getString(ResourcesUtil
							.getString("pd_sdk_error_device_check")));
			requestListener.onFailed(404, "", null);
			return;
		}
		
		Map<String, String> postParams = new HashMap<String, String>();
		try {
			postParams.put("action", "qrlogin");
			postParams.put("customParam", customParam);
			postParams.put("uuid", uuid);
			// The token is read at call time, not passed in, so its value is whatever user-info
			// storage holds at that moment.
			postParams.put("token", SPUtils.getUserInfoSP("token"));
			postParams.put("device", device);
			postParams.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
			postParams.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil
					.getString("pd_sdk_error_toast_other")));
			requestListener.onFailed(404, "", null);
			return;
		}
		PDDoStringPost(context, PDHttpContants.getUserCenterDomain(PDHttpContants.PD_QRCODE_URL), postParams, requestListener);
	}
}
