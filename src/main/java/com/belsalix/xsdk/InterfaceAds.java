/*
 * Declares what an ads plugin must offer: identity and version queries, a feature probe by
 * function name, and show, hide, preload and destroy calls. These calls are keyed by an integer ad
 * type and take optional parameter tables.
 */
package com.belsalix.xsdk;

import java.util.Hashtable;

public interface InterfaceAds {
    void configDeveloperInfo(Hashtable<String, String> cpInfo);

    String getSDKVersion();

    String getPluginVersion();

    String getPluginName();

    boolean isSupportFunction(String functionName);

    void setDebugMode(boolean debug);

    String getId();

    void setId(String id);

    void showAds(int adsType);

    void showAds(int adsType, Hashtable<String, String> cpInfo);

    void hideAds();

    void hideAds(String adsId);

    void destroyAds();

    void doPreloadAds(int adsType, Hashtable<String, Object> paramInfo);

    void preloadAds(int adsType, Hashtable<String, String> paramInfo);

    void doShowAds(int adsType, Hashtable<String, Object> paramInfo);

    void doHideAds(int adsType, Hashtable<String, Object> paramInfo);

    void doDestroyAds(int adsType, Hashtable<String, Object> paramInfo);
}
