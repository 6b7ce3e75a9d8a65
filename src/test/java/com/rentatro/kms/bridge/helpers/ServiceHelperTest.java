/*
 * Checks customer-service and user-center bridging. ServiceHelper and ComponentService.openService
 * reach the service plugin when one is registered and fall back to a web-scene URL when it is not.
 * UserCenterHelper calls become React events, and UserController and ComponentCallback results
 * become userCenter scripts sent to the engine.
 */
package com.rentatro.kms.bridge.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.standin.ServiceStandIn;
import com.rentatro.kms.component.ComponentService;
import com.rentatro.kms.component.user.UserController;
import com.selvolin.rzmdfc.AppRun;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServiceHelperTest {
    @Before
    public void start() throws Exception {
        AppRun.start();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
    }

    @Test
    public void serviceHelpersReachTheServicePlugin() {
        ServiceStandIn service = (ServiceStandIn) AgentManger.getInstance().getServicePlugin();
        // An empty argument gives a bare "start", while the component's call with a channel passes
        // it as a map.
        ServiceHelper.openService("");
        ServiceHelper.setUserInfo("{\"data\":\"{\\\"uid\\\":7}\"}");
        ComponentService.getInstance().openService("{\"channel\":\"google\"}");
        assertEquals(Arrays.asList("start", "setUserInfo {uid=7}", "start {channel=google}"), service.calls);
    }

    @Test
    public void openServiceWithoutPluginOpensTheWebScene() throws Exception {
        // Setting the servicePlugin field to null by reflection makes openService take the
        // web-scene path; renaming that field breaks this test.
        Field plugin = AgentManger.class.getDeclaredField("servicePlugin");
        plugin.setAccessible(true);
        plugin.set(AgentManger.getInstance(), null);
        ComponentService.getInstance().openService("{\"channel\":\"google\",\"userId\":\"u1\",\"userName\":\"ann\"}");
        // The URL query is built from channel, userId, userName (sent as nickname) and the app's
        // appId.
        assertEquals("http://127.0.0.1:18080/service.html?&channel=google&userId=u1&nickname=ann&appId=rzmdfc",
                AppRun.events("AUTH_NATIVE_WEB_SCENE").get(0).params.toHashMap().get("Url"));
    }

    @Test
    public void userCenterHelpersAndResults() throws Exception {
        UserCenterHelper.openUserCenter("{}");
        // These events are posted asynchronously, hence the wait until exactly one has arrived.
        assertTrue(AppRun.until(() -> AppRun.events("USER_NATIVE_OPEN_USER_CENTER_VIEW").size() == 1));
        UserCenterHelper.useRedemptionCode("{\"code\":\"C1\",\"password\":\"p9\"}");
        assertTrue(AppRun.until(() -> AppRun.events("USER_NATIVE_REDEMPTION_CODE").size() == 1));
        Map<String, Object> expected = new HashMap<>();
        expected.put("code", "C1");
        expected.put("password", "p9");
        assertEquals(expected, AppRun.events("USER_NATIVE_REDEMPTION_CODE").get(0).params.toHashMap());

        UserController.instance().onRedeemSuccess("gems");
        UserController.instance().onRedeemFailed(4, "used");
        UserController.instance().logoutCallback();
        ComponentService.getInstance().getComponentCallback().DeletionCallback("u1");
        AppRun.idleFor(50);
        // The whole script list is compared, so no other script may be sent. Redeem success
        // carries info, redeem failure carries code and msg, logout sends an empty object, and
        // deletion sends the userId.
        assertEquals(Arrays.asList(
                "kms.plugins.userCenter.redeemCallback('{\"state\":0,\"info\":\"gems\"}')",
                "kms.plugins.userCenter.redeemCallback('{\"state\":1,\"code\":4,\"msg\":\"used\"}')",
                "kms.plugins.userCenter.logoutCallBack('{}')",
                "kms.plugins.userCenter.deletionCallBack('{\"userId\":\"u1\"}')"), Cocos2dxJavascriptJavaBridge.scripts);
    }
}
