/*
 * Two-step QR login of another device, keeping context, uuid and customParam in static fields
 * between the steps. startLogin must run first: it stores the bundle's values and confirms the
 * scanned code; on success it opens the confirm screen with the same bundle, and on failure it
 * reports FAIL with that bundle. pollLoginResult, run later, reuses the stored fields to log the
 * device in and reports SUCCESS or FAIL. A new startLogin overwrites the stored values.
 */
package com.obvanix.pd.qrlogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.account.QrCodeApi;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.network.PDHttpBase;

/**
 * QR-code login of another device: confirm the scanned code, let the user accept it on the
 * confirm screen (PDSDKMainActivity content 1011), then log that device in.
 */
public class QrCodeLogin {
	/**
	 * Static so pollLoginResult, which takes no arguments, can reach the values of the latest
	 * startLogin; null until then.
	 */
	private static Context mContext;
	private static String uuid;
	private static String customParam;

	public static void startLogin(Context context, final Bundle bundle) {
		mContext = context;
		uuid = bundle.getString("uuid");
		customParam = bundle.getString("customParam");
		QrCodeApi.confirmQrCode(context, uuid, customParam, new PDHttpBase.OnRequestListener<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int code, String data) {
				Intent intent = new Intent(mContext, PDSDKMainActivity.class);
				// The bundle gains content 1011 and keeps uuid and customParam, so the confirm
				// screen gets them too.
				bundle.putInt("content", 1011);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}

			@Override
			public void onFailed(int code, String msg, Object data) {
				PDLog.e("qrconfirm failed " + code + " " + msg);
				PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_FAIL, bundle);
			}
		});
	}

	/** Called when the user accepts on the confirm screen. */
	public static void pollLoginResult() {
		// Before any startLogin, the context, uuid and customParam passed here are null.
		QrCodeApi.loginByQrCode(mContext, uuid, customParam, new PDHttpBase.OnRequestListener<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int code, String data) {
				// Success and failure both report an empty Bundle, not login data.
				PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_SUCCESS, new Bundle());
			}

			@Override
			public void onFailed(int code, String msg, Object data) {
				PDLog.e("qrlogin failed " + code + " " + msg);
				PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
			}
		});
	}
}
