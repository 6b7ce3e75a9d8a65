/*
 * Drives XJAdsMaxAdapter under Robolectric. Each test builds an adapter through adapter(), which
 * configures one banner placement named "main" and a chosen rewarded unit id. The test then loads
 * and shows ads and drains the main looper so that posted callbacks run before anything is
 * asserted. recorder turns every listener call into a string, so a whole callback sequence is
 * compared as one list. onDestroy comes last in both tests, and after it banner refresh, banner
 * showing, rewarded showing and rewarded retries must all stop.
 */
package com.calvira.sdk.ads.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The AppLovin MAX adapter over the ad service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class XJAdsMaxAdapterTest {
    /** Records each listener call as its name and the item's unit id or the error's code. */
    private static OnCalviRaAdsListener recorder(List<String> calls) {
        // A dynamic proxy sends every listener method, whatever its name, to one handler. The
        // handler assumes the first argument is either an AdsException or an XJRewardItem; any
        // other type fails the cast.
        return (OnCalviRaAdsListener) Proxy.newProxyInstance(OnCalviRaAdsListener.class.getClassLoader(),
                new Class<?>[]{OnCalviRaAdsListener.class}, (proxy, method, args) -> {
                    // The error code is read from mErrorCode by reflection, so renaming that field
                    // breaks every expected string that carries a code.
                    Field code = AdsException.class.getDeclaredField("mErrorCode");
                    code.setAccessible(true);
                    Object detail = args[0] instanceof AdsException ? code.get(args[0]) : ((XJRewardItem) args[0]).unitId;
                    calls.add(method.getName() + " " + detail);
                    // Returning null only works while every listener method returns void.
                    return null;
                });
    }

    private static XJAdsMaxAdapter adapter(MainActivity activity, String rewardedUnitId) {
        CalviRaAdsAdapterParameters parameters = new CalviRaAdsAdapterParameters();
        parameters.adRewardedUnitId = rewardedUnitId;
        // Only the "main" placement is configured, which is why loading "side" later is refused
        // with a server-config error.
        CalviRaAdsAdapterParameters.AdParameter banner = new CalviRaAdsAdapterParameters.AdParameter();
        banner.placeName = "main";
        banner.adUnitId = "unit/banner";
        parameters.bannerAdParameter = Collections.singletonList(banner);
        XJAdsMaxAdapter adapter = new XJAdsMaxAdapter();
        // initialize receives the Application; the activity is passed separately to each later
        // load and show call.
        adapter.initialize(parameters, activity.getApplication());
        return adapter;
    }

    @Test
    public void rewardedAndBannerLoadShowAndHide() throws Exception {
        MainActivity activity = AppRun.start();
        XJAdsMaxAdapter adapter = adapter(activity, "unit/reward");
        List<String> rewarded = new ArrayList<>();
        List<String> rewards = new ArrayList<>();

        adapter.loadRewardedAd(activity, recorder(rewarded), item -> rewards.add(item.unitId));
        // Callbacks are posted to the main looper, so without idle() nothing would be recorded
        // yet.
        shadowOf(Looper.getMainLooper()).idle();
        adapter.showRewardedAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The fourth entry, a second onLoadSuc after the reward, shows that a fresh rewarded load
        // follows each show.
        assertEquals(Arrays.asList("onLoadSuc unit/reward", "onDisplaySuc unit/reward", "onAdReward unit/reward",
                "onLoadSuc unit/reward"), rewarded);
        assertEquals(Arrays.asList("unit/reward"), rewards);

        List<String> banner = new ArrayList<>();
        adapter.loadBannerAd(activity, "main", recorder(banner), null);
        adapter.loadBannerAd(activity, "side", recorder(banner), null);
        // Loading "main" records nothing at this point, while the unknown "side" placement fails
        // at once.
        assertEquals(Arrays.asList("onDisplayFailed " + AdsException.CODE_ERROR_SERVER_CONFIG), banner);
        XJAdPosition position = new XJAdPosition();
        position.width = 300;
        position.height = 50;
        adapter.showBannerAd(activity, "main", position);
        shadowOf(Looper.getMainLooper()).idle();
        // Showing the banner and idling adds onLoadSuc with no unit id, then onAdReward carrying
        // the banner unit id.
        assertEquals(Arrays.asList("onDisplayFailed " + AdsException.CODE_ERROR_SERVER_CONFIG, "onLoadSuc null",
                "onAdReward unit/banner"), banner);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is taken as the content view's last child, so it must be the most recently
        // added view there.
        MaxAdView view = (MaxAdView) content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // With no position fields beyond width and height, the banner sits bottom-centre and keeps
        // its 300 by 50 size in the layout params.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(300, params.width);
        assertEquals(50, params.height);
        assertTrue(view.isAutoRefreshing());

        adapter.hideBannerAd("main");
        assertNull(view.getParent());

        // After onDestroy, refresh stops, showBannerAd no longer attaches the view, and
        // showRewardedAd adds nothing, so the list stays at four entries.
        adapter.onDestroy();
        assertFalse(view.isAutoRefreshing());
        adapter.showBannerAd(activity, "main", position);
        assertNull(view.getParent());
        adapter.showRewardedAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, rewarded.size());
    }

    @Test
    public void failedRewardedLoadRetriesAfterTwoThenFourSecondsUntilDestroyed() throws Exception {
        MainActivity activity = AppRun.start();
        // An empty rewarded unit id first yields CODE_ERROR_SERVER_CONFIG_UNIT_ID, then a load
        // failure.
        XJAdsMaxAdapter adapter = adapter(activity, "");
        List<String> rewarded = new ArrayList<>();
        ShadowLooper main = shadowOf(Looper.getMainLooper());

        adapter.loadRewardedAd(activity, recorder(rewarded), null);
        main.idle();
        String failed = "onLoadFailed " + AdsException.CODE_ERROR_LOAD_AD_FAIL;
        assertEquals(Arrays.asList("onLoadFailed " + AdsException.CODE_ERROR_SERVER_CONFIG_UNIT_ID, failed), rewarded);
        // Retry timing: at 1999 ms there is no new entry; at 2000 ms there is a third. The next
        // retry comes 4000 ms after that (3999 + 1), which is 6000 ms after the first failure.
        main.idleFor(Duration.ofMillis(1999));
        assertEquals(2, rewarded.size());
        main.idleFor(Duration.ofMillis(1));
        assertEquals(3, rewarded.size());
        main.idleFor(Duration.ofMillis(3999));
        assertEquals(3, rewarded.size());
        main.idleFor(Duration.ofMillis(1));
        assertEquals(failed, rewarded.get(3));

        adapter.onDestroy();
        // Eight seconds is longer than the next backoff would need, yet no entry is added after
        // onDestroy.
        main.idleFor(Duration.ofSeconds(8));
        assertEquals(4, rewarded.size());
    }
}
