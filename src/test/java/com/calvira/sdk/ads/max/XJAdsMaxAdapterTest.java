package com.calvira.sdk.ads.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.calvira.sdk.ads.AdsException;
import com.calvira.sdk.ads.CalviRaAdsAdapterParameters;
import com.calvira.sdk.ads.OnCalviRaAdsListener;
import com.calvira.sdk.ads.XJAdPosition;
import com.calvira.sdk.ads.XJRewardItem;
import com.selvolin.rzmdfc.AppRun;
import com.selvolin.rzmdfc.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Job 21: the AppLovin MAX adapter over the ad service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class XJAdsMaxAdapterTest {
    /** Records each listener call as "name detail". */
    private static class Recorder implements OnCalviRaAdsListener {
        final List<String> calls = new ArrayList<>();

        public void onLoadSuc(XJRewardItem item) {
            calls.add("loaded " + item.unitId);
        }

        public void onLoadFailed(AdsException e) {
            calls.add("load failed " + code(e));
        }

        public void onDisplaySuc(XJRewardItem item) {
            calls.add("displayed " + item.unitId);
        }

        public void onDisplayFailed(AdsException e) {
            calls.add("display failed " + code(e));
        }

        public void onAdReward(XJRewardItem item) {
            calls.add("reward " + item.type);
        }
    }

    private static int code(AdsException e) {
        try {
            Field field = AdsException.class.getDeclaredField("mErrorCode");
            field.setAccessible(true);
            return field.getInt(e);
        } catch (ReflectiveOperationException x) {
            throw new AssertionError(x);
        }
    }

    private static XJAdsMaxAdapter adapter(MainActivity activity, String rewardedUnitId) {
        CalviRaAdsAdapterParameters parameters = new CalviRaAdsAdapterParameters();
        parameters.adRewardedUnitId = rewardedUnitId;
        CalviRaAdsAdapterParameters.AdParameter banner = new CalviRaAdsAdapterParameters.AdParameter();
        banner.placeName = "main";
        banner.adUnitId = "unit/banner";
        parameters.bannerAdParameter = Collections.singletonList(banner);
        XJAdsMaxAdapter adapter = new XJAdsMaxAdapter();
        adapter.initialize(parameters, activity.getApplication());
        return adapter;
    }

    @Test
    public void rewardedAndBannerLoadShowAndHide() throws Exception {
        MainActivity activity = AppRun.start();
        XJAdsMaxAdapter adapter = adapter(activity, "unit/reward");
        Recorder rewarded = new Recorder();
        List<String> rewards = new ArrayList<>();

        adapter.loadRewardedAd(activity, rewarded, item -> rewards.add(item.unitId));
        shadowOf(Looper.getMainLooper()).idle();
        adapter.showRewardedAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded unit/reward", "displayed unit/reward", "reward AD_TYPE_REWARD_VIDEO",
                "loaded unit/reward"), rewarded.calls);
        assertEquals(Arrays.asList("unit/reward"), rewards);

        Recorder banner = new Recorder();
        adapter.loadBannerAd(activity, "main", banner, null);
        adapter.loadBannerAd(activity, "side", banner, null);
        assertEquals(Arrays.asList("display failed " + AdsException.CODE_ERROR_SERVER_CONFIG), banner.calls);
        XJAdPosition position = new XJAdPosition();
        position.width = 300;
        position.height = 50;
        adapter.showBannerAd(activity, "main", position);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("display failed " + AdsException.CODE_ERROR_SERVER_CONFIG, "loaded null",
                "reward AD_TYPE_BANNER"), banner.calls);
        ViewGroup content = activity.findViewById(android.R.id.content);
        MaxAdView view = (MaxAdView) content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(300, params.width);
        assertEquals(50, params.height);
        assertTrue(view.isAutoRefreshing());

        adapter.hideBannerAd("main");
        assertNull(view.getParent());
        adapter.showBannerAd(activity, "main", position);
        assertSame(content, view.getParent());
        adapter.hideBannerAd("main");

        adapter.onDestroy();
        assertFalse(view.isAutoRefreshing());
        adapter.showBannerAd(activity, "main", position);
        assertNull(view.getParent());
        adapter.showRewardedAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, rewarded.calls.size());
    }

    @Test
    public void failedRewardedLoadRetriesAfterTwoThenFourSeconds() throws Exception {
        MainActivity activity = AppRun.start();
        XJAdsMaxAdapter adapter = adapter(activity, "");
        Recorder rewarded = new Recorder();
        ShadowLooper main = shadowOf(Looper.getMainLooper());

        adapter.loadRewardedAd(activity, rewarded, null);
        main.idle();
        String failed = "load failed " + AdsException.CODE_ERROR_LOAD_AD_FAIL;
        assertEquals(Arrays.asList("load failed " + AdsException.CODE_ERROR_SERVER_CONFIG_UNIT_ID, failed), rewarded.calls);
        main.idleFor(Duration.ofMillis(1999));
        assertEquals(2, rewarded.calls.size());
        main.idleFor(Duration.ofMillis(1));
        assertEquals(3, rewarded.calls.size());
        main.idleFor(Duration.ofMillis(3999));
        assertEquals(3, rewarded.calls.size());
        main.idleFor(Duration.ofMillis(1));
        assertEquals(failed, rewarded.calls.get(3));

        adapter.onDestroy();
        main.idleFor(Duration.ofSeconds(8));
        assertEquals(4, rewarded.calls.size());
    }
}
