// Stand-in for Google Play Billing's PurchaseHistoryRecord (not the real SDK): one past purchase, kept by the store.
package com.android.billingclient.api;

public final class PurchaseHistoryRecord {
    final String productId;
    final String purchaseToken;

    PurchaseHistoryRecord(Purchase purchase) {
        productId = purchase.productId;
        purchaseToken = purchase.getPurchaseToken();
    }
}
