/*
 * Connects the plugin's ad interface to XJGame. Preloading registers reward-video or banner ads
 * with XJGame, showing asks XJGame to display them, and hiding walks every banner id registered so
 * far. Two listeners turn XJGame's load, display and reward callbacks into numeric codes, which
 * actionResult hands to AdsWrapper. Banner ids come from the developer table read in the
 * constructor, and only registerAds copies them into defaultBannerId and bannerIds. For that
 * reason preloadAds(2, ...) has to run before a banner show can fall back to a default id, and
 * before hideAds has anything to hide. Ad type 7 selects reward video, 2 selects banner, and other
 * types are ignored.
 */
package com.belsalix.xsdk.hkhf;

import android.app.Activity;
import android.content.Context;

import com.belsalix.xsdk.AdsWrapper;
import com.belsalix.xsdk.InterfaceAds;
import com.belsalix.xsdk.PluginWrapper;
import com.calvira.sdk.ads.AdsException;
import com.calvira.sdk.ads.OnCalviRaAdsListener;
import com.calvira.sdk.ads.XJAdGravity;
import com.calvira.sdk.ads.XJAdPosition;
import com.calvira.sdk.ads.XJAdType;
import com.calvira.sdk.ads.XJRewardItem;
import com.calvira.sdk.util.XJGame;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;

public class AdsAdapter implements InterfaceAds {

    /**
     * Set by every construction, so getInstance returns the most recently built adapter.
     */
    static AdsAdapter mInstance;
    Activity mActivity;

    /**
     * Stays empty until registerAds runs. It then holds HFBannerId, or HFBannerId2 when HFBannerId
     * is absent.
     */
    String defaultBannerId = "";

    Hashtable<String, String> devInfo = new Hashtable<>();
    /**
     * Ids in registration order; hideAds posts one hide per entry.
     */
    ArrayList<String> bannerIds = new ArrayList<>();

    /**
     * Reward-video results map to 36 and 37 for load success and failure, 30 and 33 for display
     * success and failure, and 35 for an earned reward. Only a load failure carries the exception
     * message.
     */
    OnCalviRaAdsListener mRewardOnCalviRaAdsListener = new OnCalviRaAdsListener() {
        @Override
        public void onLoadSuc(XJRewardItem xjRewardItem) {
            actionResult(36, "");
        }

        @Override
        public void onLoadFailed(AdsException e) {
            actionResult(37, e.getMessage());
        }

        @Override
        public void onDisplaySuc(XJRewardItem xjRewardItem) {
            actionResult(30, "");
        }

        @Override
        public void onDisplayFailed(AdsException e) {
            actionResult(33, "");
        }

        @Override
        public void onAdReward(XJRewardItem xjRewardItem) {
            actionResult(35, "");
        }
    };

    /**
     * Both banner ids share this listener, so codes 13, 15, 10 and 12 do not say which banner the
     * event came from. A reward event on a banner reports nothing.
     */
    OnCalviRaAdsListener mBannerOnCalviRaAdsListener = new OnCalviRaAdsListener() {

        @Override
        public void onLoadSuc(XJRewardItem xjRewardItem) {
            actionResult(13, "");
        }

        @Override
        public void onLoadFailed(AdsException e) {
            actionResult(15, e.getMessage());
        }

        @Override
        public void onDisplaySuc(XJRewardItem xjRewardItem) {
            actionResult(10, "");
        }

        @Override
        public void onDisplayFailed(AdsException e) {
            actionResult(12, "");
        }

        @Override
        public void onAdReward(XJRewardItem xjRewardItem) {

        }
    };

    public AdsAdapter(Context context) {
        // The context must be an Activity, because it is later used for runOnUiThread and display
        // metrics. Any other Context fails this cast with ClassCastException.
        mActivity = (Activity) context;
        mInstance = this;
        configDeveloperInfo(PluginWrapper.getDeveloperInfo());

    }

    static AdsAdapter getInstance() {
        return mInstance;
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        this.devInfo = cpInfo;
    }

    @Override
    public String getSDKVersion() {
        return SDKWrapper.getInstance().getSdkVersion();
    }

    @Override
    public String getPluginVersion() {
        return SDKWrapper.getInstance().getPluginVersion();
    }

    @Override
    public String getPluginName() {
        return SDKWrapper.getInstance().getPluginName();
    }

    /**
     * Calling this again appends the same ids to bannerIds, so hideAds then hides each banner once
     * per registration.
     */
    public void registerAds() {
        if (devInfo.containsKey("HFBannerId")) {
            XJGame.registerAds(mActivity, XJAdType.AD_TYPE_BANNER, devInfo.get("HFBannerId"), mBannerOnCalviRaAdsListener);
            defaultBannerId = devInfo.get("HFBannerId");
            bannerIds.add(devInfo.get("HFBannerId"));
        }

        if (devInfo.containsKey("HFBannerId2")) {
            XJGame.registerAds(mActivity, XJAdType.AD_TYPE_BANNER, devInfo.get("HFBannerId2"), mBannerOnCalviRaAdsListener);
            if (defaultBannerId.isEmpty()) {
                defaultBannerId = devInfo.get("HFBannerId2");
            }

            bannerIds.add(devInfo.get("HFBannerId2"));
        }
    }

    @Override
    public boolean isSupportFunction(String functionName) {
        // getMethods includes inherited and interface methods, and only the name is compared. Any
        // overload, or a name such as toString, therefore counts as supported.
        Method[] methods = AdsAdapter.class.getMethods();
        for (Method m : methods) {
            if (m.getName().equals(functionName))
                return true;
        }
        return false;
    }

