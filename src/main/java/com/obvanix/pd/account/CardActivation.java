/*
 * Activates a card product: activateCard checks its inputs and the network, builds a form of app
 * key, card code, card user and a sign from buildSign, and posts it to the activity URL through
 * the inherited PDDoPost.
 */
package com.obvanix.pd.account;

import android.content.Context;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDEncryptionUtils;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于卡产品激活
 */
public class CardActivation extends PDHttpBase{
	
	/**
	 * The sign takes three encrypt16 passes: for app key K, user u and code c it encrypts "Kuc",
	 * appends "c" and the encrypt16 of "K", then applies encrypt16 to that whole string. Changing
	 * the order of these parts changes the sign.
	 */
	public static String buildSign(String cardUser, String cardCode){
		String source = PDManager.getInstance().getPdInfo().getAppKey() + cardUser + cardCode;

		StringBuffer sourceBuffer = new StringBuffer();
		sourceBuffer.append(PDEncryptionUtils.encrypt16(source)).append(cardCode)
				.append(PDEncryptionUtils.encrypt16(PDManager.getInstance().getPdInfo().getAppKey()));

		String encrypt = PDEncryptionUtils.encrypt16(sourceBuffer.toString());
		return encrypt;
	}

	public static void activateCard(Context context, String cardUser, String cardCode,
									OnRequestListener<HttpMoudleBase> requestListener) {
		// Null user or code stops here, before buildSign would join them into the source string as
		// the text "null"; a log line and a message are the only report.
		if(cardUser == null || cardCode == null){
			PDLog.e("card_user or card_code is null ,check");
			PDPopMsg.showMsg(context, "card_user or card_code is null ,check");
			return;
		}

		//判断网络
		if (!NetWorkUtils.isNetworkConnected(context)) {
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(
					context,
					context.getString(ResourcesUtil
							.getString("pd_sdk_error_connect_check")));
			return;
		}
		
		Map<String, String> params = new HashMap<>();
		try {
			params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
			params.put("card_code", cardCode);
			params.put("card_user", cardUser);
			// buildSign reads the app key again through PDManager, so an exception there is caught
			// by the same handler as the puts above.
			params.put("sign", buildSign(cardUser, cardCode));

		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil
					.getString("pd_sdk_error_toast_other")));
			return;
		}
		PDDoPost(context,
				PDHttpContants.getActivityURL(PDHttpContants.PD_ACTIVITY_ACTIVATION_URL),
				params, requestListener);
	}
	
}
