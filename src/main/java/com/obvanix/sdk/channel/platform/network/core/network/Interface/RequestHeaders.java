package com.obvanix.sdk.channel.platform.network.core.network.Interface;

import java.util.Map;

public interface RequestHeaders {

    /**
     * @param action      the request's NetworkAction
     * @param url         the request URL
     * @param signData    the form body text that is sent
     * @return the headers to send, or null for none
     */
    Map<String, String> getHeaders(Object action, String url, String signData);
}
