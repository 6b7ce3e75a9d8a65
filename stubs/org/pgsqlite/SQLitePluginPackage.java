package org.pgsqlite;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for React Native's SQLite package. Its native side does not load on this JVM, so it adds no modules.
 */
public class SQLitePluginPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactContext reactContext) {
        // Empty, so no ReactContext.getNativeModule lookup finds this package's modules.
        return Collections.emptyList();
    }
}
