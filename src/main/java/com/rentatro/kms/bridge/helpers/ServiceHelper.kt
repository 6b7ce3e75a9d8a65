package com.rentatro.kms.bridge.helpers

import android.text.TextUtils
import android.util.Log
import com.rentatro.kms.bridge.PluginManager
import com.belsalix.xsdk.AgentManger
import evvalix.evvalix.evvalix.evvalix.plugins.StubLifecycleHandler
import java.util.Hashtable
import org.json.JSONObject

/**
 * Bridge entry points that take a JSON string and always return an empty string. Failures are
 * logged under the method's tag and never thrown to the caller.
 */
object ServiceHelper {
    @JvmStatic
    fun openService(params: String): String {
        PluginManager.instance
        try {
            var jsoned_params: JSONObject = JSONObject()
            // An empty params string keeps the empty object, so there is no "data" key and no
            // table entries.
            if (!TextUtils.isEmpty(params)) {
                jsoned_params = JSONObject(params)
            }
            val table: Hashtable<String, String> = Hashtable()
            if (jsoned_params.has("data")) {
                // "data" holds a JSON object encoded as a string, so it is parsed a second time.
                // Each value is stored as its toString() text, so numbers and nested objects
                // become strings.
                val data_jsoned_params_tmp = jsoned_params.getString("data")
                val loginData = JSONObject(data_jsoned_params_tmp)
                val keysLd: Iterator<String?> = loginData.keys()
                while (keysLd.hasNext()) {
                    val key: String = keysLd.next() as String
                    table.put(key, loginData[key].toString())
                }
            }

            // A missing "service" plugin makes this cast throw, so start() is skipped and only the
            // log line remains.
            val adapter = PluginManager.plugins?.get("service") as StubLifecycleHandler
            val agent_manager = AgentManger.getInstance()
            val service_ad_plugin = agent_manager.servicePlugin
            service_ad_plugin.start()
        } catch (exception: Exception) {
            Log.d("StartService", exception.toString())
        }
        return ""
    }

    @JvmStatic
    fun setUserInfo(params: String): String {
        PluginManager.instance
        try {
            // Unlike openService, an empty params string throws here, so setUserInfo is never
            // reached.
            val jsoned_params = JSONObject(params)

            val table: Hashtable<String, String> = Hashtable()
            if (jsoned_params.has("data")) {
                val data_jsoned_params_tmp = jsoned_params.getString("data")
                val loginData = JSONObject(data_jsoned_params_tmp)
                val keysLd: Iterator<String?> = loginData.keys()
                while (keysLd.hasNext()) {
                    val key: String = keysLd.next() as String
                    table.put(key, loginData[key].toString())
                }
            }

            val userCenter = PluginManager.plugins?.get("service") as StubLifecycleHandler
            val agent_manager = AgentManger.getInstance()
            val service_ad_plugin = agent_manager.servicePlugin
            service_ad_plugin.setUserInfo(table)

        } catch (exception: Exception) {
            Log.d("SetUserInfo", exception.toString())
        }

        return ""
    }
}
