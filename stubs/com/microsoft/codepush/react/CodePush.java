package com.microsoft.codepush.react;

import android.content.Context;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the CodePush package: it keeps the deployment it is given and checks for no
 * updates, as its native side does not load on this JVM.
 */
public class CodePush implements ReactPackage {
    private final String deploymentKey;
    private final String serverUrl;
    private final String appVersion;

    /**
     * context and isDebugMode are ignored, unlike in the real CodePush package.
     */
    public CodePush(String deploymentKey, Context context, boolean isDebugMode, String serverUrl, String appVersion) {
        this.deploymentKey = deploymentKey;
        this.serverUrl = serverUrl;
        this.appVersion = appVersion;
    }

    public String getDeploymentKey() {
        return deploymentKey;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactContext reactContext) {
        return Collections.emptyList();
    }
}
