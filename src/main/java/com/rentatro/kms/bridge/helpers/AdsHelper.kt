/*
 * Static entry points for ad requests from script: each takes a String, hands it to the ad agent
 * or PluginManager, and returns an empty string.
 */
package com.rentatro.kms.bridge.helpers

import com.rentatro.kms.bridge.PluginManager
import evvalix.evvalix.evvalix.evvalix.plugins.AdsBridge
import com.belsalix.xsdk.AgentManger

object AdsHelper {
    @JvmStatic
    fun hideAds(instanceAdId: String): String {
        // An empty id selects the no-argument hideAds overload; any other id goes to the overload
        // that takes an instance id.
        if (instanceAdId.isEmpty()) {
            PluginManager.plugins?.get("ads") as AdsBridge
            AgentManger.getInstance().adsPlugin.hideAds()
        } else {
            PluginManager.plugins?.get("ads") as AdsBridge
            AgentManger.getInstance().adsPlugin.hideAds(instanceAdId)
        }
        return ""
    }

    @JvmStatic
    fun preloadAds(params: String): String {
        PluginManager.instance.preloadAd(params)
        return ""
    }

    @JvmStatic
    fun showAds(params: String): String {
        PluginManager.instance.showAd(params)
        return ""
    }
}
