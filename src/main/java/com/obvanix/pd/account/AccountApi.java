/*
 * Builds and sends the account requests for guest record, login, registration, automatic login and
 * third-party (open) login. Every method runs the same sequence: check the network, read the
 * device id, fill a string map with the device id, the app key from the PDManager singleton and
 * the call's own fields, then pass it to the inherited PDDoPost with an account-domain URL. Any
 * failed step logs, shows a message and returns before posting. The listener gets onFailed(404,
 * "", null) for these failures, except that login, registerAccount and autoLogin send a Handler
 * message instead when the network is missing and a handler is given.
 */
package com.obvanix.pd.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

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

public class AccountApi extends PDHttpBase {

	/**
	 * Posts the id and code together with the device id and app key; the result reaches the
	 * listener only through PDDoPost, or through onFailed(404) when one of the checks below stops
	 * the call first.
	 */
	public static void guestRecord(Context context, String id, String code,
			OnRequestListener<HttpMoudleBase> requestListener) {
		if(!NetWorkUtils.isNetworkConnected(context)){
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			requestListener.onFailed(404, "", null);
			return;
		}
		
		// An empty device id ends the request here, because each call in this class sends it as
		// the device field.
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
		
		Map<String, String> param = new HashMap<String, String>();
		// The puts sit in a try because the app key comes from
		// PDManager.getInstance().getPdInfo(), so any exception from that lookup ends the call
		// through the listener instead of propagating to the caller.
		try {
			param.put("device", device);
			param.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
			param.put("id", id);
			param.put("code", code);
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil
					.getString("pd_sdk_error_toast_other")));
			requestListener.onFailed(404, "", null);
			return;
		}
		PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_GUEST_RECODE_URL), param,
				requestListener);
	}
	
	/**
	 * Sends account and password for login; the password is never put into the map as given, only
	 * as its MD5 digest from PDEncryptionUtils.
	 */
	public static void login(Handler handler, Context context, String account,
											   String password, OnRequestListener<HttpMoudleBase> requestListener) {
		if(!NetWorkUtils.isNetworkConnected(context)){
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			// With a handler, the missing-network case becomes a Message with what = 3 and the
			// listener is not called; without one the listener gets onFailed(404). The device and
			// map failures below always use the listener, so a caller that passes a handler sees
			// failures through both channels.
			if(handler != null){
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			}else{
				requestListener.onFailed(404, "", null);
			}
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
		
		Map<String, String> param = new HashMap<String, String>();
		try {
			param.put("device", device);
			param.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
			param.put("account", account);
			param.put("password", PDEncryptionUtils.getMd5Digest(password));
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil
					.getString("pd_sdk_error_toast_other")));
			requestListener.onFailed(404, "", null);
			return;
		}
		PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_LOGIN_URL), param,
				requestListener);
	}
	
	/**
	 * Registration sends account, idno, idtype and name as given, plus the MD5 of the password;
	 * its missing-network handling matches login, including what = 3.
	 */
	public static void registerAccount(Handler handler, Context context,String account, 
								String password, String idno, String idtype, String name, OnRequestListener<HttpMoudleBase> requestListener) {
		if(!NetWorkUtils.isNetworkConnected(context)){
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			if(handler != null){
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			}else{
				requestListener.onFailed(404, "", null);
			}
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
		
		
		Map<String, String> param = new HashMap<String, String>();
		try {
			param.put("device", device);
			param.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
			param.put("account", account);
			param.put("idno", idno);
			param.put("idtype", idtype);
			param.put("name", name);
			param.put("password", PDEncryptionUtils.getMd5Digest(password));
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil
					.getString("pd_sdk_error_toast_other")));
			requestListener.onFailed(404, "", null);
			return;
		}
		PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_LOGIN_URL), param,
				requestListener);
	}
	
	/**
	 * Automatic login sends token, userid, idno, idtype, name, tag and way unchanged, with nothing
	 * hashed; its missing-network Message uses what = 2, not the 3 used by login and
	 * registerAccount.
	 */
	public static void autoLogin(Handler handler, Context context, String token, String userid, String idno, 
								String idtype, String name, String tag, String way, OnRequestListener<HttpMoudleBase> requestListener){
		if(!NetWorkUtils.isNetworkConnected(context)){
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			if(handler != null){
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}else{
				requestListener.onFailed(404, "", null);
			}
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
		
		
		Map<String, String> param = new HashMap<String, String>();
		try {
			param.put("device", device);
			param.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
			param.put("token", token);
			param.put("userid", userid);
			param.put("idno", idno);
			param.put("idtype", idtype);
			param.put("name", name);
			param.put("tag", tag);
			param.put("way", way);
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil
					.getString("pd_sdk_error_toast_other")));
			requestListener.onFailed(404, "", null);
			return;
		}
		// The automatic-login endpoint constant is resolved through the same account domain as the
		// other calls in this class.
		PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_AUTO_LOGIN_URL), param,
					requestListener);
	}
	
	/**
	 * Third-party login sends openname and openid with the device id and app key; unlike login it
	 * takes no Handler, so every failure goes to the listener.
	 */
	public static void openLogin(Context context, String openname, String openid, 
			OnRequestListener<HttpMoudleBase> requestListener){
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
		
		Map<String, String> param = new HashMap<String, String>();
		
		try {
			param.put("device", device);
			param.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
			param.put("openname", openname);
			// The request key is spelled openID while the parameter is openid; renaming the key
			// changes the field the server receives.
			param.put("openID", openid);
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil
					.getString("pd_sdk_error_toast_other")));
			requestListener.onFailed(404, "", null);
			return;
		}
		PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_OPEN_LOGIN_URL), param,
				requestListener);
	}
}
