/*
 * Declares load, display and reward outcomes; success passes an XJRewardItem and failure passes an
 * AdsException.
 */
package com.calvira.sdk.ads;

public interface OnCalviRaAdsListener {
    void onLoadSuc(XJRewardItem item);

    void onLoadFailed(AdsException e);

    void onDisplaySuc(XJRewardItem item);

    void onDisplayFailed(AdsException e);

    void onAdReward(XJRewardItem item);
}
