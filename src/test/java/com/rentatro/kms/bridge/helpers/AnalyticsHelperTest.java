/*
 * Calls the AnalyticsHelper and LoginHelper bridge methods with engine-style JSON and compares the
 * exact list of calls the "recorder" plugin received. start() clears that list after
 * AppRun.start(), so startup events never appear.
 */
package com.rentatro.kms.bridge.helpers;

import static org.junit.Assert.assertEquals;

import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.standin.AnalyticsStandIn;
import com.selvolin.rzmdfc.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelperTest {
    private AnalyticsStandIn analytics;

    @Before
    public void start() throws Exception {
        AppRun.start();
        analytics = (AnalyticsStandIn) AgentManger.getInstance().getAnalyticsPlugins().get("recorder");
        analytics.calls.clear();
    }

    @Test
    public void helpersReachTheAnalyticsPlugin() {
        // eventAttribute is itself a JSON string and reaches the plugin unchanged, while
        // user-property and purchase data arrive as maps such as {vip=2}.
        AnalyticsHelper.logEvent("{\"eventName\":\"level_up\",\"eventAttribute\":\"{\\\"level\\\":3}\"}");
        AnalyticsHelper.setUserProperties("{\"eventName\":\"user_set\",\"eventData\":\"{\\\"vip\\\":2}\"}");
        AnalyticsHelper.purchaseLogEvent("{\"eventName\":\"buy\",\"eventData\":{\"price\":0.99}}");
        AnalyticsHelper.setSharedProperties("{\"eventData\":\"{\\\"server\\\":\\\"s1\\\"}\"}");
        // setDynamicProperties aimed at "recorder" ends up on that plugin as
        // setSharedPropertiesWithJsonString.
        AnalyticsHelper.setDynamicProperties("{\"pluginName\":\"recorder\",\"eventData\":\"{\\\"hp\\\":9}\"}");
        LoginHelper.setUserId("{\"userId\":\"u42\"}");
        assertEquals(Arrays.asList(
                "logEventWithJsonString level_up {\"level\":3}",
                "setUserProperties user_set {vip=2}",
                "purchaseLogEvent buy {price=0.99}",
                "setSharedPropertiesWithJsonString {\"server\":\"s1\"}",
                "setSharedPropertiesWithJsonString {\"hp\":9}",
                "login u42"), analytics.calls);
    }

    @Test
    public void logEventDropsNamelessAndSendsPlainWithoutAttributes() {
        // A nameless event is dropped, one aimed at plugin "other" never reaches "recorder", and
        // an event without attributes goes through plain logEvent.
        AnalyticsHelper.logEvent("{\"eventAttribute\":\"{\\\"level\\\":3}\"}");
        AnalyticsHelper.logEvent("{\"eventName\":\"boss\",\"eventAttribute\":\"{\\\"level\\\":3}\",\"pluginName\":\"other\"}");
        AnalyticsHelper.logEvent("{\"eventName\":\"open\"}");
        // setUserId without a userId produces no login call.
        LoginHelper.setUserId("{}");
        assertEquals(Arrays.asList("logEvent open"), analytics.calls);
    }
}
