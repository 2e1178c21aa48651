/*
 * Declares what a game-facing platform SDK must provide: setup with a callback, login and logout,
 * product listing and payment, user center, role reporting at game start, event logging, sharing,
 * customer service and web views, forwarding of Activity lifecycle events, device and push
 * identifiers, local notifications, and a group of PGV-prefixed recording and playback calls. Many
 * calls return void, so their results can only reach the game through the callback given to init.
 */
package com.obvanix.sdk.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

public interface PdPlatformServiceInterface {

    /**
     * The callback is handed over only here, since no other method takes one, so void calls such
     * as getProductsList must report back through the object passed in this call.
     */
    void init(Activity activity, boolean isDebug, OnGameHandleCallback gameHandleCallback);

    /**
     * @param isAuto   是否需要自动登录
     */
    void login(String isAuto);

    void logout(String uuid);

    /**
     * 获取商品列表
     */
    void getProductsList();

    /**
     * The unit price is an int while the total is a double, and the currency travels as a separate
     * string; the interface itself fixes no unit or scale for either amount.
     */
    void pay(String orderNo, String productId, int productPrice, String productName, String productDesc, double productTotalPrice, String currency);

    void exit();

    /**
     * 展示用户中心
     *
     * @param isShow
     */
    void showUserCenter(boolean isShow);

    /**
     * createTime is a boxed Long, so unlike the int level fields it can be passed as null.
     */
    void gameStarted(String accessToken,
                     String userId,
                     String serverId,
                     String serverName,
                     String role_id,
                     String role_name,
                     int level,
                     String factionName,
                     int viplevel,
                     String partyName,
                     Long createTime

    );

    /**
     * 传入游戏自定义的事件日志，平台监测记录到数据平台
     *
     * @param eventName 事件名
     * @param jsonData  传输JSON数据
     */
    void printGameEventLog(String eventName, String jsonData);

    /**
     * 设置ExtData
     *
     * @param ext_key
     * @param str_ExtDataInfo
     */
    String doSetExtData(String ext_key, String str_ExtDataInfo);

    /**
     * The image is passed as a Base64-encoded string, not as a file or bitmap.
     */
    void doSaveImageToPhotoLibrary(Activity activity, String b64encoded);

    /**
     * All share parameters arrive packed into one JSON string.
     */
    void doShare(String JsondataOfParams);

    void callCustomerService(Activity activity);

    void callCustomerServiceWeb(Activity activity);

    void WebInvestigation();

    void doQQVIP(Activity activity);

    /**
     * fullscreenFlag and titleFlag are plain ints rather than booleans, so the accepted values are
     * up to the implementation.
     */
    void callWebView(Activity activity, String url, int fullscreenFlag, int titleFlag, String title, String customParams);


    /**
     * These mirror the Android Activity lifecycle callbacks one to one, so a host Activity can
     * forward each of its own callbacks to the matching method.
     */
    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onPause(Activity activity);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    String getChannelID(Activity activity);

    /**
     * 获取Google Service 状态
     */
    Boolean getApiAvailable(final Activity activity, int code);

    /**
     * 获取纯GOOGLE服务下的TOKEN
     *
     * @return
     */
    String getPushToken();

    /**
     * 设备信息获取
     */
    String GetDeviceID();

    /**
     * The five string arguments match those of PDPushWithFCM.doAddLocalPush, which converts date,
     * hour and minute into one epoch-millisecond time.
     */
    void addLocalNotification(String Title, String Content, String Date, String Hour, String Min);

    void clearLocalNotifications();

    void PGVSetMode(int mode);

    void PGVStartRecording();

    void PGVStopRecording();

    void PGVCancelRecording();

    void PGVPlayServerRecordedFile(String roleId, String ChatId);

    void PGVLoop();

    void PGVStopPlayRecordedFile();


}
