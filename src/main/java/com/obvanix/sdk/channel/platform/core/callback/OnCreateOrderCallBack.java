package com.obvanix.sdk.channel.platform.core.callback;

/** Answer of NetworkPlatform.requestCreateOrder. */
public interface OnCreateOrderCallBack {
    void onSuccess(String orderId);

    /** error: the raw (still pdxv-encoded) reply text. */
    void onFailed(String error);

    void onFinish();
}
