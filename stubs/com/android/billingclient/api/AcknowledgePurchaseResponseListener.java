// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (not the real SDK): answer of BillingClient.acknowledgePurchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
