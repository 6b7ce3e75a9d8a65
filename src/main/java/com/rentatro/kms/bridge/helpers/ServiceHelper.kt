/*
 * Turns a JSON parameter string into calls on the agent's service plugin and always returns an
 * empty string. Each method can flatten the object under "data" into a Hashtable of strings,
 * checks for a "service" entry in PluginManager.plugins, and then calls the plugin from
 * AgentManger; any failure on the way is logged under the method's tag and ends the call.
 */
package com.rentatro.kms.bridge.helpers

import android.text.TextUtils
import android.util.Log
import com.rentatro.kms.bridge.PluginManager
import com.belsalix.xsdk.AgentManger
import evvalix.evvalix.evvalix.evvalix.plugins.StubLifecycleHandler
import java.util.Hashtable
import org.json.JSONObject

object ServiceHelper {
    @JvmStatic
    fun openService(params: String): String {
        PluginManager.instance
        try {
            var jsonParams: JSONObject = JSONObject()
            // An empty params string leaves jsonParams as an empty object, so start() is still
            // reached.
            if (!TextUtils.isEmpty(params)) {
                jsonParams = JSONObject(params)
            }
            val table: Hashtable<String, String> = Hashtable()
            if (jsonParams.has("data")) {
                // "data" is read as a string and parsed again, so the caller can send the inner
                // object as JSON text.
                val data = JSONObject(jsonParams.getString("data"))
                val keys: Iterator<String?> = data.keys()
                while (keys.hasNext()) {
                    val key: String = keys.next() as String
                    // Each value is stored as its text form. For example, {"level":5,"vip":true}
                    // gives "5" and "true", and a JSON null becomes "null".
                    table.put(key, data[key].toString())
                }
            }

            // The cast throws when plugins is null or has no "service" entry, which jumps to the
            // catch and skips start().
            PluginManager.plugins?.get("service") as StubLifecycleHandler
            val servicePlugin = AgentManger.getInstance().servicePlugin
            servicePlugin.start()
        } catch (exception: Exception) {
            Log.d("StartService", exception.toString())
        }
        return ""
    }

    @JvmStatic
    fun setUserInfo(params: String): String {
        PluginManager.instance
        try {
            // There is no empty check here, so an empty params string fails to parse and
            // setUserInfo is never called.
            val jsonParams = JSONObject(params)

            val table: Hashtable<String, String> = Hashtable()
            if (jsonParams.has("data")) {
                val data = JSONObject(jsonParams.getString("data"))
                val keys: Iterator<String?> = data.keys()
                while (keys.hasNext()) {
                    val key: String = keys.next() as String
                    table.put(key, data[key].toString())
                }
            }

            PluginManager.plugins?.get("service") as StubLifecycleHandler
            val servicePlugin = AgentManger.getInstance().servicePlugin
            servicePlugin.setUserInfo(table)

        } catch (exception: Exception) {
            Log.d("SetUserInfo", exception.toString())
        }

        return ""
    }
}
