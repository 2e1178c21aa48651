/*
 * Contract for an optional extra plugin, with the same lifecycle hooks and a subset of
 * ChannelAccessible's account and UI methods. It has no pay, payHistory, apiAvailable or
 * event-logging methods, so none of those calls can reach a plugin through this interface.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/** An optional third-party plugin that GameAccessImpl calls beside the channel. */
public interface ThirdPluginlAccessible extends LifeCycleAble {
    void init(Activity activity, PlatformConfig config);

    void login(Activity activity, boolean auto);

    void logout(Activity activity);

    void exit(Activity activity);

    void gameStarted(Activity activity, ChannelGameInfo channelGameInfo);

    void zdcCenter(Activity activity);

    void userCenter(Activity activity);

    void floatWindow(Activity activity, boolean show, int x, int y);

    void switchUser(Activity activity);

    void serviceCenter(Activity activity);

    void extCommonAPI(Activity activity, Bundle bundle);

    void resourceClear(Activity activity);

    /**
     * Same shape as ChannelAccessible.doSetExtData, whose parameters are named gameData and key;
     * both return a String.
     */
    String doSetExtData(Activity activity, String data, String type);

}
