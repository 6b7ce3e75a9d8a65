package com.amazon.device.ads;

/**
 * Stand-in for Amazon's mediation network info.
 */
public class DTBAdNetworkInfo {
    private final DTBAdNetwork network;

    public DTBAdNetworkInfo(DTBAdNetwork network) {
        this.network = network;
    }
}
