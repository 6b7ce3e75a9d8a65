/*
 * Checks ToolHelper, AppManagerHelper and PushHelper. Their answers come back synchronously as
 * strings, and their side effects are read from Robolectric shadows of the vibrator, started
 * activities and the battery broadcast, and from the registered plugins. The last test shows
 * ComponentCallback messages being held until initManager, then flushed in order before later
 * messages.
 */
package com.rentatro.kms.bridge.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Vibrator;

import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.standin.CrashStandIn;
import com.belsalix.xsdk.standin.PushStandIn;
import com.rentatro.kms.component.ComponentCallback;
import com.rentatro.kms.component.ComponentService;
import com.selvolin.rzmdfc.AppRun;
import com.selvolin.rzmdfc.MainActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ToolHelperTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = AppRun.start();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
    }

    @Test
    public void toolHelpersAnswerFromManifestDeviceAndPlugins() throws Exception {
        assertEquals("release", ToolHelper.getAppENV(""));
        assertEquals("googleplay", ToolHelper.getChannel(""));
        assertEquals("rzmdfc.main", ToolHelper.getSpm(""));
        ToolHelper.setSpm("{\"spm\":\"shop.banner\"}");
        // setSpm stores its value in ComponentService, the same place getSpm reads from.
        assertEquals("shop.banner", ComponentService.getInstance().getSpm());
        assertTrue(ToolHelper.getDeviceId("").length() > 0);
        assertEquals(ComponentService.getInstance().getDeviceId(), ToolHelper.getDeviceId(""));
        assertEquals(Locale.getDefault().toLanguageTag(), ToolHelper.getLanguage(""));
        // The answer is JSON with a count and the registered plugin names.
        assertEquals("{\"count\":1,\"pluginNames\":[\"recorder\"]}", ToolHelper.getAnalyticsPluginNames(""));
    }

    @Test
    public void toolHelpersActOnTheDevice() throws Exception {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A single number vibrates once for that many milliseconds; an array is used as a pattern,
        // here with repeat -1.
        ToolHelper.doVibrator("{\"milliseconds\":300}");
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        ToolHelper.doVibrator("{\"milliseconds\":[0,200,100,200],\"repeat\":-1}");
        assertArrayEquals(new long[]{0, 200, 100, 200}, shadowOf(vibrator).getPattern());

        ShadowActivity shadow = shadowOf(activity);
        ToolHelper.openMarket("{}");
        // openMarket opens a market: URI carrying the app's package id.
        assertEquals("market://details?id=com.selvolin.rzmdfc", shadow.getNextStartedActivity().getDataString());
        ToolHelper.openMail("{\"mailAdress\":\"help@example.com\"}");
        // The started intent wraps the mail intent in EXTRA_INTENT, and that inner intent's data
        // is the mailto: URI.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:help@example.com", mail.getDataString());

        ToolHelper.showWebScene("{\"url\":\"https://example.com/faq\"}");
        AppRun.idleFor(50);
        assertEquals("https://example.com/faq", AppRun.events("AUTH_NATIVE_WEB_SCENE").get(0).params.toHashMap().get("Url"));
        ToolHelper.reportException("{\"info\":\"boom\"}");
        assertEquals(Arrays.asList("reportException boom"), ((CrashStandIn) AgentManger.getInstance().getCrashPlugin()).calls);
    }

    @Test
    public void batteryAndPushHelpers() {
        // Before any battery broadcast the answer is "-1"; after a sticky broadcast with level 57
        // it is "57".
        assertEquals("-1", AppManagerHelper.getBatteryPower(""));
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
        assertEquals("57", AppManagerHelper.getBatteryPower(""));

        PushStandIn push = (PushStandIn) AgentManger.getInstance().getPushPlugin();
        PushHelper.setLocalPush("{\"id\":7}");
        PushHelper.cancelLocalPush("{\"id\":7}");
        // cancelLocalPush reaches the plugin as deleteLocalPush with the same data.
        assertEquals(Arrays.asList("setLocalPush {id=7}", "deleteLocalPush {id=7}"), push.calls);
        assertEquals(push.getToken(), PushHelper.getPushToken(""));
    }

    /** Messages wait for initManager, which delivers them in order; later ones go at once. */
    @Test
    public void queuedMessagesAreDeliveredInOrderByInitManager() throws Exception {
        ComponentCallback callback = ComponentService.getInstance().getComponentCallback();
        // Worked escape: it's \ becomes it's \\ in JSON. The backslashes are then doubled and the
        // apostrophe is prefixed, giving it\'s \\\\ down.
        callback.onRemoteConfigFailed("it's \\ down");
        callback.onAnnouncementsSuccess();
        AppRun.idleFor(50);
        // Until initManager runs, callbacks are only queued and no script reaches the engine.
        assertEquals(0, Cocos2dxJavascriptJavaBridge.scripts.size());

        ToolHelper.initManager("");
        // A message sent after initManager goes out at once, behind the two queued ones.
        callback.onRemoteConfigSuccess();
        AppRun.idleFor(50);
        // the queued script escapes quotes and backslashes as sendToJs does
        assertEquals(Arrays.asList(
                "kms.plugins.remote.remoteCallback('{\"state\":1,\"code\":1,\"msg\":\"it\\'s \\\\\\\\ down\"}')",
                "kms.plugins.appManager.remoteAnnouncementsCallback('{\"state\":0}')",
                "kms.plugins.remote.remoteCallback('{\"state\":0}')"), Cocos2dxJavascriptJavaBridge.scripts);
    }
}
