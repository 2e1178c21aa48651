// Stand-in for Google Play billing's PurchasesUpdatedListener: the answer of a purchase.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** @param purchases the purchases made, or null when responseCode is not OK */
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
