/*
 * Gives callers a static entry point to the floating ball. It keeps one FloatBallManager and the
 * activity it was first built with. The first show, hide or init call creates the manager, and
 * later calls only pass resume and pause to it. The bubble and hint calls do nothing but log until
 * that first call has happened. CheckPopWinows gathers app, device and game-user fields and asks
 * the server for a pop message. The first entry of the JSON array in the reply is turned into a
 * bubble through callPopWinows.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.text.TextUtils;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.account.UserCenterHttp;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主要是为外部提供接口,用户需要自己处理相关的生命周期 可以用。 显示悬浮窗showFloatWindow 隐藏悬浮窗hideFloatWindow
 */
public class PDFloatWindowsManger {

    /**
     * Both fields are set together in every branch that creates the manager and are never reset
     * here. The first activity stays stored even when later calls pass other activities.
     */
    private static FloatBallManager floatBallManager;
    private static Activity mActivity;

    /**
     * 供外部调用显示悬浮窗
     * 
     * @param activity
     */
    public static void showFloatWindow(Activity activity) {
    	// Any exception from building the manager or from the resume call is printed and logged,
    	// not passed on to the caller.
    	try {
			if (activity == null) {
				PDLog.e("showFloatWindow activity is null,please check");
				return;
			}
			if (floatBallManager == null) {
				floatBallManager = new FloatBallManager(activity);
				mActivity = activity;
				
			}
			floatBallManager.onActivityResumed(activity);
			
		} catch (Exception e) {
			e.printStackTrace();
			PDLog.e(e);
		}
    }

    /**
     * positionPercent takes effect only when this call creates the manager. Once a manager exists,
     * the value is ignored.
     */
    public static void showFloatWindow(Activity activity, int positionPercent) {
    	try {
			if (activity == null) {
				PDLog.e("showFloatWindow activity is null,please check");
				return;
			}
			if (floatBallManager == null) {
				floatBallManager = new FloatBallManager(activity, positionPercent);
				mActivity = activity;
			}
			floatBallManager.onActivityResumed(activity);
		} catch (Exception e) {
			e.printStackTrace();
			PDLog.e(e);
		}
    }

    /**
     * 供外部调用隐藏悬浮窗
     * 
     * @param activity
     */
    public static void hideFloatWindow(Activity activity) {
    	// Hiding before anything has been shown still creates the manager, so that the pause can
    	// be passed on.
    	try {
			if (floatBallManager == null) {
				floatBallManager = new FloatBallManager(activity);
				mActivity = activity;
			}
			floatBallManager.onActivityPaused(activity);
			
		} catch (Exception e) {
			e.printStackTrace();
			PDLog.e(e);
		}
    }
    
    /**
     * Creates the manager without passing on any resume or pause, so nothing is shown until a show
     * call is made.
     */
    public static void initFloatWindow(Activity activity){
    	if (floatBallManager == null) {
			floatBallManager = new FloatBallManager(activity);
			mActivity = activity;
		}
    }

    /**
     * A null or empty message shows only the edge hint. Otherwise the bubble shows the text, with
     * ForceShow passed along; for example, "" gives showEdgeHint.
     */
    public static void callPopWinows(String message, Boolean ForceShow){
    	if(mActivity !=null && floatBallManager!=null){
    		if(TextUtils.isEmpty(message)){//只显示边角标识
    			floatBallManager.showEdgeHint();
    		}else{
    			floatBallManager.showBubbleMessage(message, ForceShow);
    		}
    	}else{
    		PDLog.e("悬浮窗依赖的activity 未初始化,不展现气泡");
    	}
    }
    
    public static void callTipsPoint(){
    	if(mActivity !=null && floatBallManager!=null){
    		//显示边角标识
			floatBallManager.showEdgeHint();
    	}else{
    		PDLog.e("悬浮窗依赖的activity 未初始化,不展现气泡");
    	}
    }
    
    /**
     * resetBallImage puts back the plain ball image, which removes the edge hint.
     */
    public static void hideTipsPoint(){
    	if(mActivity !=null && floatBallManager!=null){
    		//隐藏边角标识
			floatBallManager.resetBallImage();
    	}else{
    		PDLog.e("悬浮窗依赖的activity 未初始化,不展现气泡");
    	}
    }
    /**
     * The app key and game info are read before the activity check. A missing activity stops the
     * method before any request is sent, because the device id needs it.
     */
    public static void CheckPopWinows(){
    	//初始化
    	Map<String, Object> dataMap = new HashMap<String, Object>();
    	PDGanmeInfo pdGameInfo = PDManager.getInstance().getPdGameInfo();
    	dataMap.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());//游戏appKey
    	if(mActivity == null){
    		PDLog.e("CheckPopWinows mactivity is null ,please check !");
    		return;
    	}else{
    		dataMap.put("deviceid", SystemUtils.getDeviceId(mActivity));
    	}
    	dataMap.put("channelid", PDManager.getInstance().getPdInfo().getChannelId());
    	dataMap.put("userid", pdGameInfo.getGameUid());
    	dataMap.put("token", pdGameInfo.getToken());
    	dataMap.put("serverid", pdGameInfo.getServerId());
    	// Only a successful reply has any effect. onStart and onFailed are empty, so a failed
    	// request shows nothing, and the result is cast to String.
    	UserCenterHttp.getPopMessage(mActivity, dataMap, new PDHttpBase.OnRequestListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuccess(int statusCode, Object result) {
				handleResponse(statusCode, (String) result);
				
			}
			
			@Override
			public void onFailed(int statusCode, String error_msg, Object result) {
				
			}
			
			public void handleResponse(int statusCode, String content) {
				HandJsonRes(content);
			}
		});
    }
    /**
     * For example, [{"message":"Hi","isforceshow":true}] leads to callPopWinows("Hi", true).
     * Content that is not an array, or a first object missing either key, throws, and the
     * exception is only printed, so no bubble appears.
     */
    private static void HandJsonRes(String content) {
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(content);
			if (jsonArray.length() <= 0) {
				PDLog.d("用户查询礼包接口数据为空,不展示");
				return;
			} else {
				JSONObject mPopData =jsonArray.getJSONObject(0);
				String message = mPopData.getString("message");
				boolean isforceshow = mPopData.getBoolean("isforceshow");
				callPopWinows(message, isforceshow);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
