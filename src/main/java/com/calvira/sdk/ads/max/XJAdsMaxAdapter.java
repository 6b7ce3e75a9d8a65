/*
 * Serves rewarded and banner ads through AppLovin MAX, and registers Amazon as an extra network
 * when an Amazon app id is configured. initialize must run first: it stores the parameters that
 * both load methods check, and while they are null those methods return without doing anything.
 * Rewarded ads use one MaxRewardedAd whose listener reloads after the ad is hidden or fails to
 * show, and retries failed loads with growing delays. Banners are built per placement name, kept
 * in a map, then attached, loaded and refreshed by showBannerAd. onDestroy releases the rewarded
 * ad and every banner view.
 */
package com.calvira.sdk.ads.max;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.calvira.sdk.ads.AdsException;
import com.calvira.sdk.ads.CommentUtil;
import com.calvira.sdk.ads.ICalviRaAdsAdapter;
import com.calvira.sdk.ads.OnCalviRaAdsListener;
import com.calvira.sdk.ads.OnCalviRaAdsRewardListener;
import com.calvira.sdk.ads.XJAdPosition;
import com.calvira.sdk.ads.XJAdType;
import com.calvira.sdk.ads.XJAdsLogUtil;
import com.calvira.sdk.ads.XJRewardItem;
import com.calvira.sdk.ads.CalviRaAdsAdapterParameters;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * AppLovin聚合
 */
public class XJAdsMaxAdapter implements ICalviRaAdsAdapter {
    /**
     * Set by initialize. While it is null, loadRewardedAd and loadBannerAd return at once.
     */
    private CalviRaAdsAdapterParameters mParameters;
    /**
     * Replaced by initRewardedAd on each loadRewardedAd and set to null by onDestroy; the delayed
     * retry and showRewardedAd both check for null.
     */
    private MaxRewardedAd mRewardedAd;
    /**
     * Banner views keyed by placement name; loading the same name again detaches, destroys and
     * replaces the entry.
     * Hashtable allows no null keys or values.
     */
    private Map<String, MaxAdView> mBannerAds;
    /**
     * Number of consecutive rewarded load failures, used as the back-off exponent; onAdLoaded
     * resets it to 0.
     */
    private int retryAttempt;

    public XJAdsMaxAdapter() {
        mBannerAds = new Hashtable<>();
    }

    private boolean mHasLoadAd = false;
    private boolean mHasInit = false;

    @Override
    public void initialize(CalviRaAdsAdapterParameters parameters, Context context) {
        // Parameters are stored before the init calls because initAmazon reads the Amazon app id
        // from them.
        mParameters = parameters;
        initAppLovin(context);
        initAmazon(context);
        XJAdsLogUtil.log("开始初始化appLovin");
    }

