/*
 * Declares the required analytics calls: a feature probe, user login, and event logging with or
 * without string parameters.
 */
package com.belsalix.xsdk;

import java.util.Hashtable;

/**
 * Optional functions (logEventWithJsonString, setSharedPropertiesWithJsonString,
 * setUserProperties, purchaseLogEvent) are declared on the plugin class itself; callers ask
 * isSupportFunction and then reach them by reflection.
 */
public interface InterfaceAnalytics {
    boolean isSupportFunction(String functionName);

    void login(String userId);

    void logEvent(String eventId);

    void logEvent(String eventId, Hashtable<String, String> params);
}
