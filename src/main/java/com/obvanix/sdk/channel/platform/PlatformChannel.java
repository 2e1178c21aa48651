/*
 * Static access point for the process-wide GameAccessImpl and the game's result callback. The
 * customer-service calls forward to that one GameAccessImpl, and ReflectResultToGame reads the
 * callback stored here each time it delivers a result.
 */
package com.obvanix.sdk.channel.platform;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.core.callback.PDCsmCallback;
import com.obvanix.sdk.channel.platform.core.impl.GameAccessImpl;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

/** Holds the one GameAccessImpl of the process and the game's result callback. */
public class PlatformChannel {
    /**
     * Created when the class loads and final, so every caller shares one instance.
     */
    private static final GameAccessImpl gameAccess = new GameAccessImpl();
    /**
     * Null until setGameCallback runs; results arriving before that are dropped by
     * ReflectResultToGame. A later call replaces the earlier callback.
     */
    private static OnGameHandleCallback gameCallback;

    public static GameAccessImpl getGameAccess() {
        return gameAccess;
    }

    public static void setGameCallback(OnGameHandleCallback callback) {
        gameCallback = callback;
    }

    public static OnGameHandleCallback getGameCallback() {
        return gameCallback;
    }

    public static void callCustomerService(Activity activity) {
        gameAccess.callCustomerService(activity);
    }

    public static void addCustomerServiceListen(Activity activity, PDCsmCallback callback) {
        gameAccess.addCustomerServiceListen(activity, callback);
    }

    public static void removeCustomerServiceListen(Activity activity, PDCsmCallback callback) {
        gameAccess.removeCustomerServiceListen(activity, callback);
    }
}
