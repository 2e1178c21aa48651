// Stands in for the Play store's side of Google Play billing: answers a purchase with a BillingClient.BillingResponse code.
package com.android.billingclient.api;

public interface BillingBackend {
    int buy(String sku, String developerPayload);

    /** The backend in use unless BillingClient.setBackend installs another: nothing gets paid. */
    BillingBackend UNPAID = new BillingBackend() {
        @Override
        public int buy(String sku, String developerPayload) {
            return BillingClient.BillingResponse.ITEM_UNAVAILABLE;
        }
    };
}
