package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

/**
 * Stand-in for React Native's package: the native modules it gives a React context.
 */
public interface ReactPackage {
    /**
     * React Native's own interface also declares createViewManagers.
     */
    List<NativeModule> createNativeModules(ReactContext reactContext);
}
