/*
 * Keeps one shared table of default properties. Each setDefaultProperties call merges into it and
 * replaces equal keys, and getDefaultProperties returns that live table, not a copy.
 */
package com.belsalix.xsdk.thinkingdata;

import java.util.Hashtable;

/**
 * Properties that analytics plugins attach to every event, such as channel_name.
 */
public class DefaultProperties {
    private static final Hashtable<String, String> properties = new Hashtable<>();

    public static void setDefaultProperties(Hashtable<String, String> defaults) {
        properties.putAll(defaults);
    }

    public static Hashtable<String, String> getDefaultProperties() {
        return properties;
    }
}