    @Override
    public void setDebugMode(boolean debug) {

    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public void setId(String id) {

    }

    /**
     * Without cpInfo a banner gets the registered default id, bottom gravity, the full screen
     * width and height 200.
     */
    @Override
    public void showAds(int adsType) {
        if (adsType == 7) {
            // Shown with an empty id and no position, the same empty id preloadAds registers the
            // reward listener under.
            XJGame.showAds(mActivity, XJAdType.AD_TYPE_REWARD_VIDEO, "", null);
        } else if (adsType == 2) {
            XJAdPosition xjAdPosition = new XJAdPosition();
            xjAdPosition.gravity = XJAdGravity.AD_BANNER_GRAVITY_BOTTOM;
            xjAdPosition.height = 200;
            xjAdPosition.width = mActivity.getResources().getDisplayMetrics().widthPixels;
            XJGame.showAds(mActivity, XJAdType.AD_TYPE_BANNER, defaultBannerId, xjAdPosition);
        }
    }

    @Override
    public void showAds(int adsType, Hashtable<String, String> cpInfo) {
        if (adsType == 7) {
            XJGame.showAds(mActivity, XJAdType.AD_TYPE_REWARD_VIDEO, "", null);
        } else if (adsType == 2) {
            // With no bannerId and no registered default, this reports banner load-failure code 15
            // before any position work.
            if(!cpInfo.containsKey("bannerId") && defaultBannerId.isEmpty()){
                actionResult(15, "no ad id");
                return;
            }
            XJAdPosition xjAdPosition = new XJAdPosition();
            // bannerposition must be present and numeric. String.valueOf turns a missing value
            // into the text null, which parseInt rejects with NumberFormatException.
            int bannerPosition = Integer.parseInt(String.valueOf(cpInfo.get("bannerposition")));
            if (bannerPosition == 0) {
                xjAdPosition.gravity = XJAdGravity.AD_BANNER_GRAVITY_BOTTOM;
            } else if (bannerPosition == 1) {
                xjAdPosition.gravity = XJAdGravity.AD_BANNER_GRAVITY_TOP;
            } else if (bannerPosition == 2) {
                xjAdPosition.gravity = XJAdGravity.AD_BANNER_GRAVITY_LEFT;
            } else if (bannerPosition == 3) {
                xjAdPosition.gravity = XJAdGravity.AD_BANNER_GRAVITY_RIGHT;
            }

            if (cpInfo.containsKey("bannerWidth")) {
                // Caller sizes are multiplied by 3. For example, bannerWidth 320 gives 960, and
                // bannerHeight 50 at the next step gives 150.
                xjAdPosition.width = Integer.parseInt(String.valueOf(cpInfo.get("bannerWidth"))) * 3;
            } else if (bannerPosition == 0 || bannerPosition == 1) {
                xjAdPosition.width = mActivity.getResources().getDisplayMetrics().widthPixels;
            } else {
                // Left and right banners without a width take the screen height in pixels instead.
                xjAdPosition.width = mActivity.getResources().getDisplayMetrics().heightPixels;
            }

            if (cpInfo.containsKey("bannerHeight")) {
                xjAdPosition.height = Integer.parseInt(String.valueOf(cpInfo.get("bannerHeight"))) * 3;
            }else
                xjAdPosition.height = 200;


            // fall back to the registered default banner when no id is given
            String bannerId = cpInfo.containsKey("bannerId") ? cpInfo.get("bannerId") : defaultBannerId;
            XJGame.showAds(mActivity, XJAdType.AD_TYPE_BANNER, bannerId, xjAdPosition);
        }
    }

    @Override
    public void hideAds() {
        // Each id gets its own Runnable posted to the UI thread, so this returns before any banner
        // is actually hidden.
        for (String id : bannerIds) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    XJGame.hideAds(XJAdType.AD_TYPE_BANNER, id);
                }
            });
        }
    }

    @Override
    public void hideAds(String adsId) {
        hideAds();
    }

    @Override
    public void destroyAds() {
        // Destroying only hides the banners. Nothing is unregistered, and bannerIds keeps its ids.
        hideAds();
    }

    @Override
    public void doPreloadAds(int adsType, Hashtable<String, Object> paramInfo) {
        Hashtable<String, String> info = new Hashtable<>();
        // Every value is cast to String, so a non-String value throws ClassCastException before
        // any ad call.
        for (String key : paramInfo.keySet()) {
            info.put(key, (String) paramInfo.get(key));
        }
        preloadAds(adsType, info);
    }

    @Override
    public void preloadAds(int adsType, Hashtable<String, String> paramInfo) {
        if (adsType == 7) {
            // The reward listener is attached only here, so reward-video results reach
            // actionResult only after this call.
            XJGame.registerAds(mActivity, XJAdType.AD_TYPE_REWARD_VIDEO, "", mRewardOnCalviRaAdsListener);
        } else if (adsType == 2) {
            registerAds();
        }
    }

    @Override
    public void doShowAds(int adsType, Hashtable<String, Object> paramInfo) {
        Hashtable<String, String> info = new Hashtable<>();
        for (String key : paramInfo.keySet()) {
            info.put(key, (String) paramInfo.get(key));
        }
        showAds(adsType, info);
    }

    @Override
    public void doHideAds(int adsType, Hashtable<String, Object> paramInfo) {
        hideAds();
    }

    @Override
    public void doDestroyAds(int adsType, Hashtable<String, Object> paramInfo) {
        destroyAds();
    }

    public void actionResult(int code, String msg) {
        // Every listener code and the missing-id error end here, handed to AdsWrapper with this
        // adapter as the source.
        AdsWrapper.onAdsResult(this, code, msg);

    }
}
