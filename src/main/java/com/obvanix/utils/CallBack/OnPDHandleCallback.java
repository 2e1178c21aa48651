package com.obvanix.utils.CallBack;

/**
 * Receives every SDK result as JSON text carrying "state_code" (PDMessage codes 100 to 115).
 */
public interface OnPDHandleCallback {

    void onCommonResult(String result);
}
