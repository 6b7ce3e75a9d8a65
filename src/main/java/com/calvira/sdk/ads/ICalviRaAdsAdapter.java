/*
 * Declares an ad network adapter: setup from the parameters and version queries. It also covers
 * loading and showing a rewarded ad, and banners that are loaded, shown at an XJAdPosition and
 * hidden by placement name.
 */
package com.calvira.sdk.ads;

import android.app.Activity;
import android.content.Context;

/**
 * An ad network behind XJGame's registerAds, showAds and hideAds.
 */
public interface ICalviRaAdsAdapter {
    void initialize(CalviRaAdsAdapterParameters parameters, Context context);

    String getAdapterVersion();

    String getSdkVersion();

    void onDestroy();

    void loadRewardedAd(Activity activity, OnCalviRaAdsListener listener, OnCalviRaAdsRewardListener rewardListener);

    void showRewardedAd(Activity activity);

    void loadBannerAd(Activity activity, String placeName, OnCalviRaAdsListener listener, OnCalviRaAdsRewardListener rewardListener);

    void showBannerAd(Activity activity, String placeName, XJAdPosition position);

    void hideBannerAd(String placeName);
}
