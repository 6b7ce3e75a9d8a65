package com.selvolin.rzmdfc;

import com.facebook.react.bridge.ReactContext;
import com.rentatro.kms.component.ComponentService;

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
        Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.idleFor(3000);
        System.out.println("=== log");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.type + " " + item.tag + ": " + item.msg);
        }
        System.out.println("=== scripts the engine was given");
        for (String script : Cocos2dxJavascriptJavaBridge.scripts) {
            System.out.println(script);
        }
        System.out.println("=== events the React component got");
        for (ReactContext.Event event : ComponentService.getInstance().getCurrentReactContext().getEvents()) {
            System.out.println(event.name + " " + event.params);
        }
    }
}
