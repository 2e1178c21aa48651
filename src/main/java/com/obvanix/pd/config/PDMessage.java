/*
 * Converts SDK ResultCode values into per-operation integer message codes 100–115 and maps each
 * message code to a short Chinese status text. Each get*Code method checks the ResultCode against
 * its cases and returns the matching constant from Code. A value none of its branches handle,
 * including null, gives -1. The init, login, logout and user-center mappers throw
 * IllegalArgumentException on CANCEL, while pay and QR-code login give CANCEL its own code.
 */
package com.obvanix.pd.config;

import com.obvanix.pd.Callback.ResultCode;

public class PDMessage {

    /**
     * Values run 100 to 115 with no gaps, and getContentByCode has a case for each one. A new code
     * needs a case there too, or its text is an empty string.
     */
    public static class Code {
        public static final int PD_MSG_INIT_SUCCESS = 100;
        public static final int PD_MSG_INIT_FAIL = 101;
        public static final int PD_MSG_LOGIN_SUCCESS = 102;
        public static final int PD_MSG_LOGIN_FAIL = 103;
        public static final int PD_MSG_LOGOUT_SUCCESS = 104;
        public static final int PD_MSG_LOGOUT_FAIL = 105;
        public static final int PD_MSG_USERCENTER_SUCCESS = 106;
        public static final int PD_MSG_USERCENTER_FAIL = 107;
        public static final int PD_MSG_PAY_SUCCESS = 108;
        public static final int PD_MSG_PAY_FAIL = 109;
        public static final int PD_MSG_PAY_CANCEL = 110;
        public static final int PD_MSG_USERCENTER_INIT_SUCCESS = 111;
        public static final int PD_MSG_USERCENTER_OPEN_FAQ = 112;
        public static final int PD_MSG_QRCODE_LOGIN_SUCCESS = 113;
        public static final int PD_MSG_QRCODE_LOGIN_FAILED = 114;
        public static final int PD_MSG_QRCODE_LOGIN_CANCEL = 115;
    }

    /**
     * SUCCESS gives 100 and FAIL gives 101. CANCEL throws, so callers that may see it must catch
     * the exception.
     */
    public static int getInitCode(ResultCode code) {
        if (code == ResultCode.RESULT_CODE_SUCCESS) {
            return Code.PD_MSG_INIT_SUCCESS;
        } else if (code == ResultCode.RESULT_CODE_FAIL) {
            return Code.PD_MSG_INIT_FAIL;
        } else if (code == ResultCode.RESULT_CODE_CANCEL) {
            throw new IllegalArgumentException("init result is not support CANCEL");
        }
        return -1;
    }

    /**
     * SUCCESS gives 102 and FAIL gives 103; CANCEL throws.
     */
    public static int getLoginCode(ResultCode code) {
        if (code == ResultCode.RESULT_CODE_SUCCESS) {
            return Code.PD_MSG_LOGIN_SUCCESS;
        } else if (code == ResultCode.RESULT_CODE_FAIL) {
            return Code.PD_MSG_LOGIN_FAIL;
        } else if (code == ResultCode.RESULT_CODE_CANCEL) {
            throw new IllegalArgumentException("login result is not support CANCEL");
        }
        return -1;
    }

    /**
     * SUCCESS gives 104 and FAIL gives 105; CANCEL throws.
     */
    public static int getLogoutCode(ResultCode code) {
        if (code == ResultCode.RESULT_CODE_SUCCESS) {
            return Code.PD_MSG_LOGOUT_SUCCESS;
        } else if (code == ResultCode.RESULT_CODE_FAIL) {
            return Code.PD_MSG_LOGOUT_FAIL;
        } else if (code == ResultCode.RESULT_CODE_CANCEL) {
            throw new IllegalArgumentException("login result is not support CANCEL");

        }
        return -1;
    }

    /**
     * SUCCESS gives 106 and FAIL gives 107; CANCEL throws.
     */
    public static int getUsercenterCode(ResultCode code) {
        if (code == ResultCode.RESULT_CODE_SUCCESS) {
            return Code.PD_MSG_USERCENTER_SUCCESS;
        } else if (code == ResultCode.RESULT_CODE_FAIL) {
            return Code.PD_MSG_USERCENTER_FAIL;
        } else if (code == ResultCode.RESULT_CODE_CANCEL) {
            throw new IllegalArgumentException("login result is not support CANCEL");
        }
        return -1;
    }

