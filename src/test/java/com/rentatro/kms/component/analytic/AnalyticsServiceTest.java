package com.rentatro.kms.component.analytic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.InterfaceAnalytics;
import com.belsalix.xsdk.standin.AnalyticsStandIn;
import com.belsalix.xsdk.standin.CrashStandIn;
import com.rentatro.kms.component.auth.AuthController;
import com.rentatro.kms.component.pay.PayController;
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
public class AnalyticsServiceTest {
    private static HashMap<String, Object> map(Object... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    /**
     * logEvent reaches only the configured analytics SDKs, followed by individual_event; an event
     * without parameters is dropped and one whose JSON is bad goes alone.
     */
    @Test
    public void serviceEventsReachTheConfiguredSdksOnly() throws Exception {
        MainActivity activity = AppRun.start();
        Hashtable<String, InterfaceAnalytics> plugins = AgentManger.getInstance().getAnalyticsPlugins();
        AnalyticsStandIn other = new AnalyticsStandIn(activity);
        plugins.put("other", other);
        AnalyticsStandIn recorder = (AnalyticsStandIn) plugins.get("recorder");

        AnalyticsService.getInstance().logEvent("buy", map("n", 1));
        AnalyticsService.getInstance().logEvent("empty", map());
        AnalyticsService.getInstance().logEventWithJson("raw", "not json");
        assertEquals(List.of("logEventWithJsonString buy {\"n\":1}",
                "logEventWithJsonString individual_event {\"eventId\":\"buy\",\"eventParams\":{\"n\":1}}",
                "logEventWithJsonString raw not json"), recorder.calls);
        assertEquals(List.of(), other.calls);
    }

    /**
     * A login registers with the adjust SDKs only when is_register is "true", logs every SDK and the
     * crash reporter in; replace orders are logged when started and once when done.
     */
    @Test
    public void controllerLogsRegisterLoginAndReplaceOrders() throws Exception {
        MainActivity activity = AppRun.start();
        Hashtable<String, InterfaceAnalytics> plugins = AgentManger.getInstance().getAnalyticsPlugins();
        AnalyticsStandIn adjust = new AnalyticsStandIn(activity);
        plugins.put("adjust", adjust);
        AnalyticsStandIn recorder = (AnalyticsStandIn) plugins.get("recorder");

        AuthController.instance().onLoginSuccess(map("is_register", "true", "user_id", "u1"));
        AuthController.instance().onLoginSuccess(map("is_register", "1", "user_id", "u2"));
        assertEquals(List.of("logEvent register " + new Hashtable<>(Map.of("is_register", "true", "user_id", "u1")),
                "login u1", "login u2"), adjust.calls);
        assertEquals(List.of("login u1", "login u2"), recorder.calls);
        assertEquals(List.of("setUserIdentifier u1", "setUserIdentifier u2"),
                ((CrashStandIn) AgentManger.getInstance().getCrashPlugin()).calls);

        recorder.calls.clear();
        PayController.instance().replaceOrder("o1", "r1", "t1");
        AnalyticsController.instance().analyticsReplaceOrderCallback(false, "declined");
        AnalyticsController.instance().analyticsReplaceOrderCallback(true, "");
        assertEquals(2, recorder.calls.size());
        assertTrue(recorder.calls.get(0).startsWith("logEventWithJsonString kms_initiate_replace_order {\"payment_order_id\":\"o1\""));
        assertEquals("logEventWithJsonString kms_complete_replace_order "
                + "{\"payment_order_id\":\"o1\",\"kms_is_success\":false,\"kms_error_reason\":\"declined\"}", recorder.calls.get(1));
    }
}
