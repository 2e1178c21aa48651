package com.obvanix.utils.PDUtils;

import org.json.JSONObject;

public class BaseMethod {

    /** The saved account type (AccountEntry / "account_type") as the "way" of the auto-login request. */
    public static String getAccounttype(String accountType) {
        if ("fb_acc_type".equals(accountType)) {
            return "facebook";
        } else if ("gp_acc_type".equals(accountType)) {
            return "google";
        } else if ("em_acc_type".equals(accountType)) {
            return "email";
        } else if ("guest_acc_type".equals(accountType)) {
            return "guest";
        } else if ("qq_acc_type".equals(accountType)) {
            return "qq";
        } else if ("wx_acc_type".equals(accountType)) {
            return "wechat";
        }
        return "account";
    }

    /** The "certification_flag" of a refusal's data, "" when absent. */
    public static String getCertificationFlag(JSONObject data) {
        return data.optString("certification_flag");
    }
}
