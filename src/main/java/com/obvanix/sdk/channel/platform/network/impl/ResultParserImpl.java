package com.obvanix.sdk.channel.platform.network.impl;

import com.obvanix.sdk.channel.platform.network.core.network.Interface.ResultParser;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.DesUtil;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class ResultParserImpl implements ResultParser {

    @Override
    public String parse(String reply) {
        // Replies asked with "pdxv: 1" come DES-encoded with the http key; plain replies stay as they are.
        return DesUtil.getPdxvReceiveString(reply);
    }

    @Override
    public HandleStatus getStatus(int httpStatus, String text) {
        try {
            JSONObject json = new JSONObject(text);
            return new HandleStatus(httpStatus, json.optInt("code", -1), json.optString("msg"));
        } catch (Exception e) {
            return new HandleStatus(httpStatus, -1, "");
        }
    }

    @Override
    public boolean isSuccess(HandleStatus status) {
        // The platform server marks success with code 1.
        return status.getHttpStatus() == HttpURLConnection.HTTP_OK && status.getCode() == 1;
    }
}
