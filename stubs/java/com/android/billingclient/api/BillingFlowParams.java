// Stand-in for Google Play billing's BillingFlowParams: the product to buy and a payload that comes back with the purchase.
package com.android.billingclient.api;

public class BillingFlowParams {
    final String sku, developerPayload;

    private BillingFlowParams(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private String sku, developerPayload;

        public Builder setSku(String sku) { this.sku = sku; return this; }

        public Builder setDeveloperPayload(String payload) { developerPayload = payload; return this; }

        public BillingFlowParams build() { return new BillingFlowParams(sku, developerPayload); }
    }
}
