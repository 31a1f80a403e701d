// Stand-in for the AdMob SDK's OnPaidEventListener (not the real SDK): told the revenue of an
// impression.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
