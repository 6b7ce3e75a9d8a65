/*
 * Checks login bridging in both directions. LoginHelper calls from the engine become React events,
 * read back through AppRun.events, and AuthController results become loginCallBack and
 * realNameCallBack scripts. Each test starts the app and clears the scripts; results are posted,
 * so the test idles 50 ms before asserting.
 */
package com.rentatro.kms.bridge.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvira.sdk.service.GameServer;
import com.rentatro.kms.component.auth.AuthController;
import com.selvolin.rzmdfc.AppRun;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {
    @Before
    public void start() throws Exception {
        AppRun.start();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
    }

    @Test
    public void loginResultsReachTheEngine() throws Exception {
        // isQuickLogin false reaches the component as autoLogin false.
        LoginHelper.doLogin("{\"isQuickLogin\":false}");
        AppRun.idleFor(50);
        assertEquals(Collections.singletonMap("autoLogin", false),
                AppRun.events("AUTH_NATIVE_AUTO_LOGIN").get(0).params.toHashMap());

        AuthController.instance().onLoginSuccess(new HashMap<>(Collections.singletonMap("userId", "u1")));
        AppRun.idleFor(50);
        assertEquals(Arrays.asList("kms.plugins.login.loginCallBack('{\"userId\":\"u1\",\"state\":0}')"),
                AppRun.scripts("login", "loginCallBack"));
        // isLogin answers with the strings "true" and "false", following the last success or
        // failure.
        assertEquals("true", LoginHelper.isLogin(""));

        // quotes and backslashes are escaped for the script's single-quoted string
        AuthController.instance().onLoginFailed(5, "it's \"x\" \\");
        // The real-name result is delivered even right after a failed login: its map fields plus
        // state 0.
        AuthController.instance().onCheckRealNameSuccess(true, new HashMap<>(Collections.singletonMap("age", "20")));
        AppRun.idleFor(50);
        // Worked escape: it's "x" \ becomes it's \"x\" \\ in JSON. Every backslash is then doubled
        // and the apostrophe is prefixed, giving it\'s \\"x\\" \\\\.
        assertEquals("kms.plugins.login.loginCallBack('{\"code\":5,\"msg\":\"it\\'s \\\\\"x\\\\\" \\\\\\\\\",\"state\":1}')",
                AppRun.scripts("login", "loginCallBack").get(1));
        assertEquals("false", LoginHelper.isLogin(""));
        assertEquals(Arrays.asList("kms.plugins.login.realNameCallBack('{\"age\":\"20\",\"state\":0}')"),
                AppRun.scripts("login", "realNameCallBack"));
    }

    @Test
    public void accountHelpersReachComponentAndUserPlugin() throws Exception {
        LoginHelper.setUserInfo("{\"grade\":\"3\",\"role_id\":\"r7\",\"username\":\"ann\"}");
        AppRun.idleFor(50);
        // setUserInfo sends a role request whose role_id and grade arrive as gamers_role_id and
        // gamers_grade.
        assertEquals("r7", GameServer.lastRequest("role").get("gamers_role_id"));
        assertEquals("3", GameServer.lastRequest("role").get("gamers_grade"));

        LoginHelper.doLogout("{}");
        AppRun.idleFor(50);
        assertEquals(1, AppRun.events("AUTH_NATIVE_USER_LOGOUT").size());
    }

    /**
     * doQuickBind logs the channel through PluginManager, doQuickUnbind asks the component
     * to unlink the channel; the others only find the auth plugin.
     */
    @Test
    public void bindHelpersRunOnTheUiThread() throws Exception {
        BindHelper.doBind("{}");
        BindHelper.doUnbind("{}");
        BindHelper.doQuickBind("{\"channel\":\"google\"}");
        BindHelper.doQuickUnbind("{\"channel\":\"google\"}");
        AppRun.idleFor(50);
        assertTrue(ShadowLog.getLogsForTag("doQuickBind").stream().anyMatch(l -> l.msg.equals("doQuickBind: google")));
        // The unlink event carries the channel under the key "Channel".
        assertEquals(Collections.singletonMap("Channel", "google"),
                AppRun.events("AUTH_NATIVE_UNLINK_ACCOUNT").get(0).params.toHashMap());
        // None of the four bind calls sends a script back to the engine.
        assertEquals(0, Cocos2dxJavascriptJavaBridge.scripts.size());
    }
}
