/*
 * Converts between bytes and strings with an explicit charset and tolerates null, so the platform
 * default charset never affects the result.
 */
package com.calvira.sdk;

import java.nio.charset.Charset;

/**
 * String and byte conversions; null stays null.
 */
class StringUtils {
    static String newString(byte[] data, Charset charset) {
        return data == null ? null : new String(data, charset);
    }

    static byte[] getBytes(String text, Charset charset) {
        return text == null ? null : text.getBytes(charset);
    }
}
