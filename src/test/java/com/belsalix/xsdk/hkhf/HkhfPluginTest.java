/*
 * Robolectric tests of the hkhf user, payment and ad adapters that AgentManger hands out after
 * start. results() collects each adapter's results from PluginWrapper's callbacks, filtered by
 * sender. assertSent compares chosen fields of GameServer's last request of a kind. banner() finds
 * the MaxAdView placed in the activity's content. Several tests change SDK state, such as the
 * authorization, the SDKWrapper singleton, Billing or the rewarded unit id. Where a test restores
 * that state, it does so in finally blocks so later tests start from the same state.
 */
package com.belsalix.xsdk.hkhf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.ILoginCallback;
import com.belsalix.xsdk.PluginWrapper;
import com.calvira.sdk.ads.CalviRaAdsAdapterParameters;
import com.calvira.sdk.ads.max.XJAdsMaxAdapter;
import com.calvira.sdk.callback.AuthCallBack;
import com.calvira.sdk.http.data.request.AuthorizationRequest;
import com.calvira.sdk.service.Billing;
import com.calvira.sdk.service.GameServer;
import com.calvira.sdk.service.SignIn;
import com.calvira.sdk.util.XJGame;
import com.selvolin.rzmdfc.AppRun;
import com.selvolin.rzmdfc.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The hkhf account, payment and ad plug-ins as AgentManger loads them at start.
 */
@RunWith(RobolectricTestRunner.class)
public class HkhfPluginTest {
    /**
     * Ignores both outcomes; used where a test only needs authorization to run again.
     */
    private static final AuthCallBack NO_AUTH = new AuthCallBack() {
        public void onAuthSuccess() {
        }

        public void onAuthFailed() {
        }
    };

    /** "code msg" of each result the plug-in reports to PluginWrapper's callbacks from now on. */
    private static List<String> results(Object plugin) {
        List<String> got = new ArrayList<>();
        PluginWrapper.addCallback((sender, code, msg) -> {
            // Results from other plug-ins are skipped, so the list holds only this plug-in's "code
            // msg" lines, in the order they were reported.
            if (sender == plugin) got.add(code + " " + msg);
        });
        return got;
    }

    private static Hashtable<String, String> table(String... pairs) {
        Hashtable<String, String> table = new Hashtable<>();
        // Arguments alternate key and value, so table("grade", "5") gives grade=5. An odd count
        // throws on the missing value.
        for (int i = 0; i < pairs.length; i += 2) table.put(pairs[i], pairs[i + 1]);
        return table;
    }

    /** Checks "key=value ..." against the game server's last request of the kind. */
    private static void assertSent(String kind, String expected) {
        Map<String, String> request = GameServer.lastRequest(kind);
        // Only keys named in expected are checked. Rebuilding "key=value" in the same order from
        // the request shows every wrong field at once. For example, "amount=99 amount_rmb=7"
        // checks just those two fields.
        assertEquals(expected, Arrays.stream(expected.split(" ")).map(f -> f.split("=")[0])
                .map(k -> k + "=" + request.get(k)).collect(Collectors.joining(" ")));
    }

    private static List<String> iapLog() {
        // Only messages under the IAP adapter's tag, in logging order.
        return ShadowLog.getLogsForTag("hkhf.IAPAdapter").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static FrameLayout.LayoutParams banner(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            // The first MaxAdView child's layout params, or null when no banner is attached.
            if (content.getChildAt(i) instanceof MaxAdView) return (FrameLayout.LayoutParams) content.getChildAt(i).getLayoutParams();
        }
        return null;
    }

    @Test
    public void userPluginLogsInSubmitsRoleLogsOutAndAsksToExit() throws Exception {
        AppRun.start();
        // The exit dialog below must use this second activity, not the first.
        MainActivity activity = AppRun.start(); // recreated in the same process
        UserAdapter user = (UserAdapter) AgentManger.getInstance().getUserPlugin("hkhf");
        List<String> got = results(user);

        user.login();
        // Login completes asynchronously. The single result must be code 2 with "login success".
        assertTrue(AppRun.until(() -> !got.isEmpty()));
        assertEquals(Arrays.asList("2 login success"), got);
        // Guest sign-in stores the guest id in these preferences, and the adapter answers it as
        // the user id.
        String guest = activity.getSharedPreferences("calvira_sign_in", 0).getString("guest_id", null);
        assertNotNull(guest);
        assertEquals(guest, user.getUserId());
        assertEquals(SignIn.currentToken(), user.getAccessToken());
        assertTrue(user.isLoggedIn());

        // grade, role_id and username are sent as gamers_grade, gamers_role_id and gamers_role,
        // together with the user id, the token, and pid and game_id 10086.
        user.setUserInfo(table("grade", "5", "role_id", "r1", "username", "Ann"));
        assertSent("role", "gamers_grade=5 gamers_role_id=r1 gamers_role=Ann user_no=" + guest
                + " token=" + user.getAccessToken() + " pid=10086 game_id=10086");
        // Without role_id, user_id serves as the role id. Missing fields take defaults: grade 1,
        // role "nickname", server 1 "server", game "game" and create_new_role false.
        user.setUserInfo(table("user_id", "u7"));
        assertSent("role", "gamers_role_id=u7 gamers_grade=1 gamers_role=nickname server_num=1"
                + " server_name=server game_name=game create_new_role=false");

        user.logout();
        assertFalse(user.isLoggedIn());
        // Logout also clears the SDK's current token.
        assertNull(SignIn.currentToken());

        // exit only asks, through a dialog on the current activity, whose message is "Exit the
        // game?".
        user.exit();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertSame(activity, ((ContextWrapper) exit.getContext()).getBaseContext());
        assertEquals("Exit the game?", shadowOf(exit).getMessage().toString());
    }

