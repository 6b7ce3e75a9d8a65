/*
 * Plain mutable holder passed to ICalviRaAdsAdapter.initialize; each AdParameter pairs a placement
 * name with its ad unit id.
 */
package com.calvira.sdk.ads;

import java.util.List;

/**
 * Ad settings from the SDK config: the Amazon app id, the rewarded unit id and one unit id per
 * banner placement.
 */
public class CalviRaAdsAdapterParameters {
    public String adAppId;
    public String adRewardedUnitId;
    public List<AdParameter> bannerAdParameter;

    public static class AdParameter {
        public String placeName;
        public String adUnitId;
    }
}
