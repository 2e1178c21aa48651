/*
 * Turns SDK action outcomes into result strings and delivers them to one registered handler. Each
 * public callBack method maps its ResultCode through the PDMessage lookup for that action and
 * pairs the integer with its message text. PDResultHandle then builds the string, and
 * callBackResult logs and forwards it. A successful login also stores the session in PDManager,
 * rechecks the float windows and saves the user info before the result goes out. setHandleCallback
 * must run before any other call, because the static handler is used without a null check.
 */
package com.obvanix.pd.Callback;

import android.os.Bundle;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.FloatWindows.PDFloatWindowsManger;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.config.PDMessage;
import com.obvanix.utils.CallBack.OnPDHandleCallback;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.SPUtils;

public class PDReflectResult {

	/**
	 * Shared by every callBack method; setHandleCallback also hands the same handler to
	 * PDPayCallback, so pay results and these results reach one receiver.
	 */
	private static OnPDHandleCallback mHandleCallback;

	/** 返回FAQ结果 */
	public static void callBackFAQ(ResultCode code, Bundle mBundle) {
		int mCodeInt = PDMessage.getFAQCode(code);
		// The Bundle's toString text becomes the payload, so the receiver gets a printed dump
		// rather than separate keys; mBundle must not be null here.
		callBackResult(PDResultHandle.getCommonResult(mCodeInt,
				PDMessage.getContentByCode(mCodeInt), mBundle.toString()));
	}

	/** 返回初始化结果 */
	public static void callBackInit(ResultCode code) {
		int mCodeInt = PDMessage.getInitCode(code);
		callBackResult(PDResultHandle.getCommonResult(mCodeInt,
				PDMessage.getContentByCode(mCodeInt), ""));
	}

	/**
	 * userid:用户名 token：验证Token account_id：用户ID nickname： 用户昵称
	 */
	public static void callBackLogin(ResultCode code, Bundle mBundle) {
		// Session state changes only on success; any other code skips straight to delivery, with
		// the Bundle passed through unchanged.
		if (code == ResultCode.RESULT_CODE_SUCCESS) {// 成功
			String userID = mBundle.getString("userid");
			String token = mBundle.getString("token");
			String account_id = mBundle.getString("account_id");
			// Only nickname has a fallback, the literal "nickname"; the other keys read as null
			// when absent.
			String nickname = mBundle.getString("nickname", "nickname");
			String channelId = PDManager.getInstance().getPdInfo().getChannelId();
			PDGanmeInfo pdGanmeInfo = new PDGanmeInfo(userID, token, channelId);
			// The new game info is stored before CheckPopWinows runs, so that check already sees
			// the logged-in session.
			PDManager.getInstance().setPdGameInfo(pdGanmeInfo);
			PDFloatWindowsManger.CheckPopWinows();
			SPUtils.setUserInfoSP(token, userID, account_id, nickname);
		}
		int mCodeInt = PDMessage.getLoginCode(code);
		// Unlike the other actions, login passes the Bundle itself to getLoginResult rather than
		// its string form.
		callBackResult(PDResultHandle.getLoginResult(mCodeInt,
				PDMessage.getContentByCode(mCodeInt), mBundle));
	}

	/** 返回登出 */
	public static void callBackLogout(ResultCode code, Bundle mBundle) {
		int mCodeInt = PDMessage.getLogoutCode(code);
		callBackResult(PDResultHandle.getCommonResult(mCodeInt,
				PDMessage.getContentByCode(mCodeInt), mBundle.toString()));
	}
	
	/** 返回二维码登陆*/
	public static void callBackQrCodeLogin(ResultCode code, Bundle mBundle) {
		int mCodeInt = PDMessage.getQrcodeLogin(code);
		callBackResult(PDResultHandle.getCommonResult(mCodeInt,
				PDMessage.getContentByCode(mCodeInt), mBundle.toString()));
	}
	

	/** 返回结果 */
	private static void callBackResult(String result) {
		PDLog.d("callBackResult = " + result);
		// Throws NullPointerException if setHandleCallback was never called.
		mHandleCallback.onCommonResult(result);
	}

	/** 返回用户中心 */
	public static void callBackUserCenter(ResultCode code, Bundle mBundle) {
		int mCodeInt = PDMessage.getUsercenterCode(code);
		callBackResult(PDResultHandle.getCommonResult(mCodeInt,
				PDMessage.getContentByCode(mCodeInt), mBundle.toString()));
	}

	/** 返回用户中心 初始化 */
	public static void callBackUserInitCenter(ResultCode code, Bundle mBundle) {
		int mCodeInt = PDMessage.getUsercenterInitCode(code);
		callBackResult(PDResultHandle.getCommonResult(mCodeInt,
				PDMessage.getContentByCode(mCodeInt), mBundle.toString()));
	}

	/**
	 * 设置回调接口
	 */
	public static void setHandleCallback(OnPDHandleCallback mHandleCallback) {
		PDPayCallback.setHandleCallback(mHandleCallback);
		PDReflectResult.mHandleCallback = mHandleCallback;
	}
}
