// Stand-in for the Singular SDK's ad revenue data (not the real SDK): network, currency and revenue.
package com.singular.sdk;

public class SingularAdData {
    private final String network;
    private final String currency;
    private final double revenue;

    public SingularAdData(String network, String currency, double revenue) {
        this.network = network;
        this.currency = currency;
        this.revenue = revenue;
    }

    public String getNetwork() {
        return network;
    }

    public String getCurrency() {
        return currency;
    }

    public double getRevenue() {
        return revenue;
    }

    @Override
    public String toString() {
        return "SingularAdData{network=" + network + ", currency=" + currency + ", revenue=" + revenue + "}";
    }
}
