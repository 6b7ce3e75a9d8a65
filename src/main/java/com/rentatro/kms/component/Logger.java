/*
 * Sends error text, or a throwable with its stack trace, to the Android log under one fixed tag.
 */
package com.rentatro.kms.component;

import android.util.Log;

public class Logger {
    private static final String TAG = "KMSComponent";

    public static void logE(String msg) {
        Log.e(TAG, msg);
    }

    public static void logE(Throwable e) {
        Log.e(TAG, e.toString(), e);
    }
}
