/*
 * Static analytics entry points that take a JSON string from script. The purchase and property
 * methods parse pluginName and eventData into a Hashtable and pass them to the AnalyticsBridge
 * registered as "analytics". logEvent and setUserProperties forward the raw string to
 * PluginManager. Every method returns an empty string, so no result flows back through the return
 * value.
 */
package com.rentatro.kms.bridge.helpers

import android.util.Log
import com.rentatro.kms.bridge.PluginManager
import evvalix.evvalix.evvalix.evvalix.plugins.AnalyticsBridge
import java.util.Hashtable
import org.json.JSONObject

object AnalyticsHelper {
    @JvmStatic
    fun purchaseLogEvent(params: String): String {
        // The lookup and cast run before the try, so a missing or differently typed analytics
        // plugin throws to the caller instead of being logged.
        val xAnalytics =
            PluginManager.plugins
                ?.get("analytics") as AnalyticsBridge
        val eventPros = Hashtable<String, Any>()
        try {
            //将字符串转换为JSON对象
            val jsonObject = JSONObject(params)
            //处理JSON对象
            var pluginName: String = ""
            // Absent keys fall back to empty names rather than failing; e.g. {"eventData":{}}
            // sends pluginName "" and eventName "" with an empty table.
            if (jsonObject.has("pluginName")) {
                pluginName = jsonObject.getString("pluginName")
            }
            var eventName: String = "";
            if (jsonObject.has("eventName")) {
                eventName = jsonObject.getString("eventName")
            }
            if (jsonObject.has("eventData")) {
                // getString yields the value's text, so eventData may be a nested object or a
                // string holding JSON; both are reparsed here.
                val eventParams = JSONObject(jsonObject.getString("eventData"))
                val keys = eventParams.keys()
                while (keys.hasNext()) {
                    var key: String = keys.next()
                    // Values keep their parsed JSON types, e.g. {"price":1.5} stores a Double
                    // under "price".
                    eventPros[key] = eventParams.get(key)
                }
            }
            xAnalytics.purchaseLogEvent(pluginName, eventName, eventPros);
        } catch (e: Exception) {
            //异常处理
            Log.d("PurchaseLogEvent",e.toString())
        }
        return ""
    }

    @JvmStatic
    fun setDynamicProperties(params: String): String {
        try {
            // Here the lookup sits inside the try, so a missing plugin is only logged.
            val xAnalytics = PluginManager.plugins?.get("analytics") as AnalyticsBridge
            //将字符串转换为JSON对象
            val jsonObject: JSONObject = JSONObject(params);
            //处理JSON对象
            val result: JSONObject = JSONObject();
            val iEventPros = Hashtable<String, Any>()
            var pluginName: String = "";
            if (jsonObject.has("pluginName")) {
                pluginName = jsonObject.getString("pluginName");
            }

            if (jsonObject.has("eventData")) {
                val eventParams = JSONObject(jsonObject.getString("eventData"))
                val keys = eventParams.keys()
                while (keys.hasNext()) {
                    var key: String = keys.next()
                    iEventPros[key] = eventParams.get(key)
                }
            }

            // Dynamic properties are sent through sendSharedProperties, with the same table shape
            // that setSharedProperties builds but a different bridge method.
            xAnalytics.sendSharedProperties(pluginName, iEventPros);
        } catch (e: Exception) {
            //异常处理
            Log.d("setDynamicProperties",e.toString())
        }
        return ""
    }

    @JvmStatic
    fun setSharedProperties(params: String): String {
        // The raw payload is logged before parsing, so it appears even when parsing fails.
        Log.d("setSharedProperties",params)
        try {
            val xAnalytics =
                PluginManager.plugins
                    ?.get("analytics") as AnalyticsBridge
            //将字符串转换为JSON对象
            val jsonObject: JSONObject = JSONObject(params);
            //处理JSON对象
            val result: JSONObject = JSONObject();
            var eventPros = Hashtable<String, Any>()
            var pluginName: String = "";
            if (jsonObject.has("pluginName")) {
                pluginName = jsonObject.getString("pluginName");
            }

            if (jsonObject.has("eventData")) {
                val eventParams = JSONObject(jsonObject.getString("eventData"))
                val keys = eventParams.keys()
                while (keys.hasNext()) {
                    var key: String = keys.next()
                    eventPros[key] = eventParams.get(key)
                }
            }

            xAnalytics.setSharedProperties(pluginName, eventPros);
        } catch (e: Exception) {
            //异常处理
            Log.d("setSharedProperties",e.toString())
        }
        return ""
    }

    @JvmStatic
    fun logEvent(params: String): String {
        // logEvent and setUserProperties do no parsing here; PluginManager receives the string
        // unchanged.
        PluginManager.instance.logEvent(params)
        return ""
    }

    @JvmStatic
    fun setUserProperties(params: String): String {
        PluginManager.instance.setUserProperties(params)
        return ""
    }
}
