/*
 * Checks how analytics calls reach the registered analytics plugins and the crash plugin. The
 * calls are plain events, events given as JSON text, login results from AuthController and the
 * start of a replace order from PayController. Another plugin is added under a new key after
 * start, and each plugin's calls list records what reached it.
 */
package com.rentatro.kms.component.analytic;

import static org.junit.Assert.*;

import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.standin.AnalyticsStandIn;
import com.belsalix.xsdk.standin.CrashStandIn;
import com.rentatro.kms.component.auth.AuthController;
import com.rentatro.kms.component.pay.PayController;
import com.selvolin.rzmdfc.AppRun;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsServiceTest {
    /**
     * Service events reach only the configured SDKs, with individual_event for good JSON; a login
     * registers with adjust only for is_register "true" and logs every SDK and the crash reporter
     * in; a replace order is logged when started (when done: XsdkActionCallbackTest).
     */
    @Test
    public void eventsReachTheirSdks() throws Exception {
        AppRun.start();
        AnalyticsStandIn adjust = new AnalyticsStandIn(null);
        // This plugin is added after start and is not among the configured SDKs for plain events,
        // so its list must stay empty until the login results.
        AgentManger.getInstance().getAnalyticsPlugins().put("adjust", adjust);
        AnalyticsStandIn recorder = (AnalyticsStandIn) AgentManger.getInstance().getAnalyticsPlugins().get("recorder");
        AnalyticsService.getInstance().logEvent("buy", new HashMap<>(Map.of("n", 1)));
        // An empty parameter map produces no call at all. Text that is not JSON is passed on raw,
        // without the individual_event copy.
        AnalyticsService.getInstance().logEvent("empty", new HashMap<>());
        AnalyticsService.getInstance().logEventWithJson("raw", "not json");
        assertEquals(List.of("logEventWithJsonString buy {\"n\":1}",
                "logEventWithJsonString individual_event {\"eventId\":\"buy\",\"eventParams\":{\"n\":1}}",
                "logEventWithJsonString raw not json"), recorder.calls);
        assertEquals(List.of(), adjust.calls);

        recorder.calls.clear();
        AuthController.instance().onLoginSuccess(new HashMap<>(Map.of("is_register", "true", "user_id", "u1")));
        // is_register must be exactly the text true; the second login, with 1, only logs in.
        AuthController.instance().onLoginSuccess(new HashMap<>(Map.of("is_register", "1", "user_id", "u2")));
        assertEquals(List.of("logEvent register " + new Hashtable<>(Map.of("is_register", "true", "user_id", "u1")),
                "login u1", "login u2"), adjust.calls);
        assertEquals(List.of("login u1", "login u2"), recorder.calls);
        assertEquals(List.of("setUserIdentifier u1", "setUserIdentifier u2"),
                ((CrashStandIn) AgentManger.getInstance().getCrashPlugin()).calls);

        PayController.instance().replaceOrder("o1", "r1", "t1");
        // Index 2 follows the two login entries, so the replace order is the first call after
        // them.
        assertTrue(recorder.calls.get(2).startsWith("logEventWithJsonString kms_initiate_replace_order {\"payment_order_id\":\"o1\""));
    }
}
