package com.obvanix.utils.CallBack;

/** Pay outcomes, mirroring com.obvanix.pd.Callback.ResultCode. */
public enum PDPaymentResultCode {
    RESULT_CODE_SUCCESS,
    RESULT_CODE_FAIL,
    RESULT_CODE_CANCEL
}
