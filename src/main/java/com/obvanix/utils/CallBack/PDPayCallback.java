/*
 * Turns a PDPaymentResultCode into the JSON result the game's handler receives, through one static
 * handler slot. Success and cancel map to their own codes. Every other value, including FAIL and
 * null, becomes the fail code. With no handler set, the result is only logged.
 */
package com.obvanix.utils.CallBack;

import com.obvanix.pd.config.PDMessage;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

/**
 * Hands pay results to the callback that PDReflectResult registers, as JSON text
 * {"state_code":108|109|110,"message":...}.
 */
public class PDPayCallback {

    /**
     * A single slot for the whole process, and each set replaces the previous handler.
     */
    private static OnPDHandleCallback mHandleCallback;

    public static void setHandleCallback(OnPDHandleCallback handleCallback) {
        mHandleCallback = handleCallback;
    }

    public static void callBackPay(PDPaymentResultCode code) {
        int stateCode = code == PDPaymentResultCode.RESULT_CODE_SUCCESS ? PDMessage.Code.PD_MSG_PAY_SUCCESS
                : code == PDPaymentResultCode.RESULT_CODE_CANCEL ? PDMessage.Code.PD_MSG_PAY_CANCEL
                : PDMessage.Code.PD_MSG_PAY_FAIL;
        String result;
        try {
            JSONObject js = new JSONObject();
            js.put("state_code", stateCode);
            js.put("message", PDMessage.getContentByCode(stateCode));
            result = js.toString();
        } catch (Exception e) {
            PDLog.e(e);
            // If building the JSON fails, no result reaches the handler at all.
            return;
        }
        PDLog.d("callBackPay = " + result);
        if (mHandleCallback != null) {
            mHandleCallback.onCommonResult(result);
        }
    }
}
