/*
 * Reads one remote-config string for the Cocos2d-x layer. It parses the key from the request,
 * checks that PluginManager.plugins holds a QueuedMessageHandler under "remote", and asks
 * AgentManger's remote config plugin for the value.
 */
package com.rentatro.kms.bridge.helpers

import android.util.Log

import com.rentatro.kms.bridge.PluginManager
import com.belsalix.xsdk.AgentManger

import evvalix.evvalix.evvalix.evvalix.plugins.QueuedMessageHandler

import org.json.JSONObject

object RemoteHelper {
    @JvmStatic
    public fun getString(stringInfo:String):String{
        PluginManager.instance
        var result = ""
        try {
            val jsonObject = JSONObject(stringInfo)
            var key = ""
            if (jsonObject.has("key")) {
                key = jsonObject.getString("key")
            }
            val remotePlugin = PluginManager.plugins?.get("remote") as QueuedMessageHandler
            val remoteConfigPlugin = AgentManger.getInstance().remoteConfigPlugin
            // Any failure before or during this call, such as bad JSON or a missing plugin, leaves
            // result as an empty string.
            result = remoteConfigPlugin.getString(key)
        }catch (e:Exception){
            Log.d("GetRemoteString", e.toString())
        }
         return result
    }
}
