/*
 * Immutable product value set by the constructor and read through getters.
 * PlatformCallbackHandle.callBackPay copies each of its five fields into the "goods" object of the
 * pay result.
 */
package com.obvanix.sdk.channel.platform.bean;

/** One product: what the game buys and what the channel pays for. */
public class GoodsItem {
    private String goodsName;
    /**
     * A String, not a count type, so it is passed on as text.
     */
    private String goodsNumber;
    private String goodsId;
    private String goodsRegisterId;
    /**
     * A boxed Double that may be null; callBackPay then writes JSON null for goodsPrice.
     */
    private Double goodsPrice;

    public GoodsItem(String goodsName, String goodsNumber, String goodsId, String goodsRegisterId, Double goodsPrice) {
        this.goodsName = goodsName;
        this.goodsNumber = goodsNumber;
        this.goodsId = goodsId;
        this.goodsRegisterId = goodsRegisterId;
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsNumber() {
        return goodsNumber;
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
}
