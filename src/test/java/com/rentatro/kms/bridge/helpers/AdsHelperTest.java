/*
 * Drives AdsHelper with the JSON strings the engine passes and checks two outputs: scripts sent
 * back through Cocos2dxJavascriptJavaBridge to the ads callbacks, and events logged by the
 * "recorder" analytics plugin. start() sets up MainActivity, lets startup work run for 200 ms, and
 * clears the scripts so each test sees only its own. report() feeds a raw state code through
 * AdsWrapper.onAdsResult, so tests can pick codes directly. Results arrive asynchronously, which
 * is why the tests wait with AppRun.until and idleFor.
 */
package com.rentatro.kms.bridge.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.belsalix.xsdk.AdsWrapper;
import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.standin.AnalyticsStandIn;
import com.selvolin.rzmdfc.AppRun;
import com.selvolin.rzmdfc.MainActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsHelperTest {
    /**
     * The controller is kept so that the reward-time test can stop and restart the activity.
     */
    private ActivityController<MainActivity> app;
    private AnalyticsStandIn analytics;

    @Before
    public void start() throws Exception {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.idleFor(200);
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        // The cast fails if the plugin registered under "recorder" is of another type.
        analytics = (AnalyticsStandIn) AgentManger.getInstance().getAnalyticsPlugins().get("recorder");
    }

    private static String script(String callback, int state, String msg) {
        // Builds the exact script text: one single-quoted JSON argument holding state, then msg.
        // The msg is inserted unescaped, so only plain text works here.
        return "kms.plugins.ads." + callback + "('{\"state\":" + state + ",\"msg\":\"" + msg + "\"}')";
    }

    /** The attributes of each analytics event of that name, in order. */
    private List<JSONObject> events(String name) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String call : analytics.calls) {
            // The trailing space in the prefix keeps names that merely begin with the requested
            // name from matching; the rest of the line is parsed as JSON.
            String prefix = "logEventWithJsonString " + name + " ";
            if (call.startsWith(prefix)) found.add(new JSONObject(call.substring(prefix.length())));
        }
        return found;
    }

    private static void report(int code) {
        AdsWrapper.onAdsResult(AgentManger.getInstance().getAdsPlugin(), code, "m");
    }

    @Test
    public void rewardVideoPreloadsAndShows() throws Exception {
        AdsHelper.preloadAds("{\"adsType\":2,\"adsId\":\"unit/reward1\"}");
        assertTrue(AppRun.until(() -> !AppRun.scripts("ads", "loadCallBack").isEmpty()));
        assertEquals(Arrays.asList(script("loadCallBack", 36, "")), AppRun.scripts("ads", "loadCallBack"));
        JSONObject preload = events("kms_preload_ad").get(0);
        assertEquals("unit/reward1", preload.getString("kms_ad_id"));
        // The instance id is the unit id with its slash removed, followed by 13 digits, for
        // example "unitreward1" plus 13 digits.
        assertTrue(preload.getString("kms_ad_instance_id").matches("unitreward1\\d{13}"));

        AdsHelper.showAds("{\"adsType\":2,\"adsId\":\"unit/reward1\"}");
        assertTrue(AppRun.until(() -> AppRun.scripts("ads", "showCallBack").size() == 2));
        assertEquals(Arrays.asList(script("showCallBack", 30, ""), script("showCallBack", 35, "")),
                AppRun.scripts("ads", "showCallBack"));
        assertEquals("rewardVideo", events("kms_show_ad").get(0).getString("kms_ad_type"));
        // A rewarded show also adds 1 to the total_ad_num user property.
        assertTrue(analytics.calls.contains("setUserProperties user_add {total_ad_num=1}"));
    }

    @Test
    public void bannerAndSplashAreShownNotPreloadedAndBannerShowsAtTopAndHides() throws Exception {
        AdsHelper.preloadAds("{\"adsType\":0}");
        AdsHelper.preloadAds("{\"adsType\":3,\"adsId\":\"splash1\"}");
        // Banner (type 0) and splash (type 3) preloads are answered at once with states 15 and 59
        // and a message; nothing is loaded.
        assertTrue(AppRun.until(() -> AppRun.scripts("ads", "loadCallBack").size() == 2));
        assertEquals(Arrays.asList(script("loadCallBack", 15, "Please show the banner directly"),
                script("loadCallBack", 59, "Please show the splash directly")), AppRun.scripts("ads", "loadCallBack"));

        // Position 0 places the banner top-centre, unlike the adapter's bottom-centre default.
        AdsHelper.showAds("{\"adsType\":0,\"adsId\":\"banner_main\",\"position\":0}");
        assertTrue(AppRun.until(() -> !AppRun.scripts("ads", "showCallBack").isEmpty()));
        assertEquals(Arrays.asList(script("showCallBack", 13, "")), AppRun.scripts("ads", "showCallBack"));
        ViewGroup content = app.get().findViewById(android.R.id.content);
        MaxAdView banner = null;
        // If several MaxAdViews are present, the loop keeps the last one.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof MaxAdView) banner = (MaxAdView) content.getChildAt(i);
        }
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        // An empty argument is enough to hide the shown banner.
        AdsHelper.hideAds("");
        AppRun.idleFor(100);
        assertEquals(null, banner.getParent());

        // a banner shown without an id is refused with 15 on the preload callback
        AdsHelper.showAds("{\"adsType\":0}");
        assertTrue(AppRun.until(() -> AppRun.scripts("ads", "loadCallBack").size() == 3));
        assertEquals(script("loadCallBack", 15, "bannerId is null"), AppRun.scripts("ads", "loadCallBack").get(2));
    }

    @Test
    public void adStatesGoToTheirCallbackByRange() throws Exception {
        // Of these ten codes, 13 and 55 go to showCallBack; 15, 24, 25, 33 and 59 go to
        // loadCallBack; 9, 40 and 60 go nowhere. The 2 + 5 routed codes account for the 7
        // analytics calls.
        for (int code : new int[]{13, 15, 24, 25, 33, 55, 59, 9, 40, 60}) report(code);
        AppRun.idleFor(100);
        assertEquals(Arrays.asList(script("showCallBack", 13, "m"), script("showCallBack", 55, "m")),
                AppRun.scripts("ads", "showCallBack"));
        // a reward load failure (33) reaches the engine as 37
        assertEquals(Arrays.asList(script("loadCallBack", 15, "m"), script("loadCallBack", 24, "m"),
                script("loadCallBack", 25, "m"), script("loadCallBack", 37, "m"), script("loadCallBack", 59, "m")),
                AppRun.scripts("ads", "loadCallBack"));
        // states outside the four ranges send no analytics event either
        assertEquals(7, analytics.calls.size());
    }

    /** Reward seconds: counted from 30 to 32, one clock per session, not while in the background. */
    @Test
    public void rewardSessionTimeIsSentOnClose() throws Exception {
        // The first 30-to-32 pair runs back to back and records total_ad_time=0. The second
        // session spans 2500 ms stopped and 1500 ms resumed; only the foreground part should
        // count, and the 1-to-3 second window allows for rounding.
        report(30);
        report(32);
        report(30);
        app.stop();
        AppRun.idleFor(2500);
        app.restart();
        AppRun.idleFor(1500);
        report(32);
        List<String> added = new ArrayList<>();
        for (String call : analytics.calls) if (call.startsWith("setUserProperties user_add")) added.add(call);
        assertEquals("setUserProperties user_add {total_ad_num=1}", added.get(0));
        assertEquals("setUserProperties user_add {total_ad_time=0}", added.get(1));
        // Entry 3 is read as the second session's time; non-digits are stripped to get the number
        // of seconds.
        int seconds = Integer.parseInt(added.get(3).replaceAll("\\D", ""));
        assertTrue("counted " + seconds, seconds >= 1 && seconds <= 3);
    }
}
