/*
 * The key argument is ignored and the value is returned as is, null included.
 */
package com.calvira.sdk;

/**
 * Stands where the SDK's hidden strings are revealed. No decoder is kept here: the first argument
 * comes back unchanged, so every hidden setting stays as given.
 */
class n7 {
    static String a(String value, String key) {
        return value;
    }
}
