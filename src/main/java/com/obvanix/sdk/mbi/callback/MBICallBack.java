package com.obvanix.sdk.mbi.callback;

/**
 * Told when MBIServiceManager.init has finished.
 */
public interface MBICallBack {
    void onFinished();
}
