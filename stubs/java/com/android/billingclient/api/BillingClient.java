// Stand-in for Google Play billing's BillingClient: a purchase goes through BillingStandInActivity, whose result the app hands back to onActivityResult.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Collections;

/**
 * A purchase starts BillingStandInActivity for result and reaches the listener only when the app
 * passes that result to onActivityResult. In Google Play billing, the client delivers it to the
 * listener by itself, and launchBillingFlow can return an error code.
 */
public class BillingClient {
    public static final int REQUEST_CODE = 10001;
    static final String EXTRA_SKU = "billing_sku", EXTRA_PAYLOAD = "billing_payload",
            EXTRA_RESPONSE = "billing_response", EXTRA_ORDER_ID = "billing_order_id";
    static BillingBackend backend = BillingBackend.UNPAID;
    private final PurchasesUpdatedListener listener;

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Installs the store's answer to purchases (BillingBackend.UNPAID unless changed). */
    public static void setBackend(BillingBackend billingBackend) {
        backend = billingBackend;
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.d("BillingClient", "launchBillingFlow " + params.sku);
        activity.startActivityForResult(new Intent(activity, BillingStandInActivity.class)
                .putExtra(EXTRA_SKU, params.sku).putExtra(EXTRA_PAYLOAD, params.developerPayload), REQUEST_CODE);
        return BillingResponse.OK;
    }

    /** Answers the listener from the purchase screen's result; no result data means the user backed out. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) return false;
        int response = resultCode != Activity.RESULT_OK || data == null ? BillingResponse.USER_CANCELED : data.getIntExtra(EXTRA_RESPONSE, BillingResponse.ERROR);
        listener.onPurchasesUpdated(response, response != BillingResponse.OK ? null : Collections.singletonList(
                new Purchase(data.getStringExtra(EXTRA_ORDER_ID), data.getStringExtra(EXTRA_SKU), data.getStringExtra(EXTRA_PAYLOAD))));
        return true;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() { return new BillingClient(listener); }
    }
}
