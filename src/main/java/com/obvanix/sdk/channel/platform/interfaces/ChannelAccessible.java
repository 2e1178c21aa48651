/*
 * Contract that a channel adapter implements so the platform can drive account login, payment, the
 * user and service centers, the floating window, extra data and ad event logging for one
 * distribution channel. The Activity lifecycle hooks come from LifeCycleAble.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/** The channel (account SDK adapter) that GameAccessImpl loads by name. */
public interface ChannelAccessible extends LifeCycleAble {
    void init(Activity activity, PlatformConfig config);

    void login(Activity activity, boolean auto);

    void logout(Activity activity);

    void exit(Activity activity);

    void gameStarted(Activity activity, ChannelGameInfo channelGameInfo);

    void pay(Activity activity, String orderId, GoodsItem goodsItem);

    /**
     * Unlike GameAccessible.payHistory, which takes paging arguments, this version takes only the
     * Activity and returns a boolean.
     */
    boolean payHistory(Activity activity);

    void zdcCenter(Activity activity);

    void userCenter(Activity activity);

    void serviceCenter(Activity activity);

    void floatWindow(Activity activity, boolean show, int x, int y);

    void extCommonAPI(Activity activity, Bundle bundle);

    boolean apiAvailable(int api);

    void switchUser(Activity activity);

    void resourceClear(Activity activity);

    String doSetExtData(Activity activity, String gameData, String key);

    void onPrintAdGameEvent(Activity activity, String eventName, String eventValues);
}
