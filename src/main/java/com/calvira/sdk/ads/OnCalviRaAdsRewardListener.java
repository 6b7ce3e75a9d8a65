/*
 * Declares a listener that receives only the reward outcome of an ad.
 */
package com.calvira.sdk.ads;

public interface OnCalviRaAdsRewardListener {
    void onAdReward(XJRewardItem item);
}
