/*
 * Lifecycle hooks that mirror Android Activity callbacks; ChannelAccessible and
 * ThirdPluginlAccessible both extend this, so both receive the same events. onNewIntent,
 * onConfigurationChanged and onSaveInstanceState take no Activity, so implementations that need
 * one must get it elsewhere.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/** Activity lifecycle calls the game forwards to the platform. */
public interface LifeCycleAble {
    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onStart(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);
}
