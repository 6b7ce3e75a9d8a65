package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for React Native's context. React Native's JS runtime and native bridge do not load on
 * this JVM, so an event emitted to JS is recorded and logged here instead of being delivered.
 */
public class ReactContext extends ContextWrapper {
    private final List<NativeModule> nativeModules = new ArrayList<>();
    private final List<Event> events = new CopyOnWriteArrayList<>();

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * React Native registers modules itself; here callers must add them before getNativeModule can
     * find them.
     */
    public void addNativeModules(List<NativeModule> modules) {
        nativeModules.addAll(modules);
    }

    public NativeModule getNativeModule(String name) {
        for (NativeModule module : nativeModules) {
            if (module.getName().equals(name)) return module;
        }
        return null;
    }

    public void emit(String eventName, WritableMap params) {
        events.add(new Event(eventName, params));
        Log.i("ReactContext", "event " + eventName + " " + params);
    }

    public List<Event> getEvents() {
        // Returns the live list, not a copy.
        return events;
    }

    public static class Event {
        public final String name;
        public final WritableMap params;

        Event(String name, WritableMap params) {
            this.name = name;
            this.params = params;
        }
    }
}
