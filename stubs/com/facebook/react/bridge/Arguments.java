package com.facebook.react.bridge;

/**
 * Stand-in for React Native's argument factory.
 */
public class Arguments {
    public static WritableMap createMap() {
        // Returns a plain recording map, not React Native's native-backed one.
        return new WritableMap();
    }
}
