// Stand-in for Google Play billing's Purchase: a product bought, with the payload given to the purchase.
package com.android.billingclient.api;

public class Purchase {
    private final String orderId, sku, developerPayload;

    Purchase(String orderId, String sku, String developerPayload) {
        this.orderId = orderId;
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getOrderId() { return orderId; }

    public String getSku() { return sku; }

    public String getDeveloperPayload() { return developerPayload; }
}
