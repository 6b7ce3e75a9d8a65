/*
 * Hands the application to XJGame.onCreate when the process starts, before any activity.
 */
package com.belsalix.xsdk.hkhf;

import android.app.Application;

import com.calvira.sdk.util.XJGame;

public class HFApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        XJGame.onCreate(this);
    }
}
