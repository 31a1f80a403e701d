// Stand-in for the AppLovin MAX SDK's MaxAd (not the real SDK): one served ad of a unit, with the
// revenue it pays, derived from the unit id.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final double revenue;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.revenue = 0.001 + Math.floorMod(adUnitId.hashCode(), 1000) / 100_000.0;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public double getRevenue() {
        return revenue;
    }
}
