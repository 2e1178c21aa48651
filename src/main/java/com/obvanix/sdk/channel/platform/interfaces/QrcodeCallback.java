package com.obvanix.sdk.channel.platform.interfaces;

/** Answer of the QR code reader plugin (com.obvanix.plugin.qrcode.QrcodeAccessImpl.callQrcodeReader). */
public interface QrcodeCallback {
    void onSuccess(String msg, int code);

    void onFailed(String msg, int code);

    void onCancel(String msg, int code);
}
