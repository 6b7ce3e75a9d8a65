package com.calvira.sdk;

import java.nio.charset.Charset;

/**
 * String and byte conversions; null stays null.
 */
class o7 {
    static String a(byte[] data, Charset charset) {
        return data == null ? null : new String(data, charset);
    }

    static byte[] a(String text, Charset charset) {
        return text == null ? null : text.getBytes(charset);
    }
}
