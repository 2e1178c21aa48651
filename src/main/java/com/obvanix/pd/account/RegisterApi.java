/*
 * Handles device registration and sign-up: registering the device, sending a phone or email code,
 * and registering by phone. Each call checks the network first; registerDevice and sendPhoneCode
 * also need a non-empty device id. Only sendPhoneCode builds a pdseq and pdsign pair, keeping them
 * and their two DesUtil instances in static fields that each call replaces. All requests go to
 * account-domain URLs through PDDoPost, and failures reach the listener as onFailed(404, "",
 * null).
 */
package com.obvanix.pd.account;

import android.content.Context;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.DesUtil;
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

public class RegisterApi extends PDHttpBase {
	/**
	 * These four statics are written only by sendPhoneCode and are replaced on every call to it.
	 */
	private static String pdSign;
	private static String pdSeq;
	private static DesUtil desUtil;
	private static DesUtil seqDesUtil;
	
	/**
	 * Registers the device with just its id and the app key; unlike the other calls, a
	 * map-building failure here logs and notifies the listener without showing a message.
	 */
	public static void registerDevice(Context context, OnRequestListener<HttpMoudleBase> requestListener) {
		if(!NetWorkUtils.isNetworkConnected(context)){
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			requestListener.onFailed(404, "", null);
			return;
		}
		
		String device = SystemUtils.getDeviceId(context);
		if (device.isEmpty()) {
			PDLog.e("获取手机信息失败");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil
									.getString("pd_sdk_error_device_check")));
			requestListener.onFailed(404, "", null);
			return;
		}
		
		Map<String, String> param = new HashMap<String, String>();
		try {
			param.put("device", device);
			param.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception:");
			PDLog.e(e);
			requestListener.onFailed(404, "", null);
			return;
		}
		PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_DEVICE_URL), param,
				requestListener);
	}
	
	
	
	public static void sendPhoneCode(Context context, String mobile, OnRequestListener<HttpMoudleBase> requestListener){
		if(!NetWorkUtils.isNetworkConnected(context)){
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			requestListener.onFailed(404, "", null);
			return;
		}
		
		String device = SystemUtils.getDeviceId(context);
		if (device.isEmpty()) {
			PDLog.e("获取手机信息失败");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil
									.getString("pd_sdk_error_device_check")));
			requestListener.onFailed(404, "", null);
			return;
		}
		
		// pdseq takes two DES layers: the current time in milliseconds, as a decimal string, is
		// encrypted with PHONEKEY1 and suffixed with "|a1", then that whole string is encrypted
		// again with the second fixed key. pdsign is the MD5 of mobile, that second key, the
		// device id and MD5(PHONEKEY1 + pdSeq), joined in that order, so the sign ties the number
		// and device to this exact sequence value.
		try {
			desUtil = new DesUtil(PDHttpContants.PHONEKEY1);
			String pdseq_ = desUtil.encrypt(System.currentTimeMillis() + "")+"|a1";
			seqDesUtil = new DesUtil("SEQ_KEY_PLACEHOLDER");
			pdSeq = seqDesUtil.encrypt(pdseq_);
			pdSign = PDEncryptionUtils.getMd5Digest(mobile + "SEQ_KEY_PLACEHOLDER"+device+PDEncryptionUtils.getMd5Digest(PDHttpContants.PHONEKEY1+pdSeq));
		} catch (Exception e) {
			// A failure while encrypting is printed through printStackTrace instead of PDLog and
			// shows no message; the listener still gets onFailed.
			e.printStackTrace();
			requestListener.onFailed(404, "", null);
			return ;
		}
		
		// Only mobile, the pdseq and pdsign built above and the device id are sent; no app key is
		// added here.
		Map<String, String> param = new HashMap<String, String>();
		try {
			param.put("mobile", mobile);
			param.put("pdseq", pdSeq);
			param.put("pdsign", pdSign);
			param.put("device", device);
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil
					.getString("pd_sdk_error_toast_other")));
			requestListener.onFailed(404, "", null);
			return;
		}
		PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_PHONE_SEND_PHONEMSG_URL), param,
				requestListener);
	}
	
	
	/**
	 * Sends the email and the MD5 of the password; no device id or app key is read or sent.
	 */
	public static void sendEmailCode(Context context, String email,String password, OnRequestListener<HttpMoudleBase> requestListener){
		if(!NetWorkUtils.isNetworkConnected(context)){
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			requestListener.onFailed(404, "", null);
			return;
		}
		
		Map<String, String> param = new HashMap<String, String>();
		try {
			param.put("email", email);
			param.put("password", PDEncryptionUtils.getMd5Digest(password));
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil
					.getString("pd_sdk_error_toast_other")));
			requestListener.onFailed(404, "", null);
			return;
		}
		PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_EMAIl_SEND_EMAIL_URL), param,
				requestListener);
	}
	
	/**
	 * Completes phone registration with the mobile, the code and the MD5 of the password; like
	 * sendEmailCode it skips the device id check.
	 */
	public static void registerByPhone(Context context, String mobile, String code, String password, 
			OnRequestListener<HttpMoudleBase> requestListener){
		if(!NetWorkUtils.isNetworkConnected(context)){
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			requestListener.onFailed(404, "", null);
			return;
		}
		
		Map<String, String> param = new HashMap<String, String>();
		try {
			param.put("mobile", mobile);
			param.put("code", code);
			param.put("password", PDEncryptionUtils.getMd5Digest(password));
			
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil
					.getString("pd_sdk_error_toast_other")));
			requestListener.onFailed(404, "", null);
			return;
		}
		PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_PHONE_URL), param,
				requestListener);
	}
}
