/*
 * Feeds action results into PluginWrapper.onActionResult with different caller types and checks
 * which component events, analytics entries and scripts follow. The interface the caller
 * implements picks the route, and the user-center flag and a pending replace order change where
 * IAP results go. The one-result helper keeps each assertion to the events caused by that call
 * alone.
 */
package com.rentatro.kms.component.module;

import static org.junit.Assert.*;

import com.belsalix.xsdk.*;
import com.belsalix.xsdk.standin.AnalyticsStandIn;
import com.rentatro.kms.component.pay.PayController;
import com.rentatro.kms.component.user.UserController;
import com.selvolin.rzmdfc.AppRun;
import com.selvolin.rzmdfc.MainActivity;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XsdkActionCallbackTest {
    /** The events of that name the component got for this one result. */
    private static List<HashMap<String, Object>> fired(String event, Object caller, int code, String msg) {
        // Counts the earlier events first and skips them, so only the events caused by this one
        // result are returned.
        int before = AppRun.events(event).size();
        PluginWrapper.onActionResult(caller, code, msg);
        return AppRun.events(event).stream().skip(before).map(e -> e.params.toHashMap()).toList();
    }

    private static InterfaceUser user(String name, String version) {
        // A user plugin that always reports itself logged in with user id id and token token, so
        // state 2 results can carry both.
        return new InterfaceUser() {
            public String getPluginName() { return name; }
            public String getSDKVersion() { return version; }
            public boolean isSupportFunction(String f) { return false; }
            public boolean isLoggedIn() { return true; }
            public String getUserId() { return "id"; }
            public String getAccessToken() { return "token"; }
            public void setUserInfo(Hashtable<String, String> info) { }
            public void logout() { }
        };
    }

    /**
     * Results reach the component once, also after the activity is recreated: user ones with the
     * identity on state 2 (HuaWei by SDK major version), 12 exits; verification ones with the token
     * on state 2; IAP ones except state 9, or while the user center is open the replace-order
     * result, logged once; share ones the share callback.
     */
    @Test
    public void resultsAreRoutedByCallerTypeOnce() throws Exception {
        AppRun.start();
        // The app is started a second time, and each assertion below still expects a single event
        // per result.
        MainActivity activity = AppRun.start();
        String event = "XSDK_HANDLE_USER_CALLBACK";
        assertEquals(List.of(Map.of("Ret", 2, "Message", "ok", "PluginName", "Line", "UserId", "id", "AccessToken", "token")),
                fired(event, user("Line", "1"), 2, "ok"));
        assertEquals(List.of(Map.of("Ret", 5, "Message", "no", "PluginName", "Line")), fired(event, user("Line", "1"), 5, "no"));
        // The SDK version is cut to its major number: V5.1.0 gives 5 and 2.6.3 gives 2.
        assertEquals("5", fired(event, user("HuaWei", "V5.1.0"), 2, "ok").get(0).get("SDKVersion"));
        assertEquals("2", fired(event, user("HuaWei", "2.6.3"), 2, "ok").get(0).get("SDKVersion"));
        InterfaceVerification verification = new InterfaceVerification() {
            public String getPluginName() { return "captcha"; }
            public String getVerificationToken() { return "v"; }
        };
        assertEquals(List.of(Map.of("Ret", 2, "Message", "ok", "PluginName", "captcha", "Token", "v")),
                fired("XSDK_HANDLE_VERIFICATION_CALLBACK", verification, 2, "ok"));
        // A failed verification carries only Ret and Message, without the plugin name that a
        // failed user result keeps.
        assertEquals(List.of(Map.of("Ret", 3, "Message", "no")), fired("XSDK_HANDLE_VERIFICATION_CALLBACK", verification, 3, "no"));
        Object iap = AgentManger.getInstance().getIAPPlugin("hkhf");
        assertEquals(List.of(Map.of("Ret", 0, "Message", "paid")), fired("XSDK_HANDLE_IAP_CALLBACK", iap, 0, "paid"));
        // State 9 produces no IAP event.
        assertEquals(List.of(), fired("XSDK_HANDLE_IAP_CALLBACK", iap, 9, "pending"));
        AnalyticsStandIn recorder = (AnalyticsStandIn) AgentManger.getInstance().getAnalyticsPlugins().get("recorder");
        UserController.instance().setShowInUser(true);
        PayController.instance().setReplaceOrderId("o9");
        // With the user center shown and a replace order id set, a success (0) and a failure (4)
        // both go to the replace-order events. Neither goes to XSDK_HANDLE_IAP_CALLBACK, whose
        // count stays at the one from state 0.
        assertEquals(1, fired("USER_NATIVE_REPLACE_ORDER_SUCCESS", iap, 0, "paid").size());
        assertEquals(1, fired("USER_NATIVE_REPLACE_ORDER_FAILED", iap, 4, "refused").size());
        UserController.instance().setShowInUser(false);
        assertEquals(1, AppRun.events("XSDK_HANDLE_IAP_CALLBACK").size());
        // Only one completion entry is logged, marked successful, and both results reach
        // replaceOrderCallBack.
        assertEquals(List.of("logEventWithJsonString kms_complete_replace_order {\"payment_order_id\":\"o9\",\"kms_is_success\":true}"),
                recorder.calls);
        assertTrue(AppRun.until(() -> AppRun.scripts("pay", "replaceOrderCallBack").size() == 2));

        InterfaceShare share = new InterfaceShare() { };
        // For state 0 the empty message is replaced by share success; other states pass their
        // message through.
        assertEquals(List.of(Map.of("ret", 0, "msg", "share success")), fired("SHARE_NATIVE_XSDK_CALLBACK", share, 0, ""));
        assertEquals(List.of(Map.of("ret", 7, "msg", "no")), fired("SHARE_NATIVE_XSDK_CALLBACK", share, 7, "no"));
        assertFalse(activity.isFinishing());
        // Code 12 on a user result is still sent as one event and then finishes the activity.
        assertEquals(1, fired(event, user("Line", "1"), 12, "exit").size());
        assertTrue(activity.isFinishing());
    }
}
