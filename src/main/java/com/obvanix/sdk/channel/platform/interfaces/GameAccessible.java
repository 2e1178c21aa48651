/*
 * The full platform surface as the game calls it: account flow, goods and payment, the user and
 * service centers, push notifications, customer service, images, web views, QR login, voice chat
 * and event logging. Unlike ChannelAccessible, init takes a boolean debug flag rather than a
 * PlatformConfig. The PGV voice methods take no Activity, whereas their VoiceServicePlugin
 * counterparts do.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.callback.PDCsmCallback;

import java.util.Map;

/** The platform as the game side sees it (implemented by GameAccessImpl). */
public interface GameAccessible {
    void init(Activity activity, boolean debug);

    void login(Activity activity, boolean auto);

    void logout(Activity activity);

    void exit(Activity activity);

    void gameStarted(Activity activity, ChannelGameInfo channelGameInfo);

    void zdcCenter(Activity activity);

    void userCenter(Activity activity);

    void floatWindow(Activity activity, boolean show, int offx, int offy);

    void switchUser(Activity activity);

    void goodsData(Activity activity);

    /**
     * Here pay takes the goods item and custom parameters; ChannelAccessible.pay takes an order id
     * instead.
     */
    void pay(Activity activity, GoodsItem goods, String customparams);

    boolean apiAvailable(int serviceType);

    void payHistoryActivity(Activity activity);

    /**
     * startPage and pageSize select one page of records; payHistoryActivity above takes no paging
     * arguments.
     */
    void payHistory(Activity activity, int startPage, int pageSize);

    void serviceCenter(Activity activity);

    void extCommonAPI(Activity activity, Bundle bundle);

    void getHost(Activity activity);

    /**
     * This is the only method apart from the PGV group that takes no Activity; the token and the
     * extra map are its only inputs.
     */
    void verifyToken(String token, Map<String, String> map);

    void resourceClear(Activity activity);

    String doSetExtData(Activity activity, String data, String type);

    void clearLocalNotifications(Activity activity);

    void addLocalNotification(Activity activity, Bundle bundle);

    void doShare(Activity activity, String data);

    void doQQVIP(Activity activity);

    String getPushToken(Activity activity);

    void callCustomerService(Activity activity);

    void callCustomerServiceWeb(Activity activity);

    void addCustomerServiceListen(Activity activity, PDCsmCallback listener);

    void removeCustomerServiceListen(Activity activity, PDCsmCallback listener);

    String getChannelID(Activity activity);

    /**
     * This returns a boxed Boolean and takes an Activity, unlike apiAvailable(int) above, which
     * returns a primitive boolean.
     */
    Boolean getApiAvailable(Activity activity, int serviceType);

    void getImagePath(Activity activity, int type, int fromType);

    void doSaveImageToPhotoLibrary(Activity activity, String filepath);

    void callWebView(Activity activity, String title, int fullscreen_flag, int title_flag, String action, String customparams);

    void WebInvestigation(Activity activity);

    void doStartQRLogin(Activity activity, String customParams);

    void PGVLoop();

    void PGVSetMode(int mode);

    void PGVStartRecording();

    void PGVCancelRecording();

    void PGVStopRecording();

    void PGVPlayServerRecordedFile(String strContent, String fileID);

    void PGVStopPlayRecordedFile();

    void PGVJoinNationalRoom(String strID, int role);

    void PGVQuitRoom(String strID);

    void PGVOpenMic();

    void PGVCloseMic();

    void PGVOpenSpeaker();

    void PGVCloseSpeaker();

    void PGVJoinTeamRoom(String strId);

    void PDPrintGameEvent(Activity activity, String eventTypeName, String eventMessage);
}
