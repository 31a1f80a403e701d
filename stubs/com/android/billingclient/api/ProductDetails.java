// Stand-in for Google Play Billing's ProductDetails (not the real SDK): one catalogue product of the in-process store,
// an in-app product (one-time offer) or a subscription (its offers, one pricing phase each).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    final String productId;
    final String productType;
    private final String name;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    final List<SubscriptionOfferDetails> subscriptionOffers;

    ProductDetails(String productId, String name, String productType, OneTimePurchaseOfferDetails oneTimeOffer) {
        this.productId = productId;
        this.name = name;
        this.productType = productType;
        this.oneTimeOffer = oneTimeOffer;
        this.subscriptionOffers = BillingClient.ProductType.SUBS.equals(productType) ? new ArrayList<>() : null;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    // null for a subscription
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }

    // null for an in-app product
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOffers == null ? null : Collections.unmodifiableList(subscriptionOffers);
    }

    // a price as the store formats and counts it; one-time offers and pricing phases share it
    abstract static class Price {
        private final String formattedPrice;
        private final String priceCurrencyCode;
        private final long priceAmountMicros;

        Price(String formattedPrice, String priceCurrencyCode, long priceAmountMicros) {
            this.formattedPrice = formattedPrice;
            this.priceCurrencyCode = priceCurrencyCode;
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }
    }

    public static final class OneTimePurchaseOfferDetails extends Price {
        OneTimePurchaseOfferDetails(String formattedPrice, String priceCurrencyCode, long priceAmountMicros) {
            super(formattedPrice, priceCurrencyCode, priceAmountMicros);
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String basePlanId;
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String basePlanId, String offerToken, PricingPhase phase) {
            this.basePlanId = basePlanId;
            this.offerToken = offerToken;
            // Each offer here has exactly one pricing phase; offers from the library can list
            // several, such as a free trial before the base price.
            this.pricingPhases = new PricingPhases(List.of(phase));
        }

        public String getBasePlanId() {
            return basePlanId;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    /**
     * Only a price; the library's phase also reports billing period, cycle count and recurrence
     * mode.
     */
    public static final class PricingPhase extends Price {
        PricingPhase(String formattedPrice, String priceCurrencyCode, long priceAmountMicros) {
            super(formattedPrice, priceCurrencyCode, priceAmountMicros);
        }
    }
}
