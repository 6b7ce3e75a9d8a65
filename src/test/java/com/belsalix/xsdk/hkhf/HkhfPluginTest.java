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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.PluginWrapper;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Jobs 16-18: the hkhf account, payment and ad plug-ins as AgentManger loads them at start.
 */
@RunWith(RobolectricTestRunner.class)
public class HkhfPluginTest {
    private static final AuthCallBack NO_AUTH = new AuthCallBack() {
        public void onAuthSuccess() {
        }

        public void onAuthFailed() {
        }
    };

    /** "code msg" of every result the given plug-in reports to PluginWrapper's callbacks from now on. */
    private static List<String> results(Object plugin) {
        List<String> got = new ArrayList<>();
        PluginWrapper.addCallback((sender, code, msg) -> {
            if (sender == plugin) got.add(code + " " + msg);
        });
        return got;
    }

    private static Hashtable<String, String> table(String... pairs) {
        Hashtable<String, String> table = new Hashtable<>();
        for (int i = 0; i < pairs.length; i += 2) table.put(pairs[i], pairs[i + 1]);
        return table;
    }

    private static List<String> iapLog() {
        return ShadowLog.getLogsForTag("hkhf.IAPAdapter").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static FrameLayout.LayoutParams bannerIn(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof MaxAdView) return (FrameLayout.LayoutParams) child.getLayoutParams();
        }
        return null;
    }

    @Test
    public void userPluginLogsInSubmitsRoleAndLogsOut() throws Exception {
        MainActivity activity = AppRun.start();
        UserAdapter user = (UserAdapter) AgentManger.getInstance().getUserPlugin("hkhf");
        List<String> got = results(user);

        user.login();
        assertTrue(AppRun.until(() -> !got.isEmpty()));
        assertEquals(Arrays.asList("2 login success"), got);
        String guest = activity.getSharedPreferences("calvira_sign_in", 0).getString("guest_id", null);
        assertNotNull(guest);
        assertEquals(guest, user.getUserId());
        assertEquals(SignIn.currentToken(), user.getAccessToken());
        assertTrue(user.isLoggedIn());

        user.setUserInfo(table("grade", "5", "role_id", "r1", "username", "Ann"));
        Map<String, String> role = GameServer.lastRequest("role");
        assertEquals("5", role.get("gamers_grade"));
        assertEquals("r1", role.get("gamers_role_id"));
        assertEquals("Ann", role.get("gamers_role"));
        assertEquals(guest, role.get("user_no"));
        assertEquals(user.getAccessToken(), role.get("token"));
        assertEquals("10086", role.get("pid"));
        assertEquals("r1", SDKWrapper.getInstance().getRoleId());

        user.logout();
        assertFalse(user.isLoggedIn());
        assertNull(SignIn.currentToken());

        user.exit();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals("Exit the game?", shadowOf(exit).getMessage().toString());
    }

    @Test
    public void loginFailsWithoutAuthorizationAndIsCancelledOnAFinishingActivity() throws Exception {
        MainActivity activity = AppRun.start();
        UserAdapter user = (UserAdapter) AgentManger.getInstance().getUserPlugin("hkhf");
        List<String> got = results(user);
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
        activity.finish();
        user.login();
        assertTrue(AppRun.until(() -> got.size() == 2));
        assertEquals("6 login cancel", got.get(1));
        assertFalse(user.isLoggedIn());
    }

    @Test
    public void payForProductSendsTheAmountInCentsAndLogsTheUnpaidResult() throws Exception {
        AppRun.start();
        IAPAdapter iap = (IAPAdapter) AgentManger.getInstance().getIAPPlugin("hkhf");

        iap.payForProduct(table("resource_id", "gem_100", "order_no", "o1", "usd", "1.99"));
        Map<String, String> order = GameServer.lastRequest("order");
        assertEquals("gem_100", order.get("resource_id"));
        assertEquals("o1", order.get("company_order_no"));
        assertEquals("199", order.get("amount"));
        assertEquals("gem_100", order.get("product_name"));
        assertEquals("1", order.get("server_num"));
        assertEquals("server", order.get("server_name"));
        assertEquals("1", order.get("grade"));
        assertEquals("0", order.get("extra"));
        assertEquals(String.valueOf(199f * 0.06), order.get("amount_rmb"));
        assertTrue(AppRun.until(() -> iapLog().stream().anyMatch(m -> m.startsWith("actionResult code=1 msg=pay fail order "))));
    }

    @Test
    public void payAmountRulesMissingKeysAndPaidOrder() throws Exception {
        AppRun.start();
        IAPAdapter iap = (IAPAdapter) AgentManger.getInstance().getIAPPlugin("hkhf");

        iap.payForProduct(table("resource_id", "r", "order_no", "o2", "usd", "0.999", "cny", "7"));
        assertEquals("99", GameServer.lastRequest("order").get("amount"));
        assertEquals("7", GameServer.lastRequest("order").get("amount_rmb"));
        iap.payForProduct(table("resource_id", "r", "order_no", "o3", "role_id", "r9", "nickname", "Bo"));
        Map<String, String> order = GameServer.lastRequest("order");
        assertEquals("1", order.get("amount"));
        assertEquals("r9", order.get("gamers_role_id"));
        assertEquals("Bo", order.get("gamers_role"));

        ShadowLog.clear();
        iap.payForProduct(table("resource_id", "r", "usd", "1"));
        iap.payForProduct(table("order_no", "o4", "usd", "1"));
        iap.payForProduct(null);
        assertSame(order, GameServer.lastRequest("order"));
        assertEquals(Arrays.asList("actionResult code=1 msg=pay fail", "actionResult code=1 msg=pay fail",
                "actionResult code=1 msg=pay fail"), iapLog());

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

        ads.preloadAds(2, new Hashtable<>());
        ads.showAds(2, table("bannerposition", "1", "bannerWidth", "320"));
        assertTrue(AppRun.until(() -> got.contains("13 ")));
        FrameLayout.LayoutParams banner = bannerIn(activity);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, banner.gravity);
        assertEquals(960, banner.width);
        assertEquals(200, banner.height);
        ads.hideAds();
        AppRun.idleFor(50);
        assertNull(bannerIn(activity));

        ads.preloadAds(7, new Hashtable<>());
        assertTrue(AppRun.until(() -> got.size() == 2));
        ads.showAds(7);
        assertTrue(AppRun.until(() -> got.size() == 5));
        assertEquals(Arrays.asList("13 ", "36 ", "30 ", "35 ", "36 "), got);
    }

    @Test
    public void bannerNeedsAnIdAndTakesPositionAndSizeRules() throws Exception {
        MainActivity activity = AppRun.start();
        AdsAdapter ads = (AdsAdapter) AgentManger.getInstance().getAdsPlugins().get("hkhf");
        List<String> got = results(ads);
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;

        ads.showAds(2, table("bannerposition", "0"));
        assertEquals(Arrays.asList("15 no ad id"), got);
        assertNull(bannerIn(activity));

        ads.preloadAds(2, new Hashtable<>());
        ads.showAds(2, table("bannerposition", "3", "bannerHeight", "50"));
        FrameLayout.LayoutParams banner = bannerIn(activity);
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, banner.gravity);
        assertEquals(h, banner.width);
        assertEquals(150, banner.height);
        ads.showAds(2, table("bannerposition", "0"));
        banner = bannerIn(activity);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, banner.gravity);
        assertEquals(w, banner.width);
        assertEquals(200, banner.height);
    }
}
