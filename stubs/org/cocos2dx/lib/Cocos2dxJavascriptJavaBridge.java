package org.cocos2dx.lib;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Cocos2d-x JavaScript bridge. No script engine runs on this host: each script
 * the game would evaluate is recorded, in order, and logged.
 */
public class Cocos2dxJavascriptJavaBridge {
    /**
     * Public and never cleared, so it grows with every call.
     */
    public static final List<String> scripts = new CopyOnWriteArrayList<>();

    public static void evalString(String script) {
        scripts.add(script);
        Log.i("Cocos2dxJavascript", script);
    }
}
