/*
 * Declares a plugin that returns remote config values as strings, looked up by key.
 */
package com.belsalix.xsdk;

public interface InterfaceRemoteConfig {
    String getString(String key);
}
