/*
 * Checks that starting MainActivity under Robolectric sets up everything the app uses: the eleven
 * bridge plugins in PluginManager, the hkhf adapters and the other plugins in AgentManger, an
 * authorization request to GameServer, the granted log line, and the React component with its
 * event module, bound to this activity. All checks run after AppRun.start, which has already idled
 * for 200 ms, so anything posted later than that is not seen.
 */
package com.selvolin.rzmdfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.hkhf.AdsAdapter;
import com.belsalix.xsdk.hkhf.IAPAdapter;
import com.belsalix.xsdk.hkhf.UserAdapter;
import com.calvira.sdk.service.GameServer;
import com.rentatro.kms.bridge.PluginManager;
import com.rentatro.kms.component.ComponentService;
import com.rentatro.kms.component.module.ComponentReactEventModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startActivitySetsUpBridgeSdkAndComponent() throws Exception {
        MainActivity activity = AppRun.start();

        // The whole key set is compared, so an extra or a missing plugin name fails the test,
        // while order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("ads", "analytics", "remote", "appManager", "tool", "push",
                "service", "auth", "pay", "xsdk", "userCenter")), PluginManager.Companion.getPlugins().keySet());
        AgentManger agents = AgentManger.getInstance();
        assertTrue(agents.getAdsPlugins().get("hkhf") instanceof AdsAdapter);
        assertTrue(agents.getIAPPlugin("hkhf") instanceof IAPAdapter);
        assertTrue(agents.getUserPlugin("hkhf") instanceof UserAdapter);
        assertNotNull(agents.getAnalyticsPlugins().get("recorder"));
        assertNotNull(agents.getCrashPlugin());
        assertNotNull(agents.getPushPlugin());
        assertNotNull(agents.getRemoteConfigPlugin());
        assertNotNull(agents.getServicePlugin());
        // GameServer keeps only the last request of each kind, so this reads the pid from the most
        // recent authorization the app sent.
        assertEquals("10086", GameServer.lastRequest("authorization").get("pid"));
        // GameServer.authorize succeeds only when both pid and game_name are non-empty, so this
        // line shows that the app took the success path.
        assertTrue(ShadowLog.getLogsForTag("XJGame").stream().anyMatch(l -> l.msg.equals("authorization granted")));
        assertNotNull(ComponentService.getInstance().getCurrentReactContext()
                .getNativeModule(ComponentReactEventModule.NAME));
        // The service must hold the very activity that was started, not another instance.
        assertEquals(activity, ComponentService.getInstance().getActivity());
    }
}
