/*
 * A native module registered under a fixed name whose static sendEvent forwards a named event and
 * its parameters through a React context. Because the method is static and keeps no state, callers
 * pass the context themselves, for example the one ComponentView.getCurrentReactContext returns.
 */
package com.rentatro.kms.component.module;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.rentatro.kms.component.Logger;

/**
 * The component's native module; sendEvent emits an event to the component's JS.
 */
public class ComponentReactEventModule implements NativeModule {
    /**
     * getName answers this constant, so the module is known to React under exactly this string.
     */
    public static final String NAME = "ComponentReactEventModule";

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Without a React context the event is dropped and logged.
     */
    public static void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
        if (reactContext == null) {
            Logger.logE("no React context for " + eventName);
            return;
        }
        // params go to emit as given; the event name is also the key JS listens on.
        reactContext.emit(eventName, params);
    }
}
