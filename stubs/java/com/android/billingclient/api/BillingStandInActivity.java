// Stands in for Google Play billing's purchase screen: asks the BillingBackend and returns its answer as the result.
package com.android.billingclient.api;

import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Answers at once with the installed backend's code and shows no screen, whereas Google Play shows
 * a purchase dialog.
 */
public class BillingStandInActivity extends android.app.Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sku = getIntent().getStringExtra(BillingClient.EXTRA_SKU);
        String payload = getIntent().getStringExtra(BillingClient.EXTRA_PAYLOAD);
        int response = BillingClient.backend.buy(sku, payload);
        Intent data = new Intent().putExtra(BillingClient.EXTRA_RESPONSE, response)
                .putExtra(BillingClient.EXTRA_SKU, sku).putExtra(BillingClient.EXTRA_PAYLOAD, payload);
        if (response == BillingClient.BillingResponse.OK) {
            data.putExtra(BillingClient.EXTRA_ORDER_ID, "GPA." + UUID.randomUUID());
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
