package com.belsalix.xsdk.standin;

import android.content.Context;

import com.belsalix.xsdk.InterfaceRemoteConfig;
import com.belsalix.xsdk.PluginWrapper;

import java.util.Hashtable;

/**
 * Stand-in for a remote config plugin, which this project calls but does not ship. It answers from
 * the developer info it was given when created; an unknown key answers "".
 */
public class RemoteConfigStandIn implements InterfaceRemoteConfig {
    private final Hashtable<String, String> values;

    public RemoteConfigStandIn(Context context) {
        values = PluginWrapper.getDeveloperInfo();
    }

    @Override
    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
