package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Cocos2d-x helper. There is no GL thread on this host: tasks for it run on the
 * main looper, in order.
 */
public class Cocos2dxHelper {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void runOnGLThread(Runnable runnable) {
        handler.post(runnable);
    }
}
