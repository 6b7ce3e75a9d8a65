package com.facebook.react.bridge;

/**
 * Stand-in for a React Native native module.
 */
public interface NativeModule {
    /**
     * React Native's interface declares more members than this.
     */
    String getName();
}
