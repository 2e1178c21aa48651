/*
 * Records one purchase in an immutable, serializable object that the constructor fills once and
 * getters read, so it can be carried in an Intent or Bundle. The constructor's last argument,
 * orderId, is stored as callbackInfo.
 */
package com.obvanix.utils.config;

import java.io.Serializable;

/** The goods being paid for; its callback info is the platform's order id. */
public class PDPayItem implements Serializable {

    private final String goodsName;
    private final String goodsNumber;
    private final String goodsId;
    private final String goodsRegisterId;
    /**
     * The price is a boxed Double, so it can be null. Unboxing a null price into a double throws
     * NullPointerException.
     */
    private final Double goodsPrice;
    private final String callbackInfo;

    public PDPayItem(String goodsName, String goodsNumber, String goodsId, String goodsRegisterId,
                     Double goodsPrice, String orderId) {
        this.goodsName = goodsName;
        this.goodsNumber = goodsNumber;
        this.goodsId = goodsId;
        this.goodsRegisterId = goodsRegisterId;
        this.goodsPrice = goodsPrice;
        this.callbackInfo = orderId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsRegisterId() {
        return goodsRegisterId;
    }

    public Double getGoodsPrice() {
        return goodsPrice;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    /** The callers supply no server sign. */
    public String getServerSign() {
        // Returns the empty string whatever the constructor received; no field holds a sign.
        return "";
    }
}
