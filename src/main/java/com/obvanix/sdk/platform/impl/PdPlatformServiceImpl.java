/*
 * Adapts the game-facing PdPlatformServiceInterface onto the platform's GameAccessImpl. init must
 * come first: it stores the activity, registers the game callback with PlatformChannel and only
 * then starts the platform. Methods without an Activity parameter pass that stored activity on,
 * while methods that take one forward the caller's activity instead. The access object is fetched
 * from PlatformChannel on every call, so mActivity is the only state held here. The lifecycle and
 * activity-result methods forward unchanged, so the host activity must call them for the platform
 * to see those events.
 */
package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.PlatformChannel;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.impl.GameAccessImpl;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.platform.interfaces.PdPlatformServiceInterface;
import com.obvanix.utils.SystemUtils.SystemUtils;

/**
 * The class a game creates. init keeps the activity and the game's callback and starts the
 * platform; every other call goes to the platform (PlatformChannel's GameAccessImpl) with that
 * activity. Results reach the game's OnGameHandleCallback as JSON text.
 */
public class PdPlatformServiceImpl implements PdPlatformServiceInterface {
    /**
     * Set only by init and null before it, so calls made earlier hand the platform a null
     * activity.
     */
    private Activity mActivity;

    /**
     * Looked up on each call rather than cached in a field.
     */
    private GameAccessImpl platform() {
        return PlatformChannel.getGameAccess();
    }

    @Override public void init(Activity activity, boolean isDebug, OnGameHandleCallback gameHandleCallback) {
        mActivity = activity;
        // Keep this before platform().init so the game callback is already registered when the
        // platform starts.
        PlatformChannel.setGameCallback(gameHandleCallback);
        platform().init(activity, isDebug);
    }

    /**
     * Opens the login screen whatever isAuto says (the channel ignores the flag). The screen itself
     * logs the first saved account in while it is still logged in; otherwise it lists the saved
     * accounts, or shows the login choice when there are none.
     */
    @Override public void login(String isAuto) {
        // Only the exact text "1" becomes true; "true", "0", null or any other text becomes false.
        platform().login(mActivity, "1".equals(isAuto));
    }

    @Override public void logout(String uuid) {
        // The uuid argument is not passed on, and logout acts on the stored activity alone.
        platform().logout(mActivity);
    }

    @Override public void getProductsList() {
        platform().goodsData(mActivity);
    }

    /** One product: productId names it on the server and in the store; orderNo travels as customparams. */
    @Override public void pay(String orderNo, String productId, int productPrice, String productName, String productDesc, double productTotalPrice, String currency) {
        // productPrice, productDesc and currency are not used, and the amount sent is
        // productTotalPrice.
        GoodsItem goods = new GoodsItem(productName, "1", productId, productId, productTotalPrice);
        platform().pay(mActivity, goods, orderNo);
    }

    @Override public void exit() {
        platform().exit(mActivity);
    }

    @Override public void showUserCenter(boolean isShow) {
        // When false, nothing happens, because no hide call exists here.
        if (isShow) {
            platform().userCenter(mActivity);
        }
    }

    /**
     * factionName and createTime are not used, and level goes as its decimal text, so 12 becomes
     * "12".
     */
    @Override public void gameStarted(String accessToken, String userId, String serverId, String serverName, String role_id, String role_name,
                                      int level, String factionName, int viplevel, String partyName, Long createTime) {
        // The channel oid is the uid of the platform login; the push info is this device's push token.
        ChannelGameInfo info = new ChannelGameInfo(userId, role_id, role_name, String.valueOf(level), serverId, serverName,
                InstanceCore.getPd_uid(), viplevel, 0, partyName, platform().getPushToken(mActivity), accessToken);
        platform().gameStarted(mActivity, info);
    }

    @Override public void printGameEventLog(String eventName, String jsonData) {
        platform().PDPrintGameEvent(mActivity, eventName, jsonData);
    }

