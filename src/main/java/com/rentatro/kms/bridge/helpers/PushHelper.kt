/*
 * Forwards local notification requests and the push token query from the Cocos2d-x layer to the
 * push plugin held by AgentManger. Each call first casts the "push" entry of PluginManager.plugins
 * to NoOpLifecycleHandler. A missing or mistyped entry therefore throws, and the call ends with a
 * logged error and an empty result. Notification data is copied key by key from the JSON request
 * into a Hashtable.
 */
package com.rentatro.kms.bridge.helpers

import android.util.Log

import com.rentatro.kms.bridge.PluginManager
import com.belsalix.xsdk.AgentManger

import evvalix.evvalix.evvalix.evvalix.plugins.NoOpLifecycleHandler

import java.util.Hashtable

import org.json.JSONObject

object PushHelper {
    /**
     * 添加本地通知
     */
    @JvmStatic
    public fun setLocalPush(pushInfo: String): String {
        val pm = PluginManager.instance
        try {
            val jsonObject = JSONObject(pushInfo)
            val dataMap = Hashtable<String, Any>()
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Hashtable rejects null, but a JSON null arrives as JSONObject.NULL rather than
                // null, so every key copies.
                dataMap[key] = jsonObject[key]
            }
            PluginManager.plugins?.get("push") as NoOpLifecycleHandler
            val pushPlugin = AgentManger.getInstance().pushPlugin
            // With no push plugin, ?. skips the call without error and "" is still returned.
            pushPlugin?.setLocalPush(dataMap)

        } catch (e: Exception) {
            Log.e("setLocalPush", e.toString())
        }
        return ""
    }

    /**
     * 取消本地通知
     */
    @JvmStatic
    public fun cancelLocalPush(pushInfo: String): String {
        val pm = PluginManager.instance
        try {
            val jsonObject = JSONObject(pushInfo)
            val dataMap = Hashtable<String, Any>()
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                dataMap[key] = jsonObject[key]
            }
            PluginManager.plugins?.get("push") as NoOpLifecycleHandler
            val pushPlugin = AgentManger.getInstance().pushPlugin
            // Takes the same key-by-key map as setLocalPush, so the cancel request must carry
            // whatever fields the plugin uses to identify the notification.
            pushPlugin?.deleteLocalPush(dataMap)
        } catch (e: Exception) {
            Log.e("cancelLocalPush", e.toString())
        }
        return ""
    }

    @JvmStatic
    public fun getPushToken(tokenInfo: String): String {
        var token = ""
        PluginManager.instance
        try {
            PluginManager.plugins?.get("push") as NoOpLifecycleHandler
            val pushPlugin = AgentManger.getInstance().pushPlugin
            // There is no ?. here: a null push plugin throws, and the catch resets token to "".
            token = pushPlugin.token
        } catch (e: Exception) {
            Log.d("GetPushToken", e.toString())
            token = ""
        }
        return token
    }
}
