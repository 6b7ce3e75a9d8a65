package com.applovin.mediation;

/**
 * Stand-in for the reward of a watched rewarded ad: one unit.
 */
public class MaxReward {
    public int getAmount() {
        // Fixed at 1; MAX gives the configured amount.
        return 1;
    }
}
