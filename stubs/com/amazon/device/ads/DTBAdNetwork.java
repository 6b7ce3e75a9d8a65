package com.amazon.device.ads;

/**
 * Stand-in for Amazon's list of mediation networks.
 */
public enum DTBAdNetwork {
    /**
     * Only MAX here; Amazon's enum also lists other mediators.
     */
    MAX
}
