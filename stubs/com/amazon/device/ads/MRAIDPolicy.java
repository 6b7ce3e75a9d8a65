package com.amazon.device.ads;

/**
 * Stand-in for Amazon's MRAID policies.
 */
public enum MRAIDPolicy {
    /**
     * Only CUSTOM here; Amazon's enum has other policies too.
     */
    CUSTOM
}
