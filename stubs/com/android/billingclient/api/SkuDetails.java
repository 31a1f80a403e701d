// Stand-in for Google Play Billing's SkuDetails (not the real SDK): the older view of a catalogue product.
package com.android.billingclient.api;

public final class SkuDetails {
    final ProductDetails product;

    SkuDetails(ProductDetails product) {
        this.product = product;
    }
}
