/*
 * Builds server URLs by joining one of four mutable static domains with a path constant. The
 * getters read the domain field on each call, so a setter changes every URL built after it but
 * none built before. Domains should be set before requests are built.
 */
package com.obvanix.utils.config;

import android.text.TextUtils;

/** Server paths and domains; the PDSet*DebugUrl setters replace a domain (debug builds). */
public class PDHttpContants {

    public static final String PD_REGIST_DEVICE_URL = "/device/register";
    public static final String PD_GUEST_RECODE_URL = "/guest/record";
    public static final String PD_LOGIN_URL = "/login";
    public static final String PD_AUTO_LOGIN_URL = "/autologin";
    public static final String PD_OPEN_LOGIN_URL = "/openlogin";
    public static final String PD_REGIST_PHONE_SEND_PHONEMSG_URL = "/phone/code";
    public static final String PD_REGIST_EMAIl_SEND_EMAIL_URL = "/email/register";
    public static final String PD_REGIST_PHONE_URL = "/phone/register";
    public static final String PD_QRCODE_URL = "/qrcode";
    public static final String PD_ACTIVITY_ACTIVATION_URL = "/card/activate";
    public static final String PAYMENT_PLUGIN_SELELCT_URL = "/select";
    /**
     * This is a complete URL rather than a path, so joining it to a domain would not form a valid
     * URL.
     */
    public static final String PD_AGREEMENT_URL = "https://www.example.com/agreement";
    /** Shared secret of the phone-code sign; the server knows it too. */
    public static final String PHONEKEY1 = "pdphonekey1";

    /** Activation server set by PDManager.setActivityIP; the account domain when unset. */
    public static String strActivity;

    private static String accountDomain = "https://account.example.com";
    private static String userCenterDomain = "https://center.example.com";
    private static String payPluginDomain = "https://pay.example.com";
    private static String billingDomain = "https://billing.example.com";

    /**
     * The URL is plain concatenation: the account domain followed by PD_LOGIN_URL gives that
     * domain with /login added. Paths start with '/' and the default domains have no trailing
     * slash.
     */
    public static String getAccountDomain(String path) {
        return accountDomain + path;
    }

    public static String getUserCenterDomain(String path) {
        return userCenterDomain + path;
    }

    public static String getUserCenterDomain() {
        return userCenterDomain;
    }

    public static String getprofilekey() {
        return "profile";
    }

    /**
     * When strActivity is null or empty, the account domain is used. Any other value replaces the
     * domain entirely, so a set strActivity with PD_ACTIVITY_ACTIVATION_URL yields strActivity
     * followed by /card/activate.
     */
    public static String getActivityURL(String path) {
        return (TextUtils.isEmpty(strActivity) ? accountDomain : strActivity) + path;
    }

    public static String getPluginPayDomain(String path) {
        return payPluginDomain + path;
    }

    /**
     * The url is stored exactly as given. A trailing slash here would give the joined URLs a
     * double slash, because the paths already start with '/'.
     */
    public static void PDSetAccountDebugUrl(String url) {
        accountDomain = url;
    }

    public static void PDSetUserCenterDebugUrl(String url) {
        userCenterDomain = url;
    }

    public static void PDSetPaymentPluginDebugUrl(String url) {
        payPluginDomain = url;
    }

    public static void PDSetBillingDebugUrl(String url) {
        billingDomain = url;
    }
}
