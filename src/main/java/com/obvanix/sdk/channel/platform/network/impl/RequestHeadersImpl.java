/*
 * Builds the HTTP header map for a network request, chosen by the NetworkAction passed in.
 * Billing-key requests and every other action except login-result verification get a signed header
 * set. The two sets differ only in the "pdxv" entry. Login-result verification gets null instead
 * of a map. The signature comes from SignUtils.createGatewaySign over the app key and the sign
 * data, and the config is read from InstanceCore on each call. If signing fails, the builders log
 * the error and return an empty map.
 */
package com.obvanix.sdk.channel.platform.network.impl;

import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.RequestHeaders;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SignUtils;

import java.util.HashMap;
import java.util.Map;

public class RequestHeadersImpl implements RequestHeaders {

    @Override
    public Map<String, String> getHeaders(Object action, String url, String signData) {
        // action must be a NetworkAction. Any other type throws ClassCastException, and null
        // throws NullPointerException.
        switch ((NetworkAction) action) {
            case GET_BILLING_KEY:
                // A null signData is replaced by "" so the signing call always receives a non-null
                // string.
                return getKeyhead(signData == null ? "" : signData);
            case VERIFY_LOGIN_RESULT:
                // This action returns null rather than an empty map, so callers must handle a null
                // header map.
                return null;
            default:
                return signParams(signData == null ? "" : signData);
        }
    }

    /**
     * Builds the header set for GET_BILLING_KEY; it matches signParams except that it has no
     * "pdxv" entry.
     */
    private Map<String, String> getKeyhead(String params) {
        Map<String, String> headers = new HashMap<>();
        PlatformConfig platformConfig = InstanceCore.getConfig();

        String sign;
        try {
            sign = SignUtils.createGatewaySign(platformConfig.getAppKey(), params);
        } catch (Exception e) {
            PlatformLog.e(e);
            PlatformLog.e("sign error,please check params.");
            // On a signing failure the map is returned while still empty, so the request carries
            // no headers at all rather than a partial set.
            return headers;
        }
        // The value is "true" only when the debug mode equals 1; 0 or any other value gives
        // "false".
        headers.put("debug", String.valueOf(platformConfig.getDebugMode() == 1));
        headers.put("tag", "123456");
        headers.put("sign", sign);
        headers.put("app_key", platformConfig.getAppKey());
        headers.put("media_channel_id", platformConfig.getCmbiAppId());
        headers.put("channel_id", platformConfig.getChannelId());
        headers.put("clientVersion", platformConfig.getSdkVersionName());

        // "ecid" is added only for this exact channel id and only when the channel parameter is
        // non-null and non-empty; otherwise the key is absent.
        if (platformConfig.getChannelId().equals("1000000002") && !TextUtils.isEmpty(PlatformConfig.getChannelParam("ecid"))) {
            headers.put("ecid",PlatformConfig.getChannelParam("ecid"));
        }
        return headers;
    }

    /**
     * Builds the header set used for every action not handled by a separate switch case.
     */
    private Map<String, String> signParams(String params) {
        Map<String, String> headers = new HashMap<>();
        PlatformConfig platformConfig = InstanceCore.getConfig();

        String sign;
        try {
            sign = SignUtils.createGatewaySign(platformConfig.getAppKey(), params);
        } catch (Exception e) {
            PlatformLog.e(e);
            PlatformLog.e("sign error,please check params.");
            return headers;
        }
        headers.put("debug", String.valueOf(platformConfig.getDebugMode() == 1));
        headers.put("tag", "123456");
        headers.put("sign", sign);
        headers.put("app_key", platformConfig.getAppKey());
        headers.put("media_channel_id", platformConfig.getCmbiAppId());
        headers.put("channel_id", platformConfig.getChannelId());
        headers.put("clientVersion", platformConfig.getSdkVersionName());
        // This entry is the only difference from the getKeyhead header set.
        headers.put("pdxv", "1");

        if (platformConfig.getChannelId().equals("1000000002") && !TextUtils.isEmpty(PlatformConfig.getChannelParam("ecid"))) {
            headers.put("ecid",PlatformConfig.getChannelParam("ecid"));
        }
        return headers;
    }
}
