// Stand-in for Google Play Billing's BillingClient (not the real SDK): talks to the in-process PlayStore, which knows
// no products and owns no purchases unless a test fills it (TestStore). A billing flow ends unpaid (USER_CANCELED)
// unless a test asked the store to complete it. Answers arrive asynchronously on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored in this stub, while Play Billing's builder needs it to reach the Play
     * Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        /**
         * Does nothing in this stub; in Play Billing it turns on support for pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even when no listener was set, unlike Play Billing, which throws
         * IllegalArgumentException without a purchases-updated listener.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code);
    }

    /**
     * Setup always succeeds here and onBillingServiceDisconnected is never called. The other calls
     * also work without any connection, where Play Billing would answer SERVICE_DISCONNECTED.
     */
    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        int code = PlayStore.detailsCode();
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            ProductDetails product = code == BillingResponseCode.OK ? PlayStore.find(sku, params.type) : null;
            if (product != null) {
                found.add(new SkuDetails(product));
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(code), found));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        int code = PlayStore.detailsCode();
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product wanted : params.products) {
            ProductDetails product = code == BillingResponseCode.OK
                    ? PlayStore.find(wanted.productId, wanted.productType) : null;
            if (product != null) {
                found.add(product);
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(code), found));
    }

    /**
     * No purchase screen is shown and the activity is ignored in this stub; whether the flow is
     * paid is decided only by PlayStore.completeFlow.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<ProductDetails.SubscriptionOfferDetails> offers = params.product.subscriptionOffers;
        if (offers != null && offers.stream().noneMatch(offer -> offer.getOfferToken().equals(params.offerToken))) {
            return result(BillingResponseCode.ERROR); // no such subscription offer
        }
        Purchase bought = PlayStore.completeFlow(params.product);
        mainHandler.post(() -> {
            if (bought == null) {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK),
                        Collections.singletonList(bought));
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        int code = PlayStore.consume(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ERROR;
        mainHandler.post(() -> listener.onConsumeResponse(result(code), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = PlayStore.acknowledge(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ERROR;
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(code)));
    }

    public void queryPurchaseHistoryAsync(String productType, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = PlayStore.historyOfType(productType);
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = PlayStore.ownedOfType(params.productType);
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }
}
