/*
 * Routes analytics calls from the JS bridge to the plugins in AgentManger's analyticsPlugins map,
 * which is keyed by plugin name. Each public method either sends to every plugin when the name is
 * empty, or looks up one plugin after mapping "Adjust" to the "adjust" key. The invoke helpers
 * check isSupportFunction and then call optional plugin methods by reflection. Where the target
 * method takes a string, they first turn the Hashtable parameters into JSON text. The Activity and
 * lifecycle callbacks are all empty.
 */
package evvalix.evvalix.evvalix.evvalix.plugins

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.belsalix.xsdk.AgentManger
import com.belsalix.xsdk.InterfaceAnalytics

import java.lang.reflect.InvocationTargetException
import java.util.Hashtable

import org.json.JSONException
import org.json.JSONObject

class AnalyticsBridge : BaseJsBridge() {
    /**
     * 登录
     *
     * @param xsdkName 为空时对所有插件调用
     * @param userId   多平台对接用的id
     */
    fun login(xsdkName: String, userId: String) {
        val analyticsPlugins = AgentManger.getInstance().analyticsPlugins
        // An empty name means broadcast: every registered plugin receives the login with the same
        // userId.
        if ("" == xsdkName) {
            for ((_, value) in analyticsPlugins) {
                value.login(userId)
            }
        } else {
            var xsdkName = xsdkName
            // Only the exact spelling "Adjust" is lowercased; other names must match the map key
            // exactly, and an unknown name is ignored through the safe call below.
            if ("Adjust" == xsdkName) {
                xsdkName = "adjust"
            }
            val analytics = analyticsPlugins[xsdkName]
            analytics?.login(userId)
        }
    }

    /**
     * 日志事件
     *
     * @param pluginName 为空时对所有插件调用
     * @param eventId    EventId
     */
    @Throws(JSONException::class)
    fun logEvent(pluginName: String, eventId: String, hashtable: Hashtable<String, Any>) {
        Log.d("logEvent", "reportLogEvent: ")
        val analyticsPlugins = AgentManger.getInstance().analyticsPlugins
        if ("" == pluginName) {
            for ((key, value) in analyticsPlugins) {
                // Adjust always gets the plain eventId with its parameters dropped, and so does
                // every plugin when the table is empty. For example, with keys "adjust" and "x"
                // and the table {score=5}, adjust gets logEvent(eventId) while x gets the JSON
                // {"score":5} through invokeLogEvent.
                if (key == "adjust" || key == "Adjust" || hashtable.isEmpty()) {
                    value.logEvent(eventId)
                } else {
                    invokeLogEvent(value, eventId, hashtable)
                }
            }
        } else if ("adjust" == pluginName || "Adjust" == pluginName) {
            // Both spellings resolve to the "adjust" key, and parameters are never forwarded to
            // it.
            val analytics = analyticsPlugins["adjust"]
            analytics?.logEvent(eventId)
        } else {
            if (hashtable.isEmpty()) {
                // A missing plugin ends the call here; the parameter branch below does the same
                // through its null check.
                val analytics = analyticsPlugins[pluginName] ?: return
                analytics.logEvent(eventId)
            } else {
                val analytics = analyticsPlugins[pluginName]
                if (analytics != null) {
                    invokeLogEvent(analytics, eventId, hashtable)
                }
            }
        }
    }

    /**
     * Sends an event with parameters to one plugin. If the plugin reports support for
     * logEventWithJsonString, the table is turned into a JSON object and passed as its string
     * form; otherwise the parameters are dropped and plain logEvent is used.
     */
    @Throws(JSONException::class)
    fun invokeLogEvent(analytics: InterfaceAnalytics, eventId: String, paramsMap: Hashtable<String, Any>) {
        Log.d("reportLogEvent", "reportLogEvent: ")
        if (analytics.isSupportFunction("logEventWithJsonString")) {
            Log.d("isSupportFunction", "isSupportFunction: ")
            try {
                //Hashtable-->JSONObject
                val obj = JSONObject()
                val it = paramsMap.entries.iterator()
                while (it.hasNext()) {
                    val entry = it.next()
                    // Hashtable keys and values are never null, so each entry maps directly. A
                    // value that JSONObject rejects throws JSONException out of this method, since
                    // only reflection errors are caught.
                    obj.put(entry.key, entry.value)
                }
                // getDeclaredMethod searches only the plugin's own runtime class, not its
                // superclasses. The method must be declared there and take two String parameters,
                // the event id and the JSON text.
                val logEvent = analytics.javaClass.getDeclaredMethod("logEventWithJsonString", String::class.java, String::class.java)
                logEvent.invoke(analytics, eventId, obj.toString())

            } catch (e1: NoSuchMethodException) {
                e1.printStackTrace()
            } catch (e1: IllegalAccessException) {
                e1.printStackTrace()
            } catch (e1: InvocationTargetException) {
                e1.printStackTrace()
            }

        } else {
            analytics.logEvent(eventId)
        }
    }

