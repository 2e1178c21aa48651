package com.obvanix.pd.Callback;

/** Outcome of an SDK action; PDMessage turns it into the numeric result code. */
public enum ResultCode {
	RESULT_CODE_SUCCESS, RESULT_CODE_FAIL, RESULT_CODE_CANCEL
}
