/*
 * Adapts the channel interface to the PDManager SDK: init reads channel parameters into a PDInfo
 * and a payment plugin list, then starts the SDK with this object as its result callback. The
 * login, pay, role and QR-login calls forward to PDManager. The SDK answers through onCommonResult
 * with a JSON state_code, which becomes login, logout, pay or QR-code results on
 * PlatformCallbackHandle. Outgoing calls and that callback share state: pay stores the order and
 * goods echoed with the pay result, gameStarted stores the game info, and the login flag gates QR
 * login. init must run first, since later methods use the config and Activity it stores.
 */
package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.sdk.channel.platform.PlatformChannel;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.callback.PDCsmCallback;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.interfaces.QrcodeCallback;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SignUtils;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.CallBack.OnPDHandleCallback;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.config.PDPayItem;
import com.obvanix.utils.config.PDPayPluginConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChannelAccessImpl implements ChannelAccessible , OnPDHandleCallback{
	/**
	 * Set to 1 by init only when floatwindow_offset is configured; onResume then passes
	 * floatwindow_offset to showFloatWindow.
	 */
	private int float_window_default_flag=0;

	private Context mContext=null;//Activity上下文
	private Activity mActivity=null;//Activity实例
	private GoodsItem mgoodsItem=null;
	private ChannelGameInfo mGameInfo;
	private PlatformConfig mPlatformConfig;
	private String morderId;
	/**
	 * Raised when offline customer-service messages arrive or the service is opened; checkForIM
	 * opens the service only while it is raised, and then clears it.
	 */
	private boolean isHit=false;
	/**
	 * Static, so every instance shares it; it is set on login success, cleared on logout success,
	 * and checked by doStartQRLogin.
	 */
	private static boolean isLogin=false;
	/**
	 * Role data kept across calls: gameStarted fills it, and doSetExtData overwrites six of its
	 * fields before each updateUserInfo.
	 */
	private PDGanmeInfo mpdGanmeInfo=new PDGanmeInfo();
	PDInfo mPDInfo=new PDInfo();
	String token,userId;
	private int floatwindow_offset;
	/**
	 * Any value but "0" (case ignored) keeps the float ball shown in onResume and hidden in
	 * onPause; init sets "1" when the parameter is missing.
	 */
	private String myfloatball_flag="1";
	private CallbackManager facebookCallbackManager;

	/**
	 * Registered in onResume and removed in onPause, so it listens only between those two calls.
	 */
	private PDCsmCallback cmsCallback  = new PDCsmCallback() {
		@Override
		public boolean onRevOfflineMessages() {
			PlatformLog.d("添加红点");
			isHit=true;
			PDManager.getInstance().callTipsPoint();
			return false;
		}
	};
	/**
	 * Parses result as JSON and dispatches on state_code. A missing state_code falls back to "4",
	 * which matches no case, so only the log runs. A state_code that cannot be read as an int, or
	 * malformed JSON, throws into the empty catch and likewise only logs. The raw result is logged
	 * in every case.
	 */
	@Override
	public void onCommonResult(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String state = "4";
			if (jsonObject.has("state_code")) {
				state = jsonObject.getInt("state_code") + "";
			}
			switch (state) {
				case "111"://有未读客服消息时打开客服
					checkForIM();
					break;
				case "112"://打开客服
					isHit = true;
					PlatformChannel.callCustomerService(mActivity);
					break;
				case "101"://初始化失败
					PlatformCallbackHandle.callBackInit(Result.FAILED);
					break;
				case "103"://登录失败(意外失败)
					Bundle bundle = new Bundle();
					PlatformCallbackHandle.callBackLogin(Result.FAILED, bundle);
					break;
				case "102"://登录成功(账号)
					isLogin=true;
					// token and userid must be present, because getString throws on a missing key
					// and the catch then drops the login callback; nickname is optional.
					token = jsonObject.getString("token");
					userId = jsonObject.getString("userid");
					String nickname=null;
					if(jsonObject.has("nickname")){
						nickname=jsonObject.getString("nickname");
					}
					Bundle loginBundle = new Bundle();
					loginBundle.putString("userip", mPlatformConfig.getIp());
					loginBundle.putString("deviceid", mPlatformConfig.getDeviceId());
					loginBundle.putString("isdebug", mPlatformConfig.getDebugMode() == 1 ? "1" : "0");
					loginBundle.putString("channel_id", mPlatformConfig.getChannelId());
					loginBundle.putString("opcode", "10001");
					// The token and uid go into InstanceCore as well as into the bundle given to
					// the login callback.
					InstanceCore.setPd_token(token);
					InstanceCore.setPd_uid(userId);
					loginBundle.putString("token", token);
					loginBundle.putString("oid", userId);
					MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "6", "");
					PlatformCallbackHandle.callBackLogin(Result.SUCCESS, loginBundle);
					break;
				case "104"://登出成功
					isLogin=false;
					PlatformCallbackHandle.callBackLogout(Result.SUCCESS);
					break;
				case "105"://登出失败
					PlatformCallbackHandle.callBackLogout(Result.FAILED);
					break;
				case "108"://支付成功
					// mGameInfo comes only from gameStarted. Without it the game uid is empty, as in
					// the order. morderId and mgoodsItem belong to the most recent pay call.
					PlatformCallbackHandle.callBackPay(Result.SUCCESS, mGameInfo == null ? "" : mGameInfo.getGameUid(), morderId, mgoodsItem);
					break;
				case "109"://支付失败
					PlatformCallbackHandle.callBackPay(Result.FAILED, mGameInfo == null ? "" : mGameInfo.getGameUid(), morderId, mgoodsItem);
					break;
				case "110"://支付取消
					PlatformCallbackHandle.callBackPay(Result.CANCEL, mGameInfo == null ? "" : mGameInfo.getGameUid(), morderId, mgoodsItem);
					break;
				case "113"://登录码登录成功
					MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "13", "");
					PlatformCallbackHandle.callBackQrcode(Result.SUCCESS);
					break;
				case "114"://登录码登录失败
					PlatformCallbackHandle.callBackQrcode(Result.FAILED);
					break;
				case "115"://取消登录码登录
					PlatformCallbackHandle.callBackQrcode(Result.CANCEL);
					break;
			}
		}catch (Exception e){
		}
		PDLog.d(result);
	}
	/**
	 * 有未读客服消息时打开客服
	 */
	private void checkForIM() {
		// Case 111 opens the service only when isHit was raised first, by cmsCallback or case 112;
		// clearing it keeps a second 111 from opening it again.
		if(isHit){
			PlatformChannel.callCustomerService(mActivity);
			isHit=false;
		}
	}
	/**
	 * Builds one PDPayPluginConfig per name in the comma-separated pd_payment_plugin_type
	 * parameter, reading each plugin's keys as "<name>.isused", "<name>.appid" and so on. For
	 * example "a,b" yields two configs, read from "a.appid" and "b.appid". Any exception thrown
	 * before setPayPluginConfig is swallowed, and the SDK then gets no plugin list.
	 */
	private void doInitZlPaymentPlugin()
	{
		try {
			List<PDPayPluginConfig> ZlPaymentConfig=new ArrayList<PDPayPluginConfig>();
			String strZlPaymentTypes=PlatformConfig.getChannelParam("pd_payment_plugin_type");
			if(strZlPaymentTypes!=null && strZlPaymentTypes.length()>=1)
			{
				String [] strArrPayments=strZlPaymentTypes.split(",");
				// A value made only of commas, such as ",", splits to an empty array because
				// trailing empty strings are dropped, so nothing is sent to the SDK.
				if(strArrPayments.length==0)
				{
					return;
				}
				for(int i=0;i<strArrPayments.length;i++){

					PDPayPluginConfig pluginConfig=new PDPayPluginConfig();
					String strPluginName=strArrPayments[i];
					String strUsed=PlatformConfig.getChannelParam(String.format("%s.isused",strPluginName));
					pluginConfig.setPDPayPluginName(strPluginName);
					// Only an explicit "0" disables a plugin; a missing isused value leaves it
					// enabled.
					pluginConfig.setPDPayPluginUsed(!"0".equals(strUsed));
					String strPluginAppId=PlatformConfig.getChannelParam(String.format("%s.appid",strPluginName));
					// Each optional key is set only when present, so absent ones keep
					// PDPayPluginConfig's defaults.
					if(strPluginAppId!=null)
						pluginConfig.setPDPayPluginAppId(strPluginAppId);

					String strPluginAppKey=PlatformConfig.getChannelParam(String.format("%s.appkey",strPluginName));
					if(strPluginAppKey!=null)
						pluginConfig.setPDPayPluginAppKey(strPluginAppKey);

					String strPluginAppSecret=PlatformConfig.getChannelParam(String.format("%s.appsecret",strPluginName));
					if(strPluginAppSecret!=null)
						pluginConfig.setPDPayPluginAppSecret(strPluginAppSecret);

					String strPluginReserve1=PlatformConfig.getChannelParam(String.format("%s.reserve1",strPluginName));
					if(strPluginReserve1!=null)
						pluginConfig.setPDPayPluginReserve1(strPluginReserve1);

					String strPluginReserve2=PlatformConfig.getChannelParam(String.format("%s.reserve2",strPluginName));
					if(strPluginReserve2!=null)
						pluginConfig.setPDPayPluginReserve2(strPluginReserve2);

					String strPluginReserve3=PlatformConfig.getChannelParam(String.format("%s.reserve3",strPluginName));
					if(strPluginReserve3!=null)
						pluginConfig.setPDPayPluginReserve3(strPluginReserve3);

					ZlPaymentConfig.add(pluginConfig);
				}

				//设置其他插件支付配置参数
				PDManager.getInstance().setPayPluginConfig(ZlPaymentConfig);

			}
		}catch (Exception e){

		}
	}
	/**
	 * Must run before the other methods: it stores the config and the Activity used later, builds
	 * PDInfo, sends the plugin list before PDManager.init, and only then applies the debug URLs.
	 */
	@Override
	public void init(Activity context, PlatformConfig config) {
		mPlatformConfig=config;
		mContext=context;
		mActivity=context;
		String App_key = PlatformConfig.getChannelParam("app_key");
		String google_id = PlatformConfig.getChannelParam("google_id");
		String float_offset = PlatformConfig.getChannelParam("floatwindow_offset");
		String pd_appslfyer_key = PlatformConfig.getChannelParam("pd_appslfyer_key");

		if (TextUtils.isEmpty(float_offset)) {
			// 如果没有设置偏移配置，直接使用默认配置
			PlatformLog.e("没有配置悬浮球位置,使用默认配置");
		}else{
			// Integer.parseInt is not guarded, so a non-numeric floatwindow_offset throws out of
			// init before the SDK is started.
			floatwindow_offset=Integer.parseInt(float_offset);
			float_window_default_flag=1;
		}

		myfloatball_flag=PlatformConfig.getChannelParam("floatball_show_flag")==null?"1":PlatformConfig.getChannelParam("floatball_show_flag");

		// A missing debug_mode counts as off, as does a missing flag_show_text_title.
		boolean Debug="1".equalsIgnoreCase(PlatformConfig.getChannelParam("debug_mode"));
		mPDInfo.setAppKey(App_key);
		mPDInfo.setDebugMoudle(Debug);
		mPDInfo.setChannelId(mPlatformConfig.getChannelId());
		mPDInfo.setECID(PlatformConfig.getChannelParam("ecid"));
		mPDInfo.setGoogleLoginID(google_id);
		mPDInfo.setDomainArea(PlatformConfig.getChannelParam("PD_DOMAIN_AREA"));
		boolean flagScreenlandscape=mPlatformConfig.isLandscape();
		if(flagScreenlandscape){
			mPDInfo.setScreenlandscape(true);
		}else{
			mPDInfo.setScreenlandscape(false);
		}
		boolean flagShowTitle="1".equalsIgnoreCase(PlatformConfig.getChannelParam("flag_show_text_title"));
		if(flagShowTitle){
			mPDInfo.setBshowTextTitle(true);
		}
		// The plugin config reaches the SDK before PDManager.init, and this object is passed as
		// the OnPDHandleCallback that receives onCommonResult.
		doInitZlPaymentPlugin();
		PDManager.getInstance().init(context,mPDInfo,this);
		// The four debug URLs override SDK endpoints only when debug_mode is "1", and each one
		// only when its parameter is present.
		if(Debug) {
			String strZLDomain = PlatformConfig.getChannelParam("debug_account_url");
			if (strZLDomain != null) {
				PDManager.getInstance().PDSetDebugAccountURL(strZLDomain);
			}
			String strZLcenter = PlatformConfig.getChannelParam("debug_center_url");
			if (strZLcenter != null) {
				PDManager.getInstance().PDSetDebugUserCenterURL(strZLcenter);
			}
			String strBilling = PlatformConfig.getChannelParam("debug_billing_url");
			if (strBilling != null) {
				PDManager.getInstance().PDSetDebugBillingURL(strBilling);
			}
			String strDebugPaymentWeb = PlatformConfig.getChannelParam("debug_payment_web_url");
			if (strDebugPaymentWeb != null) {
				PDManager.getInstance().PDSetDebugPaymentWebURL(strDebugPaymentWeb);
			}
		}
		// pd_appslfyer_key is passed as read, even when the parameter is missing.
		AppsFlyerLib.getInstance().startTracking(context.getApplication(), pd_appslfyer_key);

		// 隐藏导航栏和状态栏
		View decorView = mActivity.getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);
	}

	@Override
	public void login(Activity activity, boolean auto) {
		Bundle  platformInfo = new Bundle();
        PDManager.getInstance().login(activity,platformInfo);
	}

	@Override
	public void logout(Activity activity) {
		PDManager.getInstance().logout(activity);
	}

	@Override
	public void exit(Activity activity) {
		PlatformCallbackHandle.callBackExit(Result.SUCCESS);
	}

	@Override
	public void gameStarted(Activity activity, ChannelGameInfo channelGameInfo) {
			mGameInfo=channelGameInfo;
			mpdGanmeInfo.setRoleLevel(channelGameInfo.getRoleLevel());
			mpdGanmeInfo.setRolename(channelGameInfo.getGameName());
			mpdGanmeInfo.setRoleId(channelGameInfo.getRoleId());
			mpdGanmeInfo.setServerId(channelGameInfo.getServerId());
			mpdGanmeInfo.setServerName(channelGameInfo.getServerName());
			mpdGanmeInfo.setChannelOid(channelGameInfo.getChannelOid());
			mpdGanmeInfo.setVipLevel(channelGameInfo.getVipLevel());
			mpdGanmeInfo.setGameUid(channelGameInfo.getGameUid());
			mpdGanmeInfo.setBalance(channelGameInfo.getBalance());
			mpdGanmeInfo.setPartyName(channelGameInfo.getPartyName());
			mpdGanmeInfo.setPushInfo(channelGameInfo.getPushInfo());
			mpdGanmeInfo.setToken(channelGameInfo.getToken());
			PDManager.getInstance().updateUserInfo(mpdGanmeInfo,PDGanmeInfo.STARTGAME);
	}

	@Override
	public void pay(Activity activity, String orderId, GoodsItem goodsItem) {
		mgoodsItem=goodsItem;
		morderId=orderId;
		Bundle bundle=new Bundle();
		String goodsName = goodsItem.getGoodsName();
		String goodsNumber = goodsItem.getGoodsNumber();
		String goodsId = goodsItem.getGoodsId();
		String goodsRegisterId = goodsItem.getGoodsRegisterId();
		Double goodsPrice = goodsItem.getGoodsPrice();
		PDPayItem payItem=new PDPayItem(goodsName,goodsNumber,goodsId,goodsRegisterId,goodsPrice,orderId);
		bundle.putSerializable("pdpayItem",payItem);
		PDManager.getInstance().dopay(activity,bundle);
	}

	@Override
	public boolean payHistory(Activity activity) {
		return false;
	}

	@Override
	public void zdcCenter(Activity activity) {

	}

	@Override
	public void userCenter(Activity activity) {
        PDManager.getInstance().usercenter(activity);
	}

	@Override
	public void serviceCenter(Activity activity) {

	}

	@Override
	public void floatWindow(Activity activity, boolean show, int x, int y) {
		userCenter(activity);
	}

	@Override
	public void extCommonAPI(Activity activity, Bundle bundle) {

	}

	@Override
	public boolean apiAvailable(int api) {
		boolean result = true;
		switch (api) {
			case 0:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				break;
			default:
				result = false;
				break;
		}
		return result;
	}

	@Override
	public void switchUser(Activity activity) {

	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
		PDManager.getInstance().PDSDKonActivityResult(requestCode,resultCode,intent);
		if(FaceBookShareUtils.getInstance()!=null) {
			FaceBookShareUtils.getInstance().onActivityResult(activity,requestCode,resultCode,intent);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public void onStart(Activity activity) {

	}

	@Override
	public void onResume(Activity activity) {
		if(!myfloatball_flag.equalsIgnoreCase("0")){
			if(float_window_default_flag!=0) {
				PDManager.getInstance().showFloatWindow(activity,floatwindow_offset);
			}else {
				PDManager.getInstance().showFloatWindow(activity);
			}
		}
		PlatformChannel.addCustomerServiceListen(activity,cmsCallback);

	}

	@Override
	public void onPause(Activity activity) {
		if(!myfloatball_flag.equalsIgnoreCase("0")) {
			PDManager.getInstance().hideFloatWindow(activity);
		}
		PlatformChannel.removeCustomerServiceListen(activity,cmsCallback);

	}

	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public void onDestroy(Activity activity) {

	}

	@Override
	public void onRestart(Activity activity) {

	}

	@Override
	public void resourceClear(Activity activity) {

	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {

	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {

	}

	@Override
	public String doSetExtData(Activity activity, String gameData, String key) {
		switch (key) {
			case "CreateRole":
				try {
					JSONObject jsonGamedata = new JSONObject(gameData);
					mpdGanmeInfo.setGameUid(jsonGamedata.getString("GameUid"));
					mpdGanmeInfo.setRoleId(jsonGamedata.getString("RoleId"));
					mpdGanmeInfo.setRolename(jsonGamedata.getString("RoleName"));
					mpdGanmeInfo.setServerId(jsonGamedata.getString("ServerId"));
					mpdGanmeInfo.setServerName(jsonGamedata.getString("ServerName"));
					mpdGanmeInfo.setRoleLevel(jsonGamedata.getString("RoleLevel"));
				} catch (Exception e) {
					e.printStackTrace();
					PDLog.e("拓展数据解析错误");
					break;
				}
				PDManager.getInstance().updateUserInfo(mpdGanmeInfo, PDGanmeInfo.CREATEROLE);
				break;
			case "RoleLevelUp":
				try {
					JSONObject jsonGamedata = new JSONObject(gameData);
					mpdGanmeInfo.setGameUid(jsonGamedata.getString("GameUid"));
					mpdGanmeInfo.setRoleId(jsonGamedata.getString("RoleId"));
					mpdGanmeInfo.setRolename(jsonGamedata.getString("RoleName"));
					mpdGanmeInfo.setServerId(jsonGamedata.getString("ServerId"));
					mpdGanmeInfo.setServerName(jsonGamedata.getString("ServerName"));
					mpdGanmeInfo.setRoleLevel(jsonGamedata.getString("RoleLevel"));
				} catch (Exception e) {
					e.printStackTrace();
					PDLog.e("拓展数据解析错误");
					break;
				}
				PDManager.getInstance().updateUserInfo(mpdGanmeInfo, PDGanmeInfo.ROLELEVELUP);
				break;
		}
		return "";
	}
	/**
	 * Static, so it needs no instance; it hides the SDK tip point that cmsCallback shows.
	 */
	public static  void closeTips(Activity activity){
		PDManager.getInstance().hideTipsPoint();
	}
	public void doShare(Activity activity, String shareInfo){
		// The Activity is set on the shared helper before doShare uses it.
		FaceBookShareUtils.getInstance().setActivity(activity);
		FaceBookShareUtils.getInstance().doShare(shareInfo);
	}
	/**
	 * Loads the QR-code plugin by reflection and hands it mActivity from init, not the activity
	 * passed here. On a scan success the scanned text goes to the SDK as uuid, together with
	 * customParams, and the final result returns through onCommonResult as state 113, 114 or 115.
	 * Plugin failure or cancel is reported directly.
	 */
	public void doStartQRLogin(final Activity activity, final String customParams){
		final String PLATFORM_PLUGIN_QRCODE_NAME = "com.obvanix.plugin.qrcode.QrcodeAccessImpl";
		final String PLATFORM_PLUGIN_QRCODE_METHOD_NAME = "callQrcodeReader";
		QrcodeCallback myQrcodeCallback = new QrcodeCallback() {
			@Override
			public void onSuccess(String msg, int code) {
			//客户端通过后台接口登录

				Bundle qrLoginBundle = new Bundle();
				qrLoginBundle.putString("customParam", customParams);
				qrLoginBundle.putString("uuid", msg);
				PDManager.getInstance().doStartQRLogin(activity,qrLoginBundle);
			}

			@Override
			public void onFailed(String msg, int code) {

				PlatformCallbackHandle.callBackQrcode(Result.FAILED);
			}

			@Override
			public void onCancel(String msg, int code) {

				PlatformCallbackHandle.callBackQrcode(Result.CANCEL);
			}
		};

		MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"11","");
		// Without a prior successful login, the request fails at once and the plugin is never
		// invoked.
		if(!isLogin){
			PlatformCallbackHandle.callBackQrcode(Result.FAILED);
		}else{
			ClassUtils.invokeStaticMethod(PLATFORM_PLUGIN_QRCODE_NAME,PLATFORM_PLUGIN_QRCODE_METHOD_NAME,new Object[]{mActivity,myQrcodeCallback},Activity.class, QrcodeCallback.class);
		}

	}
	/**
	 * The event is sent to AppsFlyer with the application context rather than the Activity.
	 */
	@Override
	public void onPrintAdGameEvent(Activity activity,String eventName,String eventValues){

		// eventValues is converted to the event value map by SignUtils.getMap.
		AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(),eventName,SignUtils.getMap(eventValues));

	}
}
