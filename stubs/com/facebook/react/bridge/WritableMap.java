package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Stand-in for React Native's writable map: the values put in it, in order.
 */
public class WritableMap {
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putNull(String key) {
        values.put(key, null);
    }

    public HashMap<String, Object> toHashMap() {
        // A copy: later puts don't show in it, and insertion order is lost.
        return new HashMap<>(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
