/*
 * Bridges login-related calls from the Cocos2d-x layer into ComponentService and the analytics
 * plugin, reading each request as a JSON string. doLogin, doQuickLogin and doLogout post their
 * work to the activity's UI thread and return an empty string immediately. The others run on the
 * caller's thread. Most calls first touch PluginManager.instance and cast an entry of
 * PluginManager.plugins, so a missing or mistyped plugin raises an exception; where a try block
 * surrounds the cast, that exception is only logged.
 */
package com.rentatro.kms.bridge.helpers

import android.app.Activity
import android.util.Log

import com.rentatro.kms.bridge.PluginManager
import com.rentatro.kms.component.ComponentService

import evvalix.evvalix.evvalix.evvalix.plugins.AnalyticsBridge
import evvalix.evvalix.evvalix.evvalix.plugins.EventPlugin

import org.cocos2dx.lib.Cocos2dxActivity
import org.json.JSONObject

object LoginHelper {
    @JvmStatic
    fun logout(params: String) {
        val pm = PluginManager.instance
        try {
            val authPlugin = PluginManager.plugins?.get("auth") as EventPlugin
            val jsonObject = JSONObject(params)
            var channel = ""
            if (jsonObject.has("channel")) {
                channel = jsonObject.getString("channel")
            }
            ComponentService.getInstance().logout()
        } catch (e: Exception) {
            Log.d("DoLoginOut", e.toString())
        }
    }

    @JvmStatic
    fun isLogin(params: String): String {
        // The result is the string form of a Boolean, "true" or "false". It stays "false" when the
        // auth plugin cannot be read.
        var isLogin = "false";
        val pm = PluginManager.instance
        try {
            val authPlugin = PluginManager.plugins?.get("auth") as EventPlugin
            isLogin = authPlugin.loggedIn.toString()
        } catch (e: Exception) {
            Log.d("IsLoginedIn", e.toString())
        }
        return isLogin
    }

    /**
     * No try block here: a missing auth plugin throws out to the caller, and params are forwarded
     * to ComponentService unchanged.
     */
    @JvmStatic
    fun setUserInfo(params: String): String {
        val pm = PluginManager.instance
        val authPlugin = PluginManager.plugins?.get("auth") as EventPlugin
        ComponentService.getInstance().setUserInfo(params)
        return ""
    }

    @JvmStatic
    fun setUserId(params: String): String {
        PluginManager.instance;
        try {
            // Expects params like {"userId":"42"}. A missing userId key throws JSONException from
            // getString, so the analytics login is skipped and only a log line is written.
            val jsonObject = JSONObject(params)
            var userId = jsonObject.getString("userId")
            val analyticsPlugin = PluginManager.plugins?.get("analytics") as AnalyticsBridge
            analyticsPlugin.login("", userId)
        } catch (e: Exception) {
            Log.d("SetUserId", e.toString())
        }

        return "";
    }

    @JvmStatic
    fun doLogin(params: String?): String {
        val currentActivity = Cocos2dxActivity.getContext() as Activity
        currentActivity.runOnUiThread {
            val pm = PluginManager.instance
            try {
                val authPlugin = PluginManager.plugins?.get("auth") as EventPlugin
                val jsonObject = JSONObject(params)
                var isQuickLogin = false
                // isQuickLogin defaults to false when the key is absent. For example,
                // {"isQuickLogin":true} starts a quick login and {} a normal one.
                if (jsonObject.has("isQuickLogin")) {
                    isQuickLogin = jsonObject.getBoolean("isQuickLogin")
                }
                ComponentService.getInstance().doLogin(isQuickLogin)
            } catch (e: Exception) {
                Log.d("DoLogin", e.toString())
            }
        }
        return ""
    }

    @JvmStatic
    fun doQuickLogin(params: String): String {
        val currentActivity = Cocos2dxActivity.getContext() as Activity
        currentActivity.runOnUiThread {
            val pm = PluginManager.instance
            try {
                // Reads the "tool" entry, not "auth", and casts it to EventPlugin. A different
                // type there throws and is logged.
                var authPlugin = PluginManager.plugins?.get("tool") as EventPlugin
                val jsonObject = JSONObject(params)
                if (jsonObject.has("channel")) {
                    jsonObject.getString("channel")
                }
            } catch (e: Exception) {
                Log.d("DoQuickLogin", e.toString())
            }
        }

        return ""
    }

    @JvmStatic
    fun refreshOauthToken(params: String): String {

        return ""
    }

    @JvmStatic
    fun doLogout(params: String): String {
        val currentActivity = Cocos2dxActivity.getContext() as Activity
        // ComponentService logout then runs on the UI thread, and its outcome is not reflected in
        // the returned empty string.
        currentActivity.runOnUiThread {
            logout(params)
        }
        return ""
    }
}
