/*
 * Test helpers that drive Robolectric's main looper by wall-clock time, so that work posted from
 * background threads still gets run, and that read back what the app produced: the scripts
 * recorded by Cocos2dxJavascriptJavaBridge and the events in the component's React context. start,
 * idleFor and until share one loop: idle the main looper, then sleep 20 ms so other threads can
 * post before the next pass. Tests call start first, then use until or idleFor to wait for
 * asynchronous results before they read scripts or events.
 */
package com.selvolin.rzmdfc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.ReactContext;
import com.rentatro.kms.component.ComponentService;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper the way a device would while background threads work.
 */
public class AppRun {
    /**
     * Starts the start activity and runs what it posts.
     */
    public static MainActivity start() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so anything those callbacks
        // post to the main looper is already queued when idleFor begins.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The 200 ms give callbacks that background threads post after setup a chance to run
        // before the caller asserts.
        idleFor(200);
        return activity;
    }

    /**
     * The scripts the engine was given that call kms.plugins.<target>.<callback>.
     */
    public static List<String> scripts(String target, String callback) {
        List<String> found = new ArrayList<>();
        for (String script : Cocos2dxJavascriptJavaBridge.scripts) {
            // The opening parenthesis is part of the match, so a longer callback name is not
            // counted; for example, with callback "onPaid", "kms.plugins.pay.onPaidFail(...)" is
            // left out.
            if (script.startsWith("kms.plugins." + target + "." + callback + "(")) found.add(script);
        }
        return found;
    }

    /**
     * The events the component's React context got under the given name.
     */
    public static List<ReactContext.Event> events(String name) {
        List<ReactContext.Event> found = new ArrayList<>();
        for (ReactContext.Event event : ComponentService.getInstance().getCurrentReactContext().getEvents()) {
            if (event.name.equals(name)) found.add(event);
        }
        return found;
    }

    /**
     * Runs what is due on the main looper, again and again, for the given wall-clock time.
     */
    public static void idleFor(long millis) throws InterruptedException {
        // The deadline is real time, not the shadow clock, because the work being waited for runs
        // on real threads.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // idle() only runs messages that are already due, so the sleep lets background threads
            // post, and the next pass runs what they posted.
            Thread.sleep(20);
        }
        // A last idle after the deadline runs anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; false when ten seconds pass first.
     */
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        // With 20 ms sleeps the 10-second limit allows roughly 500 checks; the condition is
        // checked right after each idle, so a condition that is already true returns on the first
        // pass.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
