/*
 * Holds static state that init sets with the host activity and the other classes then read.
 * AgentManger takes the activity and config from here, and plugins report back through
 * onActionResult. init must come before getConfig; otherwise the config stays unloaded and an
 * empty object is returned. Each on* lifecycle method walks the listeners in the order they were
 * added.
 */
package com.belsalix.xsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Holds the host activity, the plugin config (assets/xsdk_config.json), the lifecycle listeners
 * and the result callbacks that every plugin shares.
 */
public class PluginWrapper {
    static final String CONFIG_FILE = "xsdk_config.json";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists let a listener or callback add another during a walk without
     * ConcurrentModificationException. The running walk does not see the addition.
     */
    private static final List<PluginListener> listeners = new CopyOnWriteArrayList<>();
    private static final List<ActionCallback> callbacks = new CopyOnWriteArrayList<>();
    private static Activity mActivity;
    private static JSONObject mConfig;

    public static void init(Activity activity) {
        // Replaces any earlier activity. A config already read is kept, because getConfig only
        // loads while mConfig is null.
        mActivity = activity;
    }

    public static Activity getContext() {
        return mActivity;
    }

    /**
     * Read once from the assets; an unreadable file counts as an empty config.
     */
    static synchronized JSONObject getConfig() {
        // A failed read leaves mConfig null, so the next call tries the assets again instead of
        // caching the failure. Before init, nothing is read or cached.
        if (mConfig == null && mActivity != null) {
            try (InputStream in = mActivity.getAssets().open(CONFIG_FILE)) {
                mConfig = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                PluginHelper.logE("PluginWrapper", "read " + CONFIG_FILE, e);
            }
        }
        // Each failed call returns a fresh empty object, so changes made to it are lost. A loaded
        // config is one object shared by every caller.
        return mConfig == null ? new JSONObject() : mConfig;
    }

    /**
     * The "developerInfo" object of the plugin config, every value as text.
     */
    public static Hashtable<String, String> getDeveloperInfo() {
        Hashtable<String, String> info = new Hashtable<>();
        JSONObject developerInfo = getConfig().optJSONObject("developerInfo");
        if (developerInfo != null) {
            for (Iterator<String> keys = developerInfo.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns numbers, booleans and nested values into text, so {"appId": 42}
                // yields "42".
                info.put(key, developerInfo.optString(key));
            }
        }
        return info;
    }

    /**
     * Always posts, so the task runs after the caller returns, even on the main thread.
     */
    public static void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void addListener(PluginListener listener) {
        listeners.add(listener);
    }

    public static void addCallback(ActionCallback callback) {
        callbacks.add(callback);
    }

    /**
     * Hands a plugin's result to every added callback, in the order they were added.
     */
    public static void onActionResult(Object sender, int code, String msg) {
        // A callback that throws stops the walk, so the callbacks after it miss that result.
        for (ActionCallback callback : callbacks) {
            callback.onActionResult(sender, code, msg);
        }
    }

    public static void onResume() {
        for (PluginListener listener : listeners) listener.onResume();
    }

    public static void onPause() {
        for (PluginListener listener : listeners) listener.onPause();
    }

    public static void onRestart() {
        for (PluginListener listener : listeners) listener.onRestart();
    }

    public static void onStop() {
        for (PluginListener listener : listeners) listener.onStop();
    }

    public static void onDestroy() {
        for (PluginListener listener : listeners) listener.onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        for (PluginListener listener : listeners) listener.onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PluginListener listener : listeners) listener.onActivityResult(requestCode, resultCode, data);
    }
}