    @Override public String doSetExtData(String ext_key, String str_ExtDataInfo) {
        // The platform takes the data before the key, the reverse of this method's order.
        return platform().doSetExtData(mActivity, str_ExtDataInfo, ext_key);
    }

    @Override public void doSaveImageToPhotoLibrary(Activity activity, String b64encoded) {
        // Uses the activity argument, not the one stored by init.
        platform().doSaveImageToPhotoLibrary(activity, b64encoded);
    }

    @Override public void doShare(String JsondataOfParams) {
        platform().doShare(mActivity, JsondataOfParams);
    }

    @Override public void callCustomerService(Activity activity) {
        platform().callCustomerService(activity);
    }

    @Override public void callCustomerServiceWeb(Activity activity) {
        platform().callCustomerServiceWeb(activity);
    }

    @Override public void WebInvestigation() {
        platform().WebInvestigation(mActivity);
    }

    @Override public void doQQVIP(Activity activity) {
        platform().doQQVIP(activity);
    }

    /** url is the page (action). */
    @Override public void callWebView(Activity activity, String url, int fullscreenFlag, int titleFlag, String title, String customParams) {
        // The platform takes title second and url fifth, so keep this order when editing.
        platform().callWebView(activity, title, fullscreenFlag, titleFlag, url, customParams);
    }

    @Override public void onResume(Activity activity) {
        platform().onResume(activity);
    }

    @Override public void onStart(Activity activity) {
        platform().onStart(activity);
    }

    @Override public void onStop(Activity activity) {
        platform().onStop(activity);
    }

    @Override public void onDestroy(Activity activity) {
        platform().onDestroy(activity);
    }

    @Override public void onRestart(Activity activity) {
        platform().onRestart(activity);
    }

    @Override public void onPause(Activity activity) {
        platform().onPause(activity);
    }

    @Override public void onNewIntent(Intent intent) {
        platform().onNewIntent(intent);
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        platform().onConfigurationChanged(newConfig);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        platform().onSaveInstanceState(outState);
    }

    @Override public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        platform().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override public String getChannelID(Activity activity) {
        return platform().getChannelID(activity);
    }

    @Override public Boolean getApiAvailable(Activity activity, int code) {
        return platform().getApiAvailable(activity, code);
    }

    @Override public String getPushToken() {
        return platform().getPushToken(mActivity);
    }

    @Override public String GetDeviceID() {
        // Comes from SystemUtils directly, not from the platform.
        return SystemUtils.getDeviceId(mActivity);
    }

    /** The Bundle keys are the ones PushAccessImpl.PDPushAddLocalNotification reads. */
    @Override public void addLocalNotification(String Title, String Content, String Date, String Hour, String Min) {
        // Each value is stored exactly as the game passed it, unparsed.
        Bundle bundle = new Bundle();
        bundle.putString("Title", Title);
        bundle.putString("Content", Content);
        bundle.putString("Date", Date);
        bundle.putString("Hour", Hour);
        bundle.putString("Min", Min);
        platform().addLocalNotification(mActivity, bundle);
    }

    @Override public void clearLocalNotifications() {
        platform().clearLocalNotifications(mActivity);
    }

    @Override public void PGVSetMode(int mode) {
        // The voice methods forward without any activity.
        platform().PGVSetMode(mode);
    }

    @Override public void PGVStartRecording() {
        platform().PGVStartRecording();
    }

    @Override public void PGVStopRecording() {
        platform().PGVStopRecording();
    }

    @Override public void PGVCancelRecording() {
        platform().PGVCancelRecording();
    }

    @Override public void PGVPlayServerRecordedFile(String roleId, String ChatId) {
        platform().PGVPlayServerRecordedFile(roleId, ChatId);
    }

    @Override public void PGVLoop() {
        platform().PGVLoop();
    }

    @Override public void PGVStopPlayRecordedFile() {
        platform().PGVStopPlayRecordedFile();
    }
}