    @Test
    public void loginFailsWithoutAuthorizationAndIsCancelledOnAFinishingActivity() throws Exception {
        MainActivity activity = AppRun.start();
        UserAdapter user = (UserAdapter) AgentManger.getInstance().getUserPlugin("hkhf");
        List<String> got = results(user);
        // An empty authorization request makes the next login fail with code 5. The finally
        // authorizes again with pid 10086 and game name rzmdfc so later logins work.
        XJGame.authorization(activity, new AuthorizationRequest(), NO_AUTH);
        try {
            user.login();
            assertTrue(AppRun.until(() -> got.size() == 1));
            assertEquals("5 login fail", got.get(0));
        } finally {
            AuthorizationRequest request = new AuthorizationRequest();
            request.setPid("10086");
            request.setGameName("rzmdfc");
            XJGame.authorization(activity, request, NO_AUTH);
        }
        // Login on a finishing activity reports code 6 "login cancel" and leaves the user logged
        // out.
        activity.finish();
        user.login();
        assertTrue(AppRun.until(() -> got.size() == 2));
        assertEquals("6 login cancel", got.get(1));
        assertFalse(user.isLoggedIn());
    }

    @Test
    public void loginRightAfterARefusedAuthorizationAuthorizesAgainInsteadOfLoggingIn() throws Exception {
        MainActivity activity = AppRun.start();
        // Clearing the singleton forces a fresh SDKWrapper whose initSDK authorizes again. The
        // started instance is put back in finally.
        Field instance = SDKWrapper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        Object started = instance.get(null);
        instance.set(null, null);
        List<String> got = new ArrayList<>();
        ILoginCallback callback = new ILoginCallback() {
            public void onSuccessed(int code, String msg) {
                got.add(code + " " + msg);
            }

            public void onFailed(int code, String msg) {
                got.add(code + " " + msg);
            }
        };
        try {
            SDKWrapper sdk = SDKWrapper.getInstance();
            // The HFGameName value reaches the authorization request as game_name.
            assertTrue(sdk.initSDK(activity, table("HFGameName", "rzmdfc"), callback));
            sdk.userLogin(activity, callback);
            AppRun.idleFor(50);
            // No callback fires: a login right after that authorization is not carried out as a
            // login.
            assertEquals(new ArrayList<>(), got);
            assertEquals("rzmdfc", GameServer.lastRequest("authorization").get("game_name"));
        } finally {
            instance.set(null, started);
            AuthorizationRequest request = new AuthorizationRequest();
            request.setPid("10086");
            request.setGameName("rzmdfc");
            XJGame.authorization(activity, request, NO_AUTH);
        }
    }

    @Test
    public void payForProductSendsCentsAndDefaultsAndReportsEveryOutcome() throws Exception {
        AppRun.start();
        IAPAdapter iap = (IAPAdapter) AgentManger.getInstance().getIAPPlugin("hkhf");

        // usd 1.99 becomes 199 cents. Without cny, amount_rmb is 199f × 0.06, about 11.94. Missing
        // server, grade and extra fields take defaults.
        iap.payForProduct(table("resource_id", "gem_100", "order_no", "o1", "usd", "1.99"));
        assertSent("order", "resource_id=gem_100 company_order_no=o1 amount=199 product_name=gem_100 server_num=1"
                + " server_name=server grade=1 extra=0 amount_rmb=" + (199f * 0.06));
        // Billing is not paid, so the order ends in code 1, logged with "pay fail order " and the
        // order text.
        assertTrue(AppRun.until(() -> iapLog().stream().anyMatch(m -> m.startsWith("actionResult code=1 msg=pay fail order "))));

        // usd 0.999 gives 99, so cents are truncated, not rounded. A given cny is sent as it is.
        iap.payForProduct(table("resource_id", "r", "order_no", "o2", "usd", "0.999", "cny", "7"));
        assertSent("order", "amount=99 amount_rmb=7");
        // Without usd the amount is 1 cent. role_id and nickname are sent as gamers_role_id and
        // gamers_role.
        iap.payForProduct(table("resource_id", "r", "order_no", "o3", "role_id", "r9", "nickname", "Bo"));
        assertSent("order", "amount=1 gamers_role_id=r9 gamers_role=Bo");

        Map<String, String> order = GameServer.lastRequest("order");
        ShadowLog.clear();
        // A missing order_no, a missing resource_id or a null table each fail at once. No order is
        // sent, so the last request stays the same object, and each logs a plain "pay fail".
        iap.payForProduct(table("resource_id", "r", "usd", "1"));
        iap.payForProduct(table("order_no", "o4", "usd", "1"));
        iap.payForProduct(null);
        assertSame(order, GameServer.lastRequest("order"));
        assertEquals(Arrays.asList("actionResult code=1 msg=pay fail", "actionResult code=1 msg=pay fail",
                "actionResult code=1 msg=pay fail"), iapLog());

        // With billing marked paid, the order ends in code 0. The flag is reset in finally.
        Billing.setPaid(true);
        try {
            iap.payForProduct(table("resource_id", "r", "order_no", "o5"));
            assertTrue(AppRun.until(() -> iapLog().contains("actionResult code=0 msg=pay success")));
        } finally {
            Billing.setPaid(false);
        }
    }

