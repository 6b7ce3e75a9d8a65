/*
 * Sends ad debug messages to logcat under one shared tag.
 */
package com.calvira.sdk.ads;

import android.util.Log;

public class XJAdsLogUtil {
    public static void log(String msg) {
        Log.d("XJAds", msg);
    }
}
