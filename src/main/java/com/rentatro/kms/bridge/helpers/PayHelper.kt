/*
 * Translates payment requests from the Cocos2d-x layer, each a JSON string, for the PayPlugin
 * registered under "pay" in PluginManager.plugins. doPay copies every top-level JSON field into a
 * map for PayPlugin.pay. If any step fails, it reports the failure through the plugin's
 * "payCallBack" result with state 1. The other calls run synchronously on the caller's thread and
 * return a plain string: empty, or for order state a value that starts as "-1".
 */
package com.rentatro.kms.bridge.helpers

import android.util.Log

import com.rentatro.kms.bridge.PluginManager

import evvalix.evvalix.evvalix.evvalix.plugins.PayPlugin

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

object PayHelper {

    @JvmStatic
    public fun doPay(productInfo: String): String {
        val pm = PluginManager.instance
        // Logs the raw product JSON at debug level before parsing.
        Log.d("DoPay", productInfo)
        try {
            val payPlugin = PluginManager.plugins?.get("pay") as PayPlugin
            val jsonObject = JSONObject(productInfo)
            val payInfo = HashMap<String, Any>()
            // Values keep their JSON types. For example, {"price":0.99,"sku":"a"} yields a Double
            // and a String, and nested objects stay JSONObject.
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = jsonObject[key]
                payInfo[key] = value
            }
            payPlugin.pay(payInfo)
        } catch (e: Exception) {
            Log.d("DoPay", e.toString())

            // If the first failure was the pay plugin lookup itself, this lookup throws again and
            // only the inner log records it.
            try {
                val payPlugin = PluginManager.plugins?.get("pay") as PayPlugin
                val jsonObject = JSONObject()
                // state 1, with msg set to the exception text, marks the failure for the
                // "payCallBack" listener.
                jsonObject.put("state", 1)
                jsonObject.put("msg", e.toString())
                payPlugin.sendResult("payCallBack", jsonObject.toString())
            } catch (e: Exception) {
                Log.e("DoPay", e.toString())
            }
        }
        return ""
    }

    @JvmStatic
    @Throws(JSONException::class)
    public fun getOrderStateByOrderId(orderInfo: String): String {
        val pm = PluginManager.instance

        var orderState = "-1";

        val payPlugin = PluginManager.plugins?.get("pay") as PayPlugin
        val jsonObject = JSONObject(orderInfo)
        if (jsonObject.has("orderId")) {
            val channel = jsonObject.getString("channel")
            val orderId = jsonObject.getString("orderId")
            // This local orderInfo shadows the String parameter of the same name.
            val orderInfo = HashMap<String, String>()

            if (orderInfo.size > 0) {
                orderState = orderInfo["status"].toString()
            }
        }
        return orderState
    }

    @JvmStatic
    public fun getSkuInfo(skuInfo: String): String {
        val pm = PluginManager.instance

        // The pay plugin cast sits outside the try block, so a missing "pay" entry throws to the
        // caller. JSON errors are only logged.
        val payPlugin = PluginManager.plugins?.get("pay") as PayPlugin
        try {
            val jsonObject = JSONObject(skuInfo)
            val skuList = jsonObject.getString("skuList")
            val channel = jsonObject.getString("channel")
        } catch (e: Exception) {
            Log.d("GetSkuInfo", e.toString())
        }
        return ""

    }

    @JvmStatic
    public fun getSubscription(subInfo: String): String {
        val pm = PluginManager.instance
        val payPlugin = PluginManager.plugins?.get("pay") as PayPlugin
        try {
            val jsonObject = JSONObject(subInfo)
            val subHasMap = HashMap<String, String>()
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Unlike doPay, values are stored via toString, so nested objects become their
                // JSON text.
                val value = jsonObject[key].toString()
                subHasMap[key] = value
            }
        } catch (e: Exception) {
            Log.d("GetSubScription", e.toString())
        }

        return ""
    }

    @JvmStatic
    public fun replaceOrder(subInfo: String): String {
        val pm = PluginManager.instance
        val payPlugin = PluginManager.plugins?.get("pay") as PayPlugin
        try {
            val jsonObject = JSONObject(subInfo)
            var orderId = ""
            var channel = ""
            // channel is required because getString throws without it. orderId is optional and
            // stays empty when absent.
            channel = jsonObject.getString("channel")
            if (jsonObject.has("orderId")) {
                orderId = jsonObject.getString("orderId")
            }
        } catch (e: Exception) {
            Log.d("replaceOrder", e.toString())
        }
        return ""
    }
}