    /**
     * 设置属性
     */
    fun setSharedProperties(xsdkName: String, hashtable: Hashtable<String, Any>) {
        val analyticsPlugins = AgentManger.getInstance().analyticsPlugins
        // Broadcast: each plugin decides on its own whether it supports the JSON variant.
        if ("" == xsdkName) {
            for ((key, value) in analyticsPlugins) {
                invokeSetSharedProperties(value, hashtable)
            }
        } else {
            var xsdkName = xsdkName
            if ("Adjust" == xsdkName) {
                xsdkName = "adjust"
            }
            val analytics = analyticsPlugins[xsdkName]
            if (analytics != null) {
                invokeSetSharedProperties(analytics, hashtable)
            }
        }
    }

    fun invokeSetSharedProperties(analytics: InterfaceAnalytics, sharedParams: Hashtable<String, Any>) {
        // Plugins without setSharedPropertiesWithJsonString get nothing; unlike logging, there is
        // no fallback call.
        if (analytics.isSupportFunction("setSharedPropertiesWithJsonString")) {
            try {
                //Hashtable-->JSONObject
                val obj = JSONObject()
                val it = sharedParams.entries.iterator()
                while (it.hasNext()) {
                    val entry = it.next()
                    obj.put(entry.key, entry.value)
                }
                val sharedPropertiesWithJsonString = analytics.javaClass.getDeclaredMethod("setSharedPropertiesWithJsonString", String::class.java)
                sharedPropertiesWithJsonString.invoke(analytics, obj.toString())

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 发送共享属性
     */
    fun sendSharedProperties(xsdkName: String, hashtable: Hashtable<String, Any>) {
        // Routes exactly like setSharedProperties and ends in invokeSetSharedProperties for each
        // target.
        val analyticsPlugins = AgentManger.getInstance().analyticsPlugins
        if ("" == xsdkName) {
            for ((key, value) in analyticsPlugins) {
                invokeSetSharedProperties(value, hashtable)
            }
        } else {
            var xsdkName = xsdkName
            if ("Adjust" == xsdkName) {
                xsdkName = "adjust"
            }
            val analytics = analyticsPlugins[xsdkName]
            if (analytics != null) {
                invokeSetSharedProperties(analytics, hashtable)
            }
        }
    }

    /**
     * Forwards eventId and the raw table, not JSON, to each target plugin through
     * invokeSetUserProperties.
     */
    fun setUserProperties(xsdkName: String, eventId: String, hashtable: Hashtable<String, Any>) {
        val analyticsPlugins = AgentManger.getInstance().analyticsPlugins
        if ("" == xsdkName) {
            for ((key, value) in analyticsPlugins) {
                invokeSetUserProperties(value, eventId, hashtable)
            }
        } else {
            var xsdkName = xsdkName
            if ("Adjust" == xsdkName) {
                xsdkName = "adjust"
            }
            val analytics = analyticsPlugins[xsdkName]
            if (analytics != null) {
                invokeSetUserProperties(analytics, eventId, hashtable)
            }
        }
    }

    fun invokeSetUserProperties(analytics: InterfaceAnalytics, eventId: String, userProperties: Hashtable<String, Any>?) {
        if (analytics.isSupportFunction("setUserProperties")) {
            try {
                // The target method must take a String and a Hashtable and be declared on the
                // plugin's own class; a null table is passed on as is.
                val setUserProperties = analytics.javaClass.getDeclaredMethod("setUserProperties", String::class.java, Hashtable::class.java)
                setUserProperties.invoke(analytics, eventId, userProperties)

            } catch (e1: Exception) {
                e1.printStackTrace()
            }

        }
    }

    /**
     * 上报购买事件
     *
     * @param eventId EventId
     */
    fun purchaseLogEvent(xsdkName: String, eventId: String, hashtable: Hashtable<String, Any>) {
        val analyticsPlugins = AgentManger.getInstance().analyticsPlugins
        if ("" == xsdkName) {
            for ((key, value) in analyticsPlugins) {
                invokePurchaseLogEvent(value, eventId, hashtable)
            }
        } else {
            // Applies the same Adjust mapping as the other methods, done inline.
            val analytics = analyticsPlugins[if ("Adjust" == xsdkName) "adjust" else xsdkName]
            if (analytics != null) {
                invokePurchaseLogEvent(analytics, eventId, hashtable)
            }
        }
    }

    /**
     * Passes the payment table unchanged to a purchaseLogEvent(String, Hashtable) declared on the
     * plugin class. Unsupported plugins are skipped, and failures are only printed.
     */
    fun invokePurchaseLogEvent(analytics: InterfaceAnalytics, eventId: String, paymentDetails: Hashtable<String, Any>) {
        if (analytics.isSupportFunction("purchaseLogEvent")) {
            try {
                val purchaseLogEvent = analytics.javaClass.getDeclaredMethod("purchaseLogEvent", String::class.java, Hashtable::class.java)
                purchaseLogEvent.invoke(analytics, eventId, paymentDetails)
            } catch (e1: Exception) {
                e1.printStackTrace()
            }

        }
    }

    /**
     * Needs no Activity or lifecycle handling; every callback below is empty.
     */
    override fun attachActivity(activity: Activity) {

    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onStop() {

    }

    override fun onDestroy() {

    }

    override fun onNewIntent(intent: Intent) {

    }

    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {

    }

    override fun onRestart() {

    }

}
