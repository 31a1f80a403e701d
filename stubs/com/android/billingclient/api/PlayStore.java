// Part of the Google Play Billing stand-in (not the real SDK): the in-process store behind BillingClient.
// It starts empty (no products, no purchases, every flow ends unpaid); only TestStore, called by tests, fills it.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class PlayStore {
    static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    static final List<Purchase> owned = new ArrayList<>();
    static final List<Purchase> history = new ArrayList<>();
    static int detailsCode = BillingClient.BillingResponseCode.OK;
    static boolean completeNextFlow;

    private PlayStore() {
    }

    static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        history.clear();
        detailsCode = BillingClient.BillingResponseCode.OK;
        completeNextFlow = false;
    }

    static synchronized int detailsCode() {
        return detailsCode;
    }

    static synchronized ProductDetails find(String productId, String productType) {
        ProductDetails product = catalogue.get(productId);
        return product != null && product.productType.equals(productType) ? product : null;
    }

    // a new owned purchase with a fresh token
    static synchronized Purchase buy(String productId, String productType, boolean acknowledged) {
        Purchase purchase = new Purchase(productId, productType, "token-" + UUID.randomUUID(), acknowledged);
        owned.add(purchase);
        history.add(purchase);
        return purchase;
    }

    // once after TestStore.completeNextFlow(): the flow's product is bought; otherwise null (unpaid)
    static synchronized Purchase completeFlow(ProductDetails product) {
        if (!completeNextFlow) {
            return null;
        }
        completeNextFlow = false;
        return buy(product.productId, product.productType, false);
    }

    // false when no owned purchase has this token
    static synchronized boolean consume(String purchaseToken) {
        return owned.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                purchase.acknowledged = true;
                return true;
            }
        }
        return false;
    }

    static synchronized List<Purchase> ownedOfType(String productType) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.productType.equals(productType)) {
                result.add(purchase);
            }
        }
        return result;
    }

    static synchronized List<PurchaseHistoryRecord> historyOfType(String productType) {
        List<PurchaseHistoryRecord> result = new ArrayList<>();
        for (Purchase purchase : history) {
            if (purchase.productType.equals(productType)) {
                result.add(new PurchaseHistoryRecord(purchase));
            }
        }
        return result;
    }
}
