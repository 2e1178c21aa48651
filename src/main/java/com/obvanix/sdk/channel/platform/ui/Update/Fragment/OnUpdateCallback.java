package com.obvanix.sdk.channel.platform.ui.Update.Fragment;

/**
 * The outcome of PDPlatformUpdateManager.OnDoUpdate: onSuccess when the server answered the
 * update check, onFailed when it could not be asked or refused.
 */
public interface OnUpdateCallback {
    void onSuccess();

    void onFailed();
}