    @Test
    public void adsRegisterTheDeveloperBannerShowAtPositionAndReportCodes() throws Exception {
        MainActivity activity = AppRun.start();
        AdsAdapter ads = (AdsAdapter) AgentManger.getInstance().getAdsPlugins().get("hkhf");
        List<String> got = results(ads);

        // Preloading type 2 registers the banner id. Position 1 places the banner at the top
        // centre. Width 320 comes out as 960 and the default height as 200, the same threefold
        // step that turns bannerHeight 50 into 150 in a later test.
        ads.preloadAds(2, new Hashtable<>());
        ads.showAds(2, table("bannerposition", "1", "bannerWidth", "320"));
        // Waits for result code 13 with an empty message before reading the layout.
        assertTrue(AppRun.until(() -> got.contains("13 ")));
        FrameLayout.LayoutParams banner = banner(activity);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, banner.gravity);
        assertEquals(960, banner.width);
        assertEquals(200, banner.height);
        ads.hideAds();
        AppRun.idleFor(50);
        // hideAds removes the banner from the content once the queue has run.
        assertNull(banner(activity));

        // Preloading type 7 reports 36. Showing it then reports 30, 35 and 36, giving the five
        // codes asserted below.
        ads.preloadAds(7, new Hashtable<>());
        assertTrue(AppRun.until(() -> got.size() == 2));
        ads.showAds(7);
        assertTrue(AppRun.until(() -> got.size() == 5));
        assertEquals(Arrays.asList("13 ", "36 ", "30 ", "35 ", "36 "), got);
    }

    @Test
    public void rewardedPreloadWithoutAUnitReaches37ToEveryCallbackAndRetries() throws Exception {
        AppRun.start();
        Field sdkAds = XJGame.class.getDeclaredField("adsAdapter");
        Field settings = XJAdsMaxAdapter.class.getDeclaredField("mParameters");
        sdkAds.setAccessible(true);
        settings.setAccessible(true);
        ((CalviRaAdsAdapterParameters) settings.get(sdkAds.get(null))).adRewardedUnitId = "";
        AdsAdapter ads = (AdsAdapter) AgentManger.getInstance().getAdsPlugins().get("hkhf");
        List<String> got = results(ads); // added after AdsBridge's and the component's callbacks

        ads.preloadAds(7, new Hashtable<>());
        shadowOf(Looper.getMainLooper()).idle();
        // After one idle, this list's first result is "37 null" and it holds two results.
        assertEquals("37 null", got.get(0));
        assertEquals(2, got.size());
        // Two more seconds on the clock run the retry, which adds one more result with code 37.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, got.size());
        assertTrue(got.get(2).startsWith("37 "));
    }

    @Test
    public void bannerNeedsAnIdAndTakesPositionAndSizeRules() throws Exception {
        MainActivity activity = AppRun.start();
        AdsAdapter ads = (AdsAdapter) AgentManger.getInstance().getAdsPlugins().get("hkhf");
        List<String> got = results(ads);

        // Without a preload there is no banner id: the result is 15 "no ad id" and no view is
        // added.
        ads.showAds(2, table("bannerposition", "0"));
        assertEquals(Arrays.asList("15 no ad id"), got);
        assertNull(banner(activity));

        ads.preloadAds(2, new Hashtable<>());
        // Position 3 places the banner at right centre with its width set to the display height,
        // and bannerHeight 50 comes out as 150.
        ads.showAds(2, table("bannerposition", "3", "bannerHeight", "50"));
        FrameLayout.LayoutParams banner = banner(activity);
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, banner.gravity);
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, banner.width);
        assertEquals(150, banner.height);
        // Showing again with position 0 lays the same banner out at bottom centre, with full
        // display width and the default height 200.
        ads.showAds(2, table("bannerposition", "0"));
        banner = banner(activity);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, banner.gravity);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, banner.width);
        assertEquals(200, banner.height);
        ads.hideAds();
        AppRun.idleFor(50);
        // After hiding, showAds with no parameters shows the banner again using the id kept from
        // the preload.
        ads.showAds(2);
        assertNotNull(banner(activity));
    }
}
