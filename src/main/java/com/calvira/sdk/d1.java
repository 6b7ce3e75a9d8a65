package com.calvira.sdk;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
class d1 {
    static byte[] a(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    static String a(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
