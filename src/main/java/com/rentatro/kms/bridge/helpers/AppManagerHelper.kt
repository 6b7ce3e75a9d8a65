/*
 * Static app-management entry points for script calls. Most forward to the ComponentService
 * singleton or to the AppBridge registered as "appManager". The typed getters wrap a remote-config
 * lookup in a {"value": ...} JSON string, and getBatteryPower reads the last battery broadcast.
 * Commands return an empty string; only the getters and getAnnouncement return data.
 */
package com.rentatro.kms.bridge.helpers

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.util.Log
import com.rentatro.kms.bridge.PluginManager
import evvalix.evvalix.evvalix.evvalix.plugins.AppBridge
import com.rentatro.kms.component.ComponentService
import org.json.JSONObject

object AppManagerHelper {

    @JvmStatic
    fun checkUpdate(params: String): String {
        val mAppMgr =
            PluginManager.plugins
                ?.get("appManager") as AppBridge

        ComponentService.getInstance().checkUpdate()
        return ""
    }

    @JvmStatic
    fun closeNoticeView(params: String): String {
        val mAppMgr = PluginManager.plugins?.get("appManager") as AppBridge

        ComponentService.getInstance().tryCloseView()

        return ""
    }

    @JvmStatic
    fun doCheckVersionManifest(params: String): String {
        val mAppMgr = PluginManager.plugins?.get("appManager") as AppBridge

        return ""
    }

    @JvmStatic
    fun doShowNoticeView(params: String): String {
        val mAppMgr = PluginManager.plugins?.get("appManager") as AppBridge

        ComponentService.getInstance().showNoticeView()

        return ""
    }

    @JvmStatic
    fun downloadWithInstall(params: String): String {

        val mAppMgr = PluginManager.plugins?.get("appManager")
        try {
            // Both downloadUrl and fileName are required; if either is missing, getString throws,
            // the error is logged and nothing is downloaded.
            val jsonObject = JSONObject(params)
            val url = jsonObject.getString("downloadUrl")
            val name = jsonObject.getString("fileName")
            val mApp = mAppMgr as AppBridge
            mApp.downloadAndInstallOnUi(url, name)
        } catch (e: Exception) {
            Log.e("downloadWithInstall", e.toString())
        }

        return ""
    }

    @JvmStatic
    fun fetch(params: String): String {
        try {
            // Empty params, or JSON without fetchTime, refresh state through PluginManager; e.g.
            // {"fetchTime":30} triggers fetchRemoteFile instead, and malformed JSON only prints a
            // stack trace.
            if (params.isEmpty()) PluginManager.instance.refreshState()
            else {
                val jsonObject = JSONObject(params);

                if (jsonObject.has("fetchTime")) {
                    // A non-numeric fetchTime makes getLong throw, so neither fetch path runs.
                    val second = jsonObject.getLong("fetchTime")

                    val mApp = PluginManager.plugins?.get("appManager") as AppBridge
                    ComponentService.getInstance().fetchRemoteFile()
                } else PluginManager.instance.refreshState()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    @JvmStatic
    fun fetchAnnouncement(params: String): String {
        val mAppMgr = PluginManager.plugins?.get("appManager") as AppBridge

        ComponentService.getInstance().fetchAnnouncement()
        return ""
    }


    @JvmStatic
    fun getAnnouncement(params: String): String {

        val mAppMgr = PluginManager.plugins?.get("appManager") as AppBridge

        // Unlike the command methods, this returns the announcement text from ComponentService
        // directly to the caller.
        return ComponentService.getInstance().getAnnouncements()
    }
    @JvmStatic
    fun getBatteryPower(params: String): String {
        val mAppMgr = PluginManager.plugins?.get("appManager") as AppBridge

        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Registering a null receiver for ACTION_BATTERY_CHANGED registers nothing and returns the
        // current sticky battery intent, or null if there is none.
        val intent = mAppMgr.mActivity.registerReceiver(null, ifilter)
        val batteryPct = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)

        // EXTRA_LEVEL is returned as stored in the intent; "-1" is returned both when the extra is
        // absent and when no sticky intent exists.
        return "${batteryPct ?: "-1"}"
    }

    @JvmStatic
    fun getBoolean(params: String): String {
        // The getters share a shape: {"key":"k"} yields {"value":...}, while malformed input or a
        // missing key leaves the result empty and returns "{}".
        var result: JSONObject = JSONObject()
        try {
            val obj = JSONObject(params)
            val key = obj.getString("key")

            val mAppMgr =  PluginManager.plugins?.get("appManager") as AppBridge

            val value = ComponentService.getInstance().getRemoteConfigBoolean(key)
            result.put("value",value)
        } catch (e:  Exception) {
            e.printStackTrace()
        }
        return result.toString()
    }

    @JvmStatic
    fun getDouble(params: String): String {
        var result: JSONObject = JSONObject()
        try {
            val obj = JSONObject(params)
            val key = obj.getString("key")

            val mAppMgr =  PluginManager.plugins?.get("appManager") as AppBridge

            // JSONObject.put rejects NaN and infinite doubles with a JSONException, so such a
            // config value yields "{}".
            val value = ComponentService.getInstance().getRemoteConfigDouble(key)
            result.put("value", value)
        } catch (e:  Exception) {
            e.printStackTrace()
        }
        return result.toString()
    }

    @JvmStatic
    fun getInt(params: String): String {
        var result: JSONObject = JSONObject()
        try {
            val obj = JSONObject(params)
            val key = obj.getString("key")

            val mAppMgr =  PluginManager.plugins?.get("appManager") as AppBridge

            val value = ComponentService.getInstance().getRemoteConfigInt(key)
            result.put("value",value)
        } catch (e:  Exception) {
            e.printStackTrace()
        }

        return result.toString()
    }

    @JvmStatic
    fun getLong(params: String): String {
        var result: JSONObject = JSONObject()
        try {
            val obj = JSONObject(params)
            val key = obj.getString("key")

            val mAppMgr =  PluginManager.plugins?.get("appManager") as AppBridge

            val value = ComponentService.getInstance().getRemoteConfigLong(key)
            result.put("value",value)
        } catch (e:  Exception) {
            e.printStackTrace()
        }

        return result.toString()
    }

    @JvmStatic
    fun getString(params: String): String {
        var result: JSONObject = JSONObject()
        try {
            val obj = JSONObject(params)
            val key = obj.getString("key")

            val mAppMgr =  PluginManager.plugins?.get("appManager") as AppBridge
            val value: String = ComponentService.getInstance().getRemoteConfigString(key)

            result.put("value",value)
        } catch (e:  Exception) {
            e.printStackTrace()
        }

        return result.toString()
    }

    @JvmStatic
    fun startWatchNetSpeed(params: String): String {
        val mAppMgr = PluginManager.plugins?.get("appManager") as AppBridge
        // Watching starts through the AppBridge's UI-thread method, while stopWatchNetSpeed goes
        // through ComponentService.
        mAppMgr.startNetSpeedWatchOnUi()
        return ""
    }
    @JvmStatic
    fun stopWatchNetSpeed(params: String): String {
        val mAppMgr = PluginManager.plugins?.get("appManager") as AppBridge

        ComponentService.getInstance().stopWatchNetSpeed()

        return ""
    }
}
