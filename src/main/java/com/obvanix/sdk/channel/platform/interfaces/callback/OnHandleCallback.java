package com.obvanix.sdk.channel.platform.interfaces.callback;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/** Receives the platform's results from PlatformCallbackHandle. */
public interface OnHandleCallback {
    void onPlatformConfig(PlatformConfig config);

    /** result: JSON text {"type":..,"result":"SUCCESS|FAILED|CANCEL", ...} built by PlatformCallbackHandle. */
    void onHandleResult(String result);
}
