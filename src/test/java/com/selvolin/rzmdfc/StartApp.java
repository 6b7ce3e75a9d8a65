/*
 * Prints rather than asserts, so the run passes as long as startup and printing throw nothing; its
 * value is the output a person reads. It waits 3000 ms instead of the 200 ms in AppRun.start, so
 * slower background work can post back before the state is dumped. The log, the plugins, the
 * component, the scripts and the events are all read from shared singletons and static state after
 * that wait, in that order.
 */
package com.selvolin.rzmdfc;

import com.belsalix.xsdk.AgentManger;
import com.facebook.react.bridge.ReactContext;
import com.rentatro.kms.bridge.PluginManager;
import com.rentatro.kms.component.ComponentService;
import com.rentatro.kms.component.module.ComponentReactEventModule;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command: starts the app's start activity under Robolectric, lets it run for
 * a few seconds, and prints the log, the scripts the engine was given and the events the React
 * component got.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // No reference is kept, because everything printed below is read from singletons and
        // static state rather than from the activity.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.idleFor(3000);
        System.out.println("=== log");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.type + " " + item.tag + ": " + item.msg);
        }
        System.out.println("=== bridge plugins registered: " + PluginManager.Companion.getPlugins().keySet());
        AgentManger agents = AgentManger.getInstance();
        // The IAP and user plugins are requested here without a plugin name, unlike AppStartTest,
        // which asks for hkhf.
        System.out.println("=== XSDK plugins loaded: ads " + agents.getAdsPlugins() + ", IAP " + agents.getIAPPlugin()
                + ", user " + agents.getUserPlugins() + ", analytics " + agents.getAnalyticsPlugins()
                + ", crash " + agents.getCrashPlugin() + ", push " + agents.getPushPlugin()
                + ", remote config " + agents.getRemoteConfigPlugin() + ", service " + agents.getServicePlugin());
        // If no React context was created, or the event module is missing, the calls below throw
        // NullPointerException and fail the run instead of printing.
        ReactContext reactContext = ComponentService.getInstance().getCurrentReactContext();
        System.out.println("=== component view: " + ComponentService.getInstance().getComponentView()
                + " with React context " + reactContext + " holding "
                + reactContext.getNativeModule(ComponentReactEventModule.NAME).getName());
        System.out.println("=== scripts the engine was given");
        // Scripts are printed in the order the bridge stored them, so they can be matched against
        // the log above.
        for (String script : Cocos2dxJavascriptJavaBridge.scripts) {
            System.out.println(script);
        }
        System.out.println("=== events the React component got");
        // Each event prints as its name followed by its params.
        for (ReactContext.Event event : reactContext.getEvents()) {
            System.out.println(event.name + " " + event.params);
        }
    }
}