    /**
     * Only SUCCESS maps, to 111; FAIL and CANCEL both return -1 instead of throwing.
     */
    public static int getUsercenterInitCode(ResultCode code) {
        if (code == ResultCode.RESULT_CODE_SUCCESS) {
            return Code.PD_MSG_USERCENTER_INIT_SUCCESS;
        }
        return -1;
    }

    /**
     * Only SUCCESS maps, to 112; every other result gives -1.
     */
    public static int getFAQCode(ResultCode code) {
        if (code == ResultCode.RESULT_CODE_SUCCESS) {
            return Code.PD_MSG_USERCENTER_OPEN_FAQ;
        }
        return -1;
    }

    public static int getQrcodeLogin(ResultCode code) {
        // Ternary chain: SUCCESS 113, FAIL 114, CANCEL 115, anything else -1.
        return code == ResultCode.RESULT_CODE_SUCCESS ? Code.PD_MSG_QRCODE_LOGIN_SUCCESS : code == ResultCode.RESULT_CODE_FAIL ? Code.PD_MSG_QRCODE_LOGIN_FAILED : code == ResultCode.RESULT_CODE_CANCEL ? Code.PD_MSG_QRCODE_LOGIN_CANCEL : -1;
    }

    public static int getPayCode(ResultCode code) {
        // SUCCESS 108, FAIL 109, CANCEL 110, anything else -1; for example, a cancelled payment
        // yields 110.
        return code == ResultCode.RESULT_CODE_SUCCESS ? Code.PD_MSG_PAY_SUCCESS : code == ResultCode.RESULT_CODE_FAIL ? Code.PD_MSG_PAY_FAIL : code == ResultCode.RESULT_CODE_CANCEL ? Code.PD_MSG_PAY_CANCEL : -1;
    }

    /**
     * content starts empty, so a code with no case, such as the -1 the mappers return, comes back
     * as "". Example: getContentByCode(getPayCode(RESULT_CODE_CANCEL)) goes through 110 to the
     * pay-cancel text.
     */
    public static String getContentByCode(int code) {
        String content = "";

        // Case labels are the compile-time constants from Code, so two codes given the same value
        // would stop compilation here.
        switch (code) {
            case Code.PD_MSG_INIT_SUCCESS:
                content = "初始化成功";
                break;
            case Code.PD_MSG_INIT_FAIL:
                content = "初始化失败";
                break;
            case Code.PD_MSG_LOGIN_SUCCESS:
                content = "登录成功";
                break;
            case Code.PD_MSG_LOGIN_FAIL:
                content = "登录失败";
                break;
            case Code.PD_MSG_LOGOUT_SUCCESS:
                content = "登出成功";
                break;
            case Code.PD_MSG_LOGOUT_FAIL:
                content = "登出失败";
                break;
            case Code.PD_MSG_USERCENTER_SUCCESS:
                content = "用户中心完成";
                break;
            case Code.PD_MSG_USERCENTER_FAIL:
                content = "用户中心失败";
                break;
            case Code.PD_MSG_PAY_FAIL:
                content = "支付失败";
                break;
            case Code.PD_MSG_PAY_CANCEL:
                content = "支付取消";
                break;
            case Code.PD_MSG_PAY_SUCCESS:
                content = "支付成功";
                break;
            case Code.PD_MSG_USERCENTER_INIT_SUCCESS:
                content = "用户中心初始化完成";
                break;
            case Code.PD_MSG_USERCENTER_OPEN_FAQ:
                content = "打开FAQ";
                break;
            case Code.PD_MSG_QRCODE_LOGIN_SUCCESS:
                content = "二维码扫码成功";
                break;
            case Code.PD_MSG_QRCODE_LOGIN_FAILED:
                content = "二维码扫码失败";
                break;
            case Code.PD_MSG_QRCODE_LOGIN_CANCEL:
                content = "二维码扫码取消";
                break;
        }
        return content;
    }

}
