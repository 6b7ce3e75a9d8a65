/*
 * Reads the plugin list from PluginWrapper's config and builds each plugin by reflection with the
 * host activity. It sorts each plugin into per-kind tables or single slots by instanceof checks.
 * Table kinds (ads, analytics, user, IAP) keep one plugin per name; the other kinds keep only the
 * last plugin loaded. PluginWrapper.init must run first, because both the activity and the config
 * come from it. One shared instance is created lazily by getInstance.
 */
package com.belsalix.xsdk;

import android.content.Context;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Creates the plugins listed under "plugins" in the plugin config and files each one by the
 * interfaces it implements, under its configured name.
 */
public class AgentManger {
    private static final String TAG = "AgentManger";
    private static AgentManger mInstance;

    private final Hashtable<String, InterfaceAds> adsPlugins = new Hashtable<>();
    private final Hashtable<String, InterfaceAnalytics> analyticsPlugins = new Hashtable<>();
    private final Hashtable<String, InterfaceUser> userPlugins = new Hashtable<>();
    private final Hashtable<String, InterfaceIAP> iapPlugins = new Hashtable<>();
    private InterfaceCrash crashPlugin;
    private InterfacePush pushPlugin;
    private InterfaceRemoteConfig remoteConfigPlugin;
    private InterfaceService servicePlugin;

    public static AgentManger getInstance() {
        if (mInstance == null) {
            mInstance = new AgentManger();
        }
        return mInstance;
    }

    /**
     * Each entry is {"name": ..., "class": ...}; the class needs a public (Context) constructor
     * and gets PluginWrapper's activity. An entry that fails to load is logged and skipped.
     */
    public void loadAllPlugins() {
        // This is null until PluginWrapper.init has run. In that case getConfig returns an empty
        // config, the plugin list is missing, and nothing loads.
        Context context = PluginWrapper.getContext();
        JSONArray plugins = PluginWrapper.getConfig().optJSONArray("plugins");
        if (plugins == null) return;
        for (int i = 0; i < plugins.length(); i++) {
            JSONObject entry = plugins.optJSONObject(i);
            if (entry == null) continue;
            // Entries that share a name replace each other in the tables, and the later one wins.
            String name = entry.optString("name");
            try {
                // ClassNotFoundException, NoSuchMethodException and constructor failures (wrapped
                // as InvocationTargetException) land in the catch below. The failing entry is
                // skipped and the loop goes on.
                Object plugin = Class.forName(entry.optString("class"))
                        .getConstructor(Context.class).newInstance(context);
                addPlugin(name, plugin);
                PluginHelper.logD(TAG, "loaded " + name + " " + plugin.getClass().getName());
            } catch (Exception e) {
                PluginHelper.logE(TAG, "load " + name + " failed", e);
            }
        }
    }

    /**
     * Each kind is checked on its own, so an object implementing several interfaces is filed under
     * each. A second crash, push, remote-config or service plugin overwrites the first.
     */
    private void addPlugin(String name, Object plugin) {
        if (plugin instanceof InterfaceAds) adsPlugins.put(name, (InterfaceAds) plugin);
        if (plugin instanceof InterfaceAnalytics) analyticsPlugins.put(name, (InterfaceAnalytics) plugin);
        if (plugin instanceof InterfaceUser) userPlugins.put(name, (InterfaceUser) plugin);
        if (plugin instanceof InterfaceIAP) iapPlugins.put(name, (InterfaceIAP) plugin);
        if (plugin instanceof InterfaceCrash) crashPlugin = (InterfaceCrash) plugin;
        if (plugin instanceof InterfacePush) pushPlugin = (InterfacePush) plugin;
        if (plugin instanceof InterfaceRemoteConfig) remoteConfigPlugin = (InterfaceRemoteConfig) plugin;
        if (plugin instanceof InterfaceService) servicePlugin = (InterfaceService) plugin;
    }

    public Hashtable<String, InterfaceAds> getAdsPlugins() {
        return adsPlugins;
    }

    /**
     * The first ads plugin, or null when none is loaded.
     */
    public InterfaceAds getAdsPlugin() {
        // Hashtable's enumeration order follows hashing, not config order, so the plugin returned
        // here need not be the one listed first.
        return adsPlugins.isEmpty() ? null : adsPlugins.elements().nextElement();
    }

    public Hashtable<String, InterfaceAnalytics> getAnalyticsPlugins() {
        return analyticsPlugins;
    }

    public Hashtable<String, InterfaceUser> getUserPlugins() {
        return userPlugins;
    }

    /**
     * Makes the same hash-order choice as getAdsPlugin; returns null when no user plugin is
     * loaded.
     */
    public InterfaceUser getUserPlugin() {
        return userPlugins.isEmpty() ? null : userPlugins.elements().nextElement();
    }

    /**
     * Looks the plugin up by its configured name; returns null for an unknown name.
     */
    public InterfaceUser getUserPlugin(String name) {
        return userPlugins.get(name);
    }

    public InterfaceIAP getIAPPlugin() {
        return iapPlugins.isEmpty() ? null : iapPlugins.elements().nextElement();
    }

    public InterfaceIAP getIAPPlugin(String name) {
        return iapPlugins.get(name);
    }

    public InterfaceCrash getCrashPlugin() {
        return crashPlugin;
    }

    public InterfacePush getPushPlugin() {
        return pushPlugin;
    }

    public InterfaceRemoteConfig getRemoteConfigPlugin() {
        return remoteConfigPlugin;
    }

    public InterfaceService getServicePlugin() {
        return servicePlugin;
    }
}
