/*
 * Implements every ThirdPluginlAccessible method with an empty body; only doSetExtData returns a
 * value, an empty string. Callers can run all plugin hooks, from init and login to the activity
 * lifecycle calls, on it unchanged. It keeps no state, so the order and number of calls make no
 * difference.
 */
package com.obvanix.sdk.channel.platform.core.impl.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;

/** Fallback that GameAccessImpl loads by name when no third plugin is packaged: does nothing. */
public class ThirdPluginEmptyImpl implements ThirdPluginlAccessible {
    /**
     * The public no-argument constructor is what lets the class be created from its name.
     */
    public ThirdPluginEmptyImpl() {
    }

    /**
     * The config is not kept, so nothing read at init affects later calls.
     */
    @Override public void init(Activity activity, PlatformConfig config) {
    }

    @Override public void login(Activity activity, boolean auto) {
    }

    @Override public void logout(Activity activity) {
    }

    @Override public void exit(Activity activity) {
    }

    @Override public void gameStarted(Activity activity, ChannelGameInfo channelGameInfo) {
    }

    @Override public void zdcCenter(Activity activity) {
    }

    @Override public void userCenter(Activity activity) {
    }

    /**
     * show and the x, y position have no effect; no float window appears.
     */
    @Override public void floatWindow(Activity activity, boolean show, int x, int y) {
    }

    @Override public void switchUser(Activity activity) {
    }

    @Override public void serviceCenter(Activity activity) {
    }

    @Override public void extCommonAPI(Activity activity, Bundle bundle) {
    }

    @Override public void onResume(Activity activity) {
    }

    @Override public void onPause(Activity activity) {
    }

    @Override public void onStop(Activity activity) {
    }

    @Override public void onDestroy(Activity activity) {
    }

    @Override public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override public void resourceClear(Activity activity) {
    }

    /**
     * An empty string rather than null, so callers can use the result without a null check.
     */
    @Override public String doSetExtData(Activity activity, String data, String type) {
        return "";
    }

    @Override public void onRestart(Activity activity) {
    }

    @Override public void onStart(Activity activity) {
    }

    @Override public void onNewIntent(Intent intent) {
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override public void onSaveInstanceState(Bundle outState) {
    }
}
