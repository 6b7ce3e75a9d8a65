/*
 * Wraps android.util.Base64 with NO_WRAP; decode throws IllegalArgumentException on malformed
 * input.
 */
package com.calvira.sdk;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
class Base64Util {
    static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
