/*
 * Keeps fields in a LinkedHashMap, so they come out in the order they were first set. Setting a
 * name again replaces its value in place.
 */
package com.calvira.sdk.http.data.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields a request sends to the SDK's server, by their wire names. A null value leaves its
 * field out.
 */
public class BaseRequest {
    private final Map<String, String> params = new LinkedHashMap<>();

    protected void put(String name, Object value) {
        if (value == null) {
            params.remove(name);
        } else {
            // Any object is accepted, because numbers and booleans are stored as their
            // String.valueOf text.
            params.put(name, String.valueOf(value));
        }
    }

    public Map<String, String> getParams() {
        return params;
    }
}
