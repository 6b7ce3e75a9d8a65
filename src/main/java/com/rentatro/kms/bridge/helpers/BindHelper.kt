/*
 * Exposes static entry points that take a JSON string from the Cocos2d-x side, post their work to
 * the UI thread of the current Cocos2dxActivity and return an empty string at once. Bind, unbind
 * and quick bind touch PluginManager.instance before reading PluginManager.plugins. Quick unbind
 * passes the request's channel to ComponentService.
 */
package com.rentatro.kms.bridge.helpers

import android.app.Activity
import android.util.Log

import com.rentatro.kms.bridge.PluginManager
import com.rentatro.kms.component.ComponentService

import evvalix.evvalix.evvalix.evvalix.plugins.EventPlugin

import org.cocos2dx.lib.Cocos2dxActivity
import org.json.JSONObject

object BindHelper {

    @JvmStatic
    fun doBind(params: String): String {
        // The cast assumes the Cocos2d-x context is an Activity. Any other context throws
        // ClassCastException on the calling thread, before anything is posted.
        val currentActivity = Cocos2dxActivity.getContext() as Activity
        currentActivity.runOnUiThread {
            PluginManager.instance
            try {
                (PluginManager.plugins?.get("auth") as EventPlugin)

            } catch (e: Exception) {
                Log.d("DoBind", e.toString())
            }

        }
        // Returns before the posted block runs, so the caller never sees its outcome.
        return ""
    }

    @JvmStatic
    fun doUnbind(params: String): String {
        val currentActivity = Cocos2dxActivity.getContext() as Activity
        currentActivity.runOnUiThread {
            PluginManager.instance
            (PluginManager.plugins?.get("auth") as EventPlugin)

        }
        return ""
    }

    @JvmStatic
    fun doQuickBind(params: String): String {
        Log.e("BindHelper","doQuickBind: $params")
        val currentActivity = Cocos2dxActivity.getContext() as Activity
        currentActivity.runOnUiThread {
            PluginManager.instance.quickBind(params)
        }

        return ""
    }

    @JvmStatic
    fun doQuickUnbind(params: String): String {
        val currentActivity = Cocos2dxActivity.getContext() as Activity
        currentActivity.runOnUiThread {
            try {
                // optString yields an empty channel when the key is absent. Malformed JSON throws
                // inside the posted block and is only logged.
                ComponentService.getInstance().doQuickUnlink(JSONObject(params).optString("channel"))
            } catch (e: Exception) {
                Log.d("DoQuickUnbind", e.toString())
            }
        }
        return ""
    }
}
