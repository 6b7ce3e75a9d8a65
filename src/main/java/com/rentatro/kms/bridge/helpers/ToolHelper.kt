/*
 * Exposes vibration, device, language, spm, store, mail, crash-report and web-view actions as
 * static entry points that take a JSON string and return a String, mostly empty. Most methods
 * first cast the "tool" entry of PluginManager.plugins to SdkUtilityHandler. When that entry is
 * missing, the cast throws and the method logs under its own tag and returns "" or its default.
 * The data then comes from that handler or from ComponentService, CoreWrapper, deviceinfo and
 * AgentManger. initManager and getChannel have no catch, so their exceptions reach the caller.
 */
package com.rentatro.kms.bridge.helpers

import android.content.Context
import android.content.pm.PackageManager
import android.os.Vibrator
import android.util.Log
import com.rentatro.kms.bridge.PluginManager
import com.rentatro.kms.component.ComponentService
import com.rentatro.kms.core.CoreWrapper
import com.belsalix.module.util.deviceinfo
import com.belsalix.xsdk.AgentManger
import evvalix.evvalix.evvalix.evvalix.plugins.SdkUtilityHandler
import org.json.JSONArray
import org.json.JSONObject

object ToolHelper {
    @JvmStatic
    fun doVibrator(params: String): String {
        PluginManager.instance
        try {
            val plugin = PluginManager.plugins?.get("tool") as SdkUtilityHandler
            val jso = JSONObject(params)

            // Without "milliseconds" the call returns at once and logs nothing.
            if (!jso.has("milliseconds")) {
                return ""
            }

            // With "repeat", "milliseconds" must be an array used as a Vibrator pattern of
            // alternating wait and vibrate durations, and repeat is the index to loop back to, or
            // -1 to play once. For example, {"milliseconds":[0,200,100,200],"repeat":-1} vibrates
            // 200 ms, pauses 100 ms, vibrates 200 ms and stops.
            if (jso.has("repeat")) {
                val repeat = jso.getInt("repeat")
                // A non-array value throws ClassCastException here, outside the inner try, so it
                // is logged under "doVibrator".
                val durations = jso["milliseconds"] as JSONArray
                val milliseconds = LongArray(durations.length())

                for (i in 0 until durations.length()) {
                    milliseconds[i] = durations.getLong(i)
                }

                try {
                    // The !! throws when the handler has no activity; that and any vibrator error
                    // are swallowed by the inner catch without a log.
                    val vibrator = plugin.getActivity()!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    if (vibrator.hasVibrator()) {
                        vibrator.vibrate(milliseconds, repeat)
                    }
                } catch (exception: Exception) {
                    // vibration errors are ignored
                }
            } else {
                // Without "repeat" a single number is expected; an array here makes getLong throw,
                // and the outer catch logs it.
                val milliseconds = jso.getLong("milliseconds")
                try {
                    val vibrator = plugin.getActivity()!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    if (vibrator.hasVibrator()) {
                        vibrator.vibrate(milliseconds)
                    }
                } catch (exception: Exception) {
                    // vibration errors are ignored
                }
            }
        } catch (exception: Exception) {
            Log.d("doVibrator", exception.toString())
        }

        return ""
    }


    @JvmStatic
    fun getAnalyticsPluginNames(params: String): String {
        PluginManager.instance
        try {
            val plugin = PluginManager.plugins?.get("tool") as SdkUtilityHandler
            // The handler's string is returned as is; the result is "" only when the lookup or the
            // call throws.
            return plugin.getAnalyticsPluginNames()
        } catch (exception: Exception) {
            Log.d("GetAnalyticsPluginNames", exception.toString())
        }

        return ""
    }

    @JvmStatic
    fun getAppENV(params: String?): String {
        PluginManager.instance
        var appENV = ""

        try {
            val plugin = PluginManager.plugins?.get("tool") as SdkUtilityHandler
            try {
                // Reads the application's manifest meta-data for the package name the handler
                // reports.
                val ai = plugin.getActivity()!!.packageManager.getApplicationInfo(plugin.getAppPackageName(), PackageManager.GET_META_DATA)
                if (ai.metaData != null)
                    // A missing meta-data bundle and a missing APP_ENV key both give "".
                    appENV = ai.metaData.getString("APP_ENV") ?: ""
            } catch (e: Exception) {
                e.printStackTrace()
                // Lookup failures are printed rather than logged and give "", because appENV is
                // only assigned after the lookup succeeds.
                return appENV
            }
        } catch (exception: Exception) {
            Log.d("getAPPENV", exception.toString())
        }

        return appENV
    }

    @JvmStatic
    fun getDeviceId(params: String): String {
        PluginManager.instance
        var deviceId = ""
        try {
            // A missing "tool" entry makes this cast throw before the id is read, so the result is
            // then "" even when ComponentService holds one.
            val plugin = PluginManager.plugins?.get("tool") as SdkUtilityHandler
            // A null deviceId leaves the result as "".
            if (ComponentService.getInstance().deviceId != null) {
                deviceId = ComponentService.getInstance().deviceId!!
            }
        } catch (exception: Exception) {
            Log.d("GetDeviceId", exception.toString())
        }

        return deviceId
    }

