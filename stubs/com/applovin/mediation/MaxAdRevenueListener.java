// Stand-in for the AppLovin MAX SDK's MaxAdRevenueListener (not the real SDK): paid impressions.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