    /**
     * 初始化appLovin
     */
    private void initAppLovin(Context context) {
        // AppLovin initialisation is queued on a one-off single-thread executor, so it does not
        // run on the caller's thread. The task shuts the executor down itself, which lets its
        // thread end once the task finishes.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            // The mediation provider is set before initializeSdk so it is already in place when
            // initialisation starts.
            AppLovinSdk.getInstance(context).setMediationProvider("max");
            AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    XJAdsLogUtil.log("AppLovinSdk 初始化成功 版本：1234");
                }
            });
            executorService.shutdown();
        });
    }

    /**
     * 初始化 amazon
     * 需要amazon的appAdId
     */
    private void initAmazon(Context context) {

        // Without parameters or an Amazon app id, Amazon setup is skipped and only AppLovin is
        // initialised.
        if (mParameters == null) {
            return;
        }

        String adAppId = mParameters.adAppId;

        if (TextUtils.isEmpty(adAppId)) {
            XJAdsLogUtil.log("appLovin聚合广告未配置amazon");
            return;
        }
        //Amazon appID
        AdRegistration.getInstance(adAppId, context);
        // Registers MAX as the network that serves Amazon ads, and accepts MRAID 1.0 to 3.0
        // creatives under the custom policy.
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
        AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
    }

    @Override
    public String getAdapterVersion() {
        return "";
    }

    @Override
    public String getSdkVersion() {
        return "";
    }

    @Override
    public void onDestroy() {
        // Listeners are detached before the reference is dropped; a retry still pending from
        // onAdLoadFailed then finds null and does not reload.
        mHasInit = false;
        if (mRewardedAd != null) {
            mRewardedAd.setAdReviewListener(null);
            mRewardedAd.setListener(null);
            mRewardedAd = null;
        }

        if (mBannerAds != null && !mBannerAds.isEmpty()) {
            // Each banner view is destroyed before the map is cleared. The views are not removed
            // from their parents here.
            for (String id : mBannerAds.keySet()) {
                MaxAdView adView = mBannerAds.get(id);
                adView.destroy();
            }
            mBannerAds.clear();
        }

    }

    @Override
    public void loadRewardedAd(Activity activity, final OnCalviRaAdsListener listener, OnCalviRaAdsRewardListener rewardListener) {
        if (mParameters == null) {
            return;
        }

        // Each call fetches the instance again and attaches every listener below to it, so
        // callbacks go to the listeners of the latest call.
        initRewardedAd(activity, listener);
        mRewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(MaxAd maxAd) {
                XJAdsLogUtil.log("onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd maxAd) {
                XJAdsLogUtil.log("onRewardedVideoCompleted");
            }

            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                XJAdsLogUtil.log("onUserRewarded  amount:" + maxReward.getAmount() + "  revenue:" + maxAd.getRevenue());
                // amount holds the ad's revenue, not maxReward's amount, which is only logged.
                // Both listeners receive the same item when they are non-null.
                XJRewardItem rewardItem = new XJRewardItem();
                rewardItem.amount = maxAd.getRevenue();
                rewardItem.unitId = maxAd.getAdUnitId();
                rewardItem.type = XJAdType.AD_TYPE_REWARD_VIDEO.name();
                rewardItem.networkPlatform = maxAd.getNetworkName();
                rewardItem.placementId = maxAd.getPlacement();

                if (listener != null) {
                    listener.onAdReward(rewardItem);
                }
                if (rewardListener != null) {
                    rewardListener.onAdReward(rewardItem);
                }
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                // A successful load resets the back-off, so the next failure waits 2 seconds
                // again.
                retryAttempt = 0;
                XJAdsLogUtil.log("Rewarded广告加载成功：" + maxAd.getNetworkName() + "  价格：" + maxAd.getRevenue());
                if (listener != null) {
                    XJRewardItem item = new XJRewardItem();
                    item.amount = maxAd.getRevenue();
                    item.unitId = maxAd.getAdUnitId();
                    item.networkPlatform = maxAd.getNetworkName();
                    item.placementId = maxAd.getPlacement();
                    listener.onLoadSuc(item);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                if (listener != null) {
                    XJRewardItem item = new XJRewardItem();
                    item.amount = maxAd.getRevenue();
                    item.unitId = maxAd.getAdUnitId();
                    item.networkPlatform = maxAd.getNetworkName();
                    item.placementId = maxAd.getPlacement();
                    listener.onDisplaySuc(item);
                }

            }

            @Override
            public void onAdHidden(final MaxAd maxAd) {
                // Starts loading the next ad as soon as this one is closed, so a later
                // showRewardedAd can find a ready ad.
                mRewardedAd.loadAd();
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError maxError) {
                // The delay is 2 to the power of min(6, retryAttempt) seconds: attempt 1 waits 2
                // s, attempt 3 waits 8 s, and attempt 6 and later wait 64 s.
                retryAttempt++;
                // 指数退避重试，最长64秒
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

                // new Handler() binds to the looper of the thread that runs this callback, so the
                // retry is posted there. onDestroy may drop the ad while the retry waits.
                Handler handler = new Handler();
                // The retry fires only once per failure; if it fails again, this callback runs
                // again and schedules the next, longer wait.
                handler.postDelayed(() -> {
                    if (mRewardedAd != null) mRewardedAd.loadAd();
                }, delayMillis);

                XJAdsLogUtil.log(maxError.getMessage());

                // Runs on every failed attempt, including automatic retries, so the caller can get
                // several onLoadFailed calls for one loadRewardedAd.
                if (listener != null) {
                    listener.onLoadFailed(new AdsException(AdsException.CODE_ERROR_LOAD_AD_FAIL, maxError.getMessage()));
                }
            }

            @Override
            public void onAdDisplayFailed(final MaxAd maxAd, final MaxError maxError) {
                // A replacement load starts before the failure is reported, so the instance is
                // loading again when the caller hears of it.
                mRewardedAd.loadAd();
                if (listener != null) {
                    listener.onDisplayFailed(new AdsException(AdsException.CODE_ERROR_SHOW_AD_FAIL, maxError.getMessage()));
                }
            }

            @Override
            public void onAdClicked(final MaxAd maxAd) {
            }
        });
        // 当广告支付收益时（仅适用于第三方中介广告加载器）
        mRewardedAd.setRevenueListener(ad -> {
            // Ad revenue in USD. -1 if unavailable.
            XJAdsLogUtil.log("广告：" + ad.getNetworkName() + " 收益：" + ad.getRevenue());
        });
        // Load the first ad
        mRewardedAd.loadAd();
        mHasLoadAd = true;
        XJAdsLogUtil.log("开始加载广告");
    }

    @Override
    public void loadBannerAd(Activity activity, String placeName, OnCalviRaAdsListener listener, OnCalviRaAdsRewardListener rewardListener) {
        if (mParameters == null) {
            return;
        }
        // initAdView returns null when no banner config matches placeName, and the map is then
        // left unchanged.
        MaxAdView adView = initAdView(activity, placeName, listener, rewardListener);
        if (adView != null) {
            // Hashtable.put returns the view that was stored before under this name, or null the
            // first time.
            MaxAdView oldView = mBannerAds.put(placeName, adView);
            if (oldView != null) {
                // The old view is detached from its layout before it is destroyed, so it does not
                // stay on screen.
                if (oldView.getParent() != null) {
                    ((ViewGroup) oldView.getParent()).removeView(oldView);
                }
                oldView.destroy();
            }
        }
    }

    private MaxAdView initAdView(Activity activity, String placeName, OnCalviRaAdsListener listener, OnCalviRaAdsRewardListener rewardListener) {
        // The loop has no break, so when several entries share placeName the last one wins.
        // placeName must be non-null, since equals is called on it.
        List<CalviRaAdsAdapterParameters.AdParameter> adParameters = mParameters.bannerAdParameter;
        CalviRaAdsAdapterParameters.AdParameter findAdParameter = null;
        if (adParameters != null) {
            for (CalviRaAdsAdapterParameters.AdParameter adParameter : adParameters) {
                if (placeName.equals(adParameter.placeName)) {
                    findAdParameter = adParameter;
                }
            }
        }
        if (findAdParameter == null) {
            // Missing config is reported through onDisplayFailed with CODE_ERROR_SERVER_CONFIG,
            // even though it is found at load time; listener must be non-null here.
            listener.onDisplayFailed(new AdsException(AdsException.CODE_ERROR_SERVER_CONFIG, "页面服务开关未配置banner广告position：" + placeName));
            return null;
        }
        // The view is created but not loaded here; loading starts in showBannerAd.
        final MaxAdView adView = new MaxAdView(findAdParameter.adUnitId, activity);
        adView.setRevenueListener(ad -> {
            // Banner ad revenue paid. Use this callback to track user revenue.
            XJAdsLogUtil.log("banner onAdRevenuePaid：" + ad.getNetworkName() + "  价格：" + ad.getRevenue());
            // Each paid banner impression is reported as a reward item, with the revenue in amount
            // and the currency fixed to USD. listener is called without a null check, while
            // rewardListener is checked.
            XJRewardItem rewardItem = new XJRewardItem();
            rewardItem.amount = ad.getRevenue();
            rewardItem.currency = "USD";
            rewardItem.type = XJAdType.AD_TYPE_BANNER.name();
            rewardItem.unitId = ad.getAdUnitId(); //广告单元ID
            rewardItem.placementId = ad.getPlacement(); //展位ID
            rewardItem.networkPlatform = ad.getNetworkName();
            listener.onAdReward(rewardItem);
            if (rewardListener != null) {
                rewardListener.onAdReward(rewardItem);
            }
        });
        // The listener's load and display events are only logged, except onAdLoaded, which
        // notifies the caller.
        adView.setListener(new MaxAdViewAdListener() {

            @Override
            public void onAdExpanded(MaxAd ad) {
                XJAdsLogUtil.log("banner onAdExpanded：" + ad.getNetworkName() + "  价格：" + ad.getRevenue());
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                // AppLovin SDK SDK calls onAdCollapsed() after the user has finished interacting with the ad and has returned to your app. This method is invoked whether the ad was expanded from a 320x50 banner or a 300x250 MREC.
                XJAdsLogUtil.log("banner onAdCollapsed：" + ad.getNetworkName() + "  价格：" + ad.getRevenue());
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
            }


            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // A banner load failure is only logged; the caller's listener is not told.
                XJAdsLogUtil.log("banner广告加载失败：" + error.getMessage());
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                XJAdsLogUtil.log("banner onAdDisplayed：" + ad.getNetworkName() + "  价格：" + ad.getRevenue());

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                // Only revenue is filled on banner load success, whereas the rewarded path also
                // fills unit id, network and placement.
                if (listener != null) {
                    XJRewardItem item = new XJRewardItem();
                    item.amount = ad.getRevenue();
                    listener.onLoadSuc(item);
                }
                XJAdsLogUtil.log("banner广告加载成功：" + ad.getNetworkName() + "  价格：" + ad.getRevenue() + " unitId:" +
                        ad.getAdUnitId() + " placment:" + ad.getPlacement());
            }
        });

        // Set background or background color for banners to be fully functional
        adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        adView.setBackgroundColor(activity.getColor(android.R.color.transparent));
        return adView;
    }

    @Override
    public void showBannerAd(Activity activity, String placeName, XJAdPosition position) {
        // Views come only from loadBannerAd, so a placeName that was never loaded, or was cleared
        // by onDestroy, does nothing.
        MaxAdView adView = mBannerAds.get(placeName);
        if (adView != null) {
            // The view is detached first, because Android's ViewGroup throws when adding a child
            // that already has a parent.
            if (adView.getParent() != null) {
                ViewGroup parent = (ViewGroup) adView.getParent();
                parent.removeView(adView);
            }
            CommentUtil.showInActivity(activity, adView, position);
            // Each show starts a fresh load and turns on auto-refresh. hideBannerAd only detaches
            // the view and stops neither.
            adView.loadAd();
            adView.startAutoRefresh();
        }
    }

    @Override
    public void hideBannerAd(String placeName) {
        // The view stays in the map after hiding, so a later showBannerAd can attach it again
        // without a new loadBannerAd.
        MaxAdView adView = mBannerAds.get(placeName);
        if (adView != null) {
            if (adView.getParent() != null) {
                ViewGroup parent = (ViewGroup) adView.getParent();
                parent.removeView(adView);

            }
        }
    }

    /**
     * 创建激励视频广告实例
     */
    private void initRewardedAd(Activity activity, OnCalviRaAdsListener listener) {
        String adUnitId = mParameters.adRewardedUnitId;
        // An empty unit id is reported to the listener, but execution goes on, and getInstance is
        // still called with that id.
        if (TextUtils.isEmpty(adUnitId) && listener != null) {
            listener.onLoadFailed(new AdsException(AdsException.CODE_ERROR_SERVER_CONFIG_UNIT_ID));
        }
        mRewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
    }

    @Override
    public void showRewardedAd(Activity activity) {
        // Does nothing when no ad is ready (none loaded, or dropped by onDestroy); no callback
        // tells the caller in that case.
        if (mRewardedAd != null && mRewardedAd.isReady()) {
            mRewardedAd.showAd();
        }
    }
}
