// Stand-in for Google Play Billing's BillingFlowParams (not the real SDK): the product (and subscription offer) a billing flow sells.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    final ProductDetails product;
    final String offerToken; // null for a one-time product

    private BillingFlowParams(ProductDetails product, String offerToken) {
        this.product = product;
        this.offerToken = offerToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private SkuDetails skuDetails;
        private List<ProductDetailsParams> productDetailsParamsList;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            this.productDetailsParamsList = List.copyOf(productDetailsParamsList);
            return this;
        }

        /**
         * A set SkuDetails wins over any product list, and only the first ProductDetailsParams is
         * kept in this stub. Play Billing can sell several products in one flow.
         */
        public BillingFlowParams build() {
            if (skuDetails != null) {
                return new BillingFlowParams(skuDetails.product, null);
            }
            if (productDetailsParamsList == null || productDetailsParamsList.isEmpty()) {
                throw new IllegalArgumentException("Details of the products must be provided");
            }
            ProductDetailsParams first = productDetailsParamsList.get(0);
            return new BillingFlowParams(first.productDetails, first.offerToken);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails productDetails;
        final String offerToken;

        private ProductDetailsParams(ProductDetails productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails productDetails;
            private String offerToken;

            private Builder() {
            }

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                if (productDetails == null) {
                    throw new IllegalArgumentException("ProductDetails must be set");
                }
                if (productDetails.subscriptionOffers != null && offerToken == null) {
                    throw new IllegalArgumentException("An offer token is required for a subscription");
                }
                return new ProductDetailsParams(productDetails, offerToken);
            }
        }
    }
}
