/*
 * Thin wrappers over android.util.Log used by the plugin code for debug and error output, with an
 * optional exception stack trace.
 */
package com.belsalix.xsdk;

import android.util.Log;

public class PluginHelper {
    public static void logD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logE(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }
}
