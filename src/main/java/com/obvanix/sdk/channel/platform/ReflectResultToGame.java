/*
 * Logs the platform config it is given and passes each result string unchanged to the game
 * callback kept in PlatformChannel. The callback is looked up on every result, so one set later
 * still receives later results.
 */
package com.obvanix.sdk.channel.platform;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleCallback;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

/** Passes each platform result (JSON text) to the game's OnGameHandleCallback kept by PlatformChannel. */
public class ReflectResultToGame implements OnHandleCallback {

    @Override public void onPlatformConfig(PlatformConfig config) {
        PlatformLog.d("platform config: channel_id=" + config.getChannelId() + " debug_mode=" + config.getDebugMode()
                + " landscape=" + config.isLandscape());
    }

    @Override public void onHandleResult(String result) {
        OnGameHandleCallback callback = PlatformChannel.getGameCallback();
        // Nothing queues the result; without a callback it is only logged and lost.
        if (callback == null) {
            PlatformLog.e("no game callback, result dropped: " + result);
            return;
        }
        callback.onHandleResult(result);
    }
}
