/*
 * Robolectric tests of PluginWrapper's fan-out. An ad result given to AdsWrapper.onAdsResult
 * reaches every callback added with addCallback, in the order they were added, with the plug-in as
 * sender, and also reaches the ads script exactly once. Each MainActivity lifecycle call reaches
 * every listener added with addListener once, in order, and XJGame logs the pause and the resume.
 */
package com.belsalix.xsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belsalix.xsdk.hkhf.AdsAdapter;
import com.selvolin.rzmdfc.AppRun;
import com.selvolin.rzmdfc.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The framework's fan-out: ad results to every added callback, the start activity's lifecycle to
 * every listener.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginWrapperTest {
    /** Records each call as its name and arguments, an intent by its action. */
    private static PluginListener recorder(List<String> calls) {
        // A dynamic proxy implements every PluginListener method with one handler, so each call is
        // recorded whatever its name. It returns null, which fits methods with no result.
        return (PluginListener) Proxy.newProxyInstance(PluginListener.class.getClassLoader(),
                new Class<?>[]{PluginListener.class}, (proxy, method, args) -> {
                    StringBuilder call = new StringBuilder(method.getName());
                    // args is null for methods without parameters, so an empty array stands in to
                    // keep the loop simple.
                    for (Object arg : args == null ? new Object[0] : args) {
                        // Intents are recorded by action, so a new intent with action "again"
                        // records as "onNewIntent again".
                        call.append(' ').append(arg instanceof Intent ? ((Intent) arg).getAction() : arg);
                    }
                    calls.add(call.toString());
                    return null;
                });
    }

    @Test
    public void adResultsReachEveryCallbackInOrderAndTheEngine() throws Exception {
        AppRun.start();
        InterfaceAds ads = AgentManger.getInstance().getAdsPlugin();
        List<String> got = new ArrayList<>();
        // sender == ads checks that the adapter passes itself as sender, not a wrapper.
        PluginWrapper.addCallback((sender, code, msg) -> got.add("a " + (sender == ads) + " " + code + " " + msg));
        PluginWrapper.addCallback((sender, code, msg) -> got.add("b " + (sender == ads) + " " + code + " " + msg));

        AdsWrapper.onAdsResult(ads, 12, "fan-out");
        assertTrue(ads instanceof AdsAdapter);
        assertEquals(Arrays.asList("a true 12 fan-out", "b true 12 fan-out"), got);
        // The script call is delivered later, so the queue runs for 50 ms before the test checks
        // that exactly one showCallBack script carries the message.
        AppRun.idleFor(50);
        assertEquals(1, AppRun.scripts("ads", "showCallBack").stream().filter(s -> s.contains("fan-out")).count());
    }

    @Test
    public void activityLifecycleReachesEveryListenerOnceAndXJGame() throws Exception {
        // setup runs create through resume before any listener is added, so those first callbacks
        // are not recorded.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.idleFor(200);
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        PluginWrapper.addListener(recorder(first));
        PluginWrapper.addListener(recorder(second));
        Activity activity = controller.get();

        // Each controller step becomes one listener call in this order, ending with onNewIntent
        // for action "again".
        controller.pause().stop().restart().resume().newIntent(new Intent("again"));
        Intent request = new Intent("pick");
        activity.startActivityForResult(request, 7);
        // The result arrives as request 7 and RESULT_OK (-1) with data action "picked", which
        // records as "onActivityResult 7 -1 picked".
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent("picked"));
        controller.pause().stop().destroy();

        List<String> expected = Arrays.asList("onPause", "onStop", "onRestart", "onResume", "onNewIntent again",
                "onActivityResult 7 -1 picked", "onPause", "onStop", "onDestroy");
        assertEquals(expected, first);
        assertEquals(expected, second);
        // The XJGame log lines show that pause and resume also reach that SDK, beside the
        // listeners.
        assertTrue(ShadowLog.getLogsForTag("XJGame").stream().anyMatch(l -> l.msg.equals("activity paused")));
        assertTrue(ShadowLog.getLogsForTag("XJGame").stream().anyMatch(l -> l.msg.equals("activity resumed")));
    }
}
