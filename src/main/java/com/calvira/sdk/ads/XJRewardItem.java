/*
 * Plain mutable holder describing an ad reward and the unit, placement and network it came from.
 */
package com.calvira.sdk.ads;

public class XJRewardItem {
    public double amount;
    public String currency;
    public String type;
    public String unitId;
    public String placementId;
    public String networkPlatform;
}