    @JvmStatic
    fun getDeviceInfos(params: String?): String {
        PluginManager.instance
        try {
            val plugin = PluginManager.plugins?.get("tool") as SdkUtilityHandler
            val deviceName = deviceinfo.getDeviceName()
            val deviceModel = deviceinfo.getDeviceModel()

            val jso = JSONObject()

            try {
                // On Android's JSONObject, putting a null value leaves that key out, so the result
                // can be "{}".
                jso.put("deviceName", deviceName)
                jso.put("deviceModel", deviceModel)
            } catch (exception: Exception) {
                Log.d("getDeviceInfo", exception.toString())
            }

            // Returns text such as {"deviceName":"…","deviceModel":"…"}; the result is "" only
            // when the "tool" lookup or deviceinfo throws.
            return jso.toString()
        } catch (exception: Exception) {
            Log.d("getDeviceInfo", exception.toString())
        }

        return ""
    }


    @JvmStatic
    fun getLanguage(params: String?): String {
        PluginManager.instance
        try {
            val plugin = PluginManager.plugins?.get("tool") as SdkUtilityHandler
            // The tag comes from CoreWrapper and is returned only after the "tool" lookup
            // succeeds.
            return CoreWrapper.getLanguageTag()
        } catch (exception: Exception) {
            Log.d("getLanguage", exception.toString())
        }
        return ""
    }

    @JvmStatic
    fun getSpm(params: String?): String {
        PluginManager.instance
        try {
            val plugin = PluginManager.plugins?.get("tool") as SdkUtilityHandler
            // The value is read from the handler, while setSpm writes to ComponentService;
            // failures are logged under the "setSpm" tag.
            return plugin.getSpm()
        } catch (exception: Exception) {
            Log.d("setSpm", exception.toString())
        }

        return ""
    }

    @JvmStatic
    fun gotoReview(params: String): String {
        PluginManager.instance
        try {
            // params must be valid JSON; otherwise nothing is opened and the parse error is
            // logged.
            val json = JSONObject(params)
            var channel = ""
            if (json.has("channel")) {
                channel = json.getString("channel")
            }

            val plugin = PluginManager.plugins?.get("tool") as SdkUtilityHandler
            // The handler is given an empty string here.
            plugin.gotoReview("")
        } catch (exception: Exception) {
            Log.d("gotoReview", exception.toString())
        }

        return ""
    }


    /**
     * Replays calls queued in pendingMessages, then clears the list and marks the manager started.
     * There is no try block here, so an exception from invokeCallback reaches the caller. In that
     * case the list stays uncleared and started stays false.
     */
    @JvmStatic
    fun initManager(params: String?): String {
        PluginManager.instance
        for (pending in PluginManager.pendingMessages) {
            pending.invokeCallback(pending.pluginName, pending.functionName, pending.message)
        }
        PluginManager.pendingMessages.clear()
        PluginManager.instance
        PluginManager.started = true
        return ""
    }


    @JvmStatic
    fun openMail(params: String): String {
        PluginManager.instance
        try {
            val jso = JSONObject(params)
            var mail = ""
            // The key is spelled "mailAdress", and callers must use that spelling; without it
            // openMail receives "".
            if (jso.has("mailAdress")) {
                mail = jso.getString("mailAdress")
            }

            val plugin = PluginManager.plugins?.get("tool") as SdkUtilityHandler
            plugin.openMail(mail)
        } catch (exception: Exception) {
            Log.d("openMail", exception.toString())
        }

        return ""
    }

    @JvmStatic
    fun openMarket(params: String): String {
        PluginManager.instance
        try {
            val jso = JSONObject(params)
            var channel = ""
            if (jso.has("channel")) {
                channel = jso.getString("channel")
            }

            val plugin = PluginManager.plugins?.get("tool") as SdkUtilityHandler
            // openStore is given an empty string; params still has to parse as JSON for this line
            // to run.
            plugin.openStore("")
        } catch (exception: Exception) {
            Log.d("openMarket", exception.toString())
        }

        return ""
    }


    @JvmStatic
    fun reportException(params: String): String {
        PluginManager.instance
        try {
            val jso = JSONObject(params)
            var exceptionInfo = ""
            if (jso.has("info")) {
                exceptionInfo = jso.getString("info")
            }

            // The message is the caller's "info" text, or "" when it is absent, and the stack
            // trace is the one built here.
            val exception = Exception(exceptionInfo)
            val plugin = PluginManager.plugins?.get("tool") as SdkUtilityHandler
            val crashPlugin = AgentManger.getInstance().crashPlugin
            // With no crash plugin, the ?. call does nothing and the report is dropped without a
            // log.
            crashPlugin?.reportException(exception)
        } catch (exception: Exception) {
            Log.d("reportException", exception.toString())
        }

        return ""
    }

    @JvmStatic
    fun setSpm(params: String): String {
        PluginManager.instance
        try {
            val jso = JSONObject(params)
            var spm = ""

            if (jso.has("spm")) {
                spm = jso.getString("spm")
            }

            val plugin = PluginManager.plugins?.get("tool") as SdkUtilityHandler
            // A missing "spm" key stores "".
            ComponentService.getInstance().setSpm(spm)
        } catch (exception: Exception) {
            Log.d("setSpm", exception.toString())
        }

        return ""
    }

    @JvmStatic
    fun showWebScene(params: String): String {
        PluginManager.instance
        try {
            val plugin = PluginManager.plugins?.get("tool") as SdkUtilityHandler
            val jso = JSONObject(params)

            // Without "url" the call does nothing and logs nothing.
            if (jso.has("url")) {
                val url = jso.getString("url")
                plugin.openWebView(url)
            }
        } catch (exception: Exception) {
            Log.d("showWebScene", exception.toString())
        }

        return ""
    }

    @JvmStatic
    fun getChannel(params: String?): String {
        // There is no try here: params is ignored, and any exception from PluginManager.instance
        // or getChannel reaches the caller.
        return PluginManager.instance.getChannel()
    }
}
