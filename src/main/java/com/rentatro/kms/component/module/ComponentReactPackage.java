/*
 * A React package whose only job is to hand out one ComponentReactEventModule, so that module
 * reaches any context built from this package.
 */
package com.rentatro.kms.component.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers the component's own native module with the React context.
 */
public class ComponentReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactContext reactContext) {
        // Every call builds a new module instance and ignores the context argument, so the package
        // itself holds no state.
        return Collections.singletonList(new ComponentReactEventModule());
    }
}
