package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/** An optional third-party plugin that GameAccessImpl calls beside the channel. */
public interface ThirdPluginlAccessible {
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

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void resourceClear(Activity activity);

    String doSetExtData(Activity activity, String data, String type);

    void onRestart(Activity activity);

    void onStart(Activity activity);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);
}
