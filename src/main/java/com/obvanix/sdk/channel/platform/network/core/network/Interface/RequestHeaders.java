package com.obvanix.sdk.channel.platform.network.core.network.Interface;

import java.util.Map;

public interface RequestHeaders {

    /**
     * @param particular  the request's NetworkAction
     * @param description the request URL
     * @param signData    the form body text that is sent
     * @return the headers to send, or null for none
     */
    Map<String, String> getHeaders(Object particular, String description, String signData);
}
