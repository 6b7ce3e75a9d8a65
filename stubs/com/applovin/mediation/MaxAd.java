package com.applovin.mediation;

/**
 * Stand-in for an ad served by AppLovin MAX: the unit it was asked for, from the stand-in network,
 * with no revenue.
 */
public class MaxAd {
    private final String adUnitId;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Always 0, unlike MAX's real impression revenue.
     */
    public double getRevenue() {
        return 0;
    }

    public String getNetworkName() {
        return "stand-in";
    }

    public String getPlacement() {
        return null;
    }
}
