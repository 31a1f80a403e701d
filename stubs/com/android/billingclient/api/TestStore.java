// Test-facing hooks of the Google Play Billing stand-in (not the real SDK).
// Only tests call this; nothing in the program, the start or the example calls it.
// Without these calls the store knows no products, owns no purchases and every billing flow ends unpaid.
package com.android.billingclient.api;

public final class TestStore {
    private TestStore() {
    }

    // empty catalogue, no purchases, details queries answer OK, flows end unpaid
    public static void reset() {
        PlayStore.reset();
    }

    public static void addInAppProduct(String productId, String name, String formattedPrice,
                                       String currencyCode, long priceMicros) {
        synchronized (PlayStore.class) {
            PlayStore.catalogue.put(productId, new ProductDetails(productId, name, BillingClient.ProductType.INAPP,
                    new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, currencyCode, priceMicros)));
        }
    }

    // adds the subscription to the catalogue if needed, then appends one offer (base plan) to it
    public static void addSubscriptionOffer(String productId, String name, String basePlanId, String offerToken,
                                            String formattedPrice, String currencyCode, long priceMicros) {
        synchronized (PlayStore.class) {
            ProductDetails product = PlayStore.catalogue.computeIfAbsent(productId,
                    id -> new ProductDetails(id, name, BillingClient.ProductType.SUBS, null));
            if (product.subscriptionOffers == null) {
                throw new IllegalArgumentException(productId + " is an in-app product");
            }
            product.subscriptionOffers.add(new ProductDetails.SubscriptionOfferDetails(basePlanId, offerToken,
                    new ProductDetails.PricingPhase(formattedPrice, currencyCode, priceMicros)));
        }
    }

    // the store owns an (acknowledged) subscription; returns its purchase token
    public static String addOwnedSubscription(String productId) {
        return PlayStore.buy(productId, BillingClient.ProductType.SUBS, true).getPurchaseToken();
    }

    // the next billing flow (only that one) ends paid
    public static void completeNextFlow() {
        synchronized (PlayStore.class) {
            PlayStore.completeNextFlow = true;
        }
    }

    // product-details and SKU-details queries answer this code with an empty list (OK restores them)
    public static void failDetailsQueries(int responseCode) {
        synchronized (PlayStore.class) {
            PlayStore.detailsCode = responseCode;
        }
    }
}
