package com.facebook.react;

import android.app.Application;

/**
 * Stand-in for React Native's host, which owns the application.
 */
public class ReactNativeHost {
    private final Application application;

    /**
     * Concrete here; React Native's host is abstract.
     */
    public ReactNativeHost(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
