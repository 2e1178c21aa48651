package com.obvanix.utils.network;

/** A successful reply of the account servers: its "data" value (JSONObject, JSONArray or String). */
public class HttpMoudleBase {

    private final Object data;

    public HttpMoudleBase(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
