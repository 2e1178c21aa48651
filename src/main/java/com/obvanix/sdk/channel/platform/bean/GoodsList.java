package com.obvanix.sdk.channel.platform.bean;

import org.json.JSONArray;

/** The platform server's product list; toString() is its JSON array text. */
public class GoodsList {
    private final JSONArray goods;

    public GoodsList(JSONArray goods) {
        this.goods = goods;
    }

    @Override public String toString() {
        return goods.toString();
    }
}
