/*
 * Routes JSON-string requests from the host activity (login, bind, ad preload and show, analytics
 * events and user properties) to plugin objects kept in a shared name-keyed table, and forwards
 * activity lifecycle callbacks to every plugin in that table. All state lives in the companion
 * object, so every PluginManager instance shares one plugin table, one activity and one set of
 * flags. setActivity must run first: it stores the activity, registers the plugins once, attaches
 * the activity to them, installs the component callback and starts SDK initialization. The request
 * methods post their work to the UI thread through that activity, so they can be called from any
 * thread but not before setActivity.
 */
package com.rentatro.kms.bridge

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import com.rentatro.kms.component.ComponentService
import com.rentatro.kms.core.CoreWrapper
import com.belsalix.xsdk.AgentManger
import com.belsalix.xsdk.PluginWrapper
import com.belsalix.xsdk.thinkingdata.DefaultProperties
import app.bridge.plugin.core.api.activity.ActivityPlugin
import app.bridge.plugin.core.api.lifecycle.PluginLifecycle
import com.rentatro.kms.bridge.base.plugin.BasePlugin
import evvalix.evvalix.evvalix.evvalix.ComponentCallbackHandler
import evvalix.evvalix.evvalix.evvalix.plugins.AdsBridge
import evvalix.evvalix.evvalix.evvalix.plugins.AnalyticsBridge
import evvalix.evvalix.evvalix.evvalix.plugins.AppBridge
import evvalix.evvalix.evvalix.evvalix.plugins.EventPlugin
import evvalix.evvalix.evvalix.evvalix.plugins.PayPlugin
import evvalix.evvalix.evvalix.evvalix.plugins.NoOpLifecycleHandler
import evvalix.evvalix.evvalix.evvalix.plugins.QueuedMessageHandler
import evvalix.evvalix.evvalix.evvalix.plugins.StubLifecycleHandler
import evvalix.evvalix.evvalix.evvalix.plugins.SdkUtilityHandler
import evvalix.evvalix.evvalix.evvalix.plugins.UserCenterHandler
import evvalix.evvalix.evvalix.evvalix.plugins.PluginWrapperHandler
import java.util.Hashtable
import kotlin.jvm.JvmStatic
import org.json.JSONObject

/**
 * Implements PluginLifecycle so the host activity can pass its callbacks here; the overrides at
 * the end fan each one out to all registered plugins.
 */
class PluginManager : PluginLifecycle {

    companion object {
        /**
         * Singleton reference, written by getInstance and also by every constructor call.
         */
        private var current : PluginManager? = null
        /**
         * Exposed to Java as a getter named instance; each read goes through getInstance, so the
         * first read creates the manager.
         */
        @get:JvmName("instance")
        val instance : PluginManager get() = getInstance()
        /**
         * Holds plugins under names such as "ads", "auth" and "analytics"; stays null until a
         * constructor runs. Lookups cast the result to a concrete class, so a missing name or a
         * different class makes the cast throw.
         */
        var plugins : Hashtable<String, ActivityPlugin>? = null
        /**
         * Set only by setActivity; reading it earlier throws UninitializedPropertyAccessException.
         */
        private lateinit var activity : Activity
        /**
         * Makes registration run at most once per process; the constructor does not reset it.
         */
        private var initialized = false
        var started = false
        var pendingMessages = ArrayList<BasePlugin>()

        @JvmStatic
        fun getInstance(): PluginManager{
            // The constructor also writes current, so calling PluginManager() directly replaces
            // the singleton and resets plugins and pendingMessages.
            if(current == null) current = PluginManager()
            return current!!
        }

        /**
         * Gives every registered plugin the stored activity. It runs through
         * PluginWrapper.runOnMainThread after registration, while setActivity also attaches the
         * activity directly, so plugins receive attachActivity from both places.
         */
        private fun notifyPluginsActivity(){
            plugins!!.values.forEach {
                it.attachActivity(activity)
            }
        }

        /**
         * Parses params as JSON, reads the optional "channel" (empty if absent) and looks up the
         * "auth" plugin; any exception, including malformed JSON, is swallowed without logging.
         */
        private fun preLogin(params: String){
            try{
                val data = org.json.JSONObject(params)
                val channel = if(data.has("channel")) data.getString("channel") else ""
                plugins?.get("auth") as EventPlugin
            }catch (e: Exception){
            }
        }


        /**
         * Initializes the core modules with the activity. Only when the "compliance" module is not
         * supported does it set the channel_name default property and then load the plugins, so
         * the default properties are in place before any plugin loads.
         */
        private fun initCore(instance: PluginManager){

            CoreWrapper.initKMSModules(activity)
            if(!CoreWrapper.isSupportModule("compliance"))
            {
                val properties = Hashtable<String,String>()
                properties["channel_name"] =  instance.getChannel()
                DefaultProperties.setDefaultProperties(properties)
                // initCore already runs on the UI thread through initSdk, and
                // Activity.runOnUiThread runs the action at once when called from that thread.
                activity.runOnUiThread(this::initPlugins)
            }
        }

        /**
         * Initializes PluginWrapper with the activity, then has AgentManger load all plugins.
         */
        private fun initPlugins(){
            PluginWrapper.init(activity)
            AgentManger.getInstance().loadAllPlugins()
        }

        /**
         * "adsType" is required and a missing value throws inside the try; the exception is logged
         * under "LoadVideo". Example: {"adsType":2,"adsId":"r1"} gives rewardVideoId "r1",
         * rewardVideoInstanceId "r1" plus the current millis, and ad 7. Any type outside 0 to 3
         * keeps ad at 0 and sends an empty ext.
         */
        private fun doPreloadAd(params: String){
            try{
                val data = org.json.JSONObject(params)
                val adsType = data.getInt("adsType")
                val adsId = if(data.has("adsId")) data.getString("adsId") else ""
                val ext = Hashtable<String, String>()
                var ad = 0
                // Instance id: at most the last 17 characters of the ad id, slashes removed, plus a timestamp
                val adsInstanceKey = if(adsId.length > 18) adsId.substring(adsId.length-17) else adsId
                val adsInstanceId = "${adsInstanceKey.replace("/","",true)}${System.currentTimeMillis()}"

                // Types 0 to 3 are mapped as in doShowAd; type 0 sends no ids.
                when(adsType){
                    0 -> {
                        ad = 2
                    }
                    1 -> {
                        ext["interstitialId"] = adsId
                        ext["interstitialInstanceId"] = adsInstanceId
                        ad = 3
                    }
                    2 -> {
                        ext["rewardVideoId"] = adsId
                        ext["rewardVideoInstanceId"] = adsInstanceId
                        ad = 7
                    }
                    3 -> {
                        ext["splashId"] = adsId
                        ext["splashInstanceId"] = adsInstanceId
                        ad = 1
                    }
                }
                  // The ads plugin receives an empty string as its first argument and the mapped
                  // type with the ids.
                  val adsBridge = plugins?.get("ads") as AdsBridge
                  adsBridge.preloadAds("",ad, ext)
            }catch(e: Exception){
                Log.d("LoadVideo", e.toString())
            }
        }

        /**
         * Reads the optional "channel" (empty if absent), looks up the "auth" plugin and logs the
         * channel.
         */
        private fun doQuickBind(params: String){
            try{
                val data = org.json.JSONObject(params)
                val channel = if(data.has("channel")) data.getString("channel") else ""
                val plugin = plugins?.get("auth") as EventPlugin
                Log.d("doQuickBind","doQuickBind: $channel")
            }finally {
            }
        }

        /**
         * Optional fields default to position 0, width and height 200 and an empty scene. A banner
         * request {"adsType":0,"position":0} gets bannerposition "1" and ad type 2. Interstitial
         * and reward video requests carry no instance id; banner and splash requests do.
         */
        private fun doShowAd(params: String){
            try{
                val data = org.json.JSONObject(params)
                var ad = 0
                val adsType = data.getInt("adsType")
                val adsId = if(data.has("adsId")) data.getString("adsId") else ""
                val position = if(data.has("position")) data.getInt("position") else 0
                val width = if(data.has("width")) data.getInt("width") else 200
                val height = if(data.has("height")) data.getInt("height") else 200
                val currentScene = if(data.has("currentScene")) data.getString("currentScene") else ""
                val ext = Hashtable<String,String>()
                // Example: "aaaa/bbbb/cccc/dddd/ee" has 22 characters, so its last 17,
                // "bbbb/cccc/dddd/ee", are kept and become "bbbbccccddddee" plus the millis. An id
                // of exactly 18 characters is kept whole.
                val adsInstanceKey = if(adsId.length > 18) adsId.substring(adsId.length-17) else adsId
                val adsInstanceId = "${adsInstanceKey.replace("/","",true)}${System.currentTimeMillis()}"
                when(adsType)
                {
                    0 -> {
                        // Positions 0 and 1 are swapped, any other value is passed through
                        ad = when(position){
                            0 -> 1
                            1 -> 0
                            else -> position
                        }
                        ext["bannerId"] = adsId
                        ext["bannerposition"] = "${ad}"
                        ext["bannerWidth"] = "${width}"
                        ext["bannerHeight"] = "${height}"
                        ext["bannerInstanceId"] = adsInstanceId
                        ext["bannerScene"] = currentScene
                        // ad is reused here. It first held the swapped position for bannerposition
                        // and now becomes the ad type passed to showAds.
                        ad = 2
                    }
                    1 -> {
                        ext["interstitialId"] = adsId
                        ext["interstitialScene"] = currentScene
                        ad = 3
                    }
                    2 -> {
                        ext["rewardVideoId"] = adsId
                        ext["rewardVideoScene"] = currentScene
                        ad = 7
                    }
                    3 -> {
                        ext["splashId"] = adsId
                        ext["splashInstanceId"] = adsInstanceId
                        ext["splashScene"] = currentScene
                        ad = 1
                    }
                }
                val adsBridge = plugins?.get("ads") as AdsBridge
                adsBridge.showAds("",ad, ext)
            }catch(e: Exception){
                // JSON errors, a missing "adsType" and a failed "ads" lookup all end here and are
                // only logged.
                Log.d("ShowVideo", e.toString())
            }
        }
    }

    /**
     * Reads the APP_CHANNEL manifest meta-data value. No meta-data bundle, or a bundle without the
     * key, gives "release", and the value "txysdk" is replaced by a fixed name. Any exception,
     * including the activity not being set yet, also returns "release".
     */
    fun getChannel(): String{
        return try {
            val context = activity
            val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val bundle = appInfo.metaData
            val channel = if(bundle != null) bundle.getString("APP_CHANNEL") else "release"
            if("txysdk" == channel) "YingYongBao" else (channel ?: "release")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            "release"
        }
    }

    /**
     * Resets the shared plugin table and pending list and makes this object the singleton.
     */
    constructor(){
        plugins = Hashtable()
        pendingMessages = ArrayList()
        current = this
    }

    /**
     * The activity is stored first because registerPlugins, the attach loop and initSdk all read
     * it.
     */
    fun setActivity(activity: Activity){
        PluginManager.activity = activity
        registerPlugins()
        plugins!!.values.forEach {
            it.attachActivity(activity)
        }
        // The component callback is installed before initSdk starts the core modules.
        ComponentService.getInstance().setComponentCallback(ComponentCallbackHandler())
        initSdk()
    }

    /**
     * Calls ComponentService.fetchRemoteFile inside a run block on the "appManager" plugin; the
     * cast throws if that entry is absent, for example before setActivity.
     */
    fun refreshState(){
        var appManager = plugins?.get("appManager") as AppBridge
        appManager.run {
            ComponentService.getInstance().fetchRemoteFile()
        }
    }

    /**
     * Adds eleven plugins under fixed names. The flag is set before the inserts, so if an insert
     * throws, the exception is logged under "InitManager" and later calls do not retry.
     */
    fun registerPlugins() {
        try {

            if (!initialized) {
                initialized = true
                plugins!!["ads"] = AdsBridge()
                plugins!!["analytics"] = AnalyticsBridge()
                plugins!!["remote"] = QueuedMessageHandler()
                plugins!!["appManager"] = AppBridge()
                plugins!!["tool"] = SdkUtilityHandler()
                plugins!!["push"] = NoOpLifecycleHandler()
                plugins!!["service"] = StubLifecycleHandler()
                plugins!!["auth"] = EventPlugin()
                plugins!!["pay"] = PayPlugin()
                plugins!!["xsdk"] = PluginWrapperHandler()
                plugins!!["userCenter"] = UserCenterHandler()

                PluginWrapper.runOnMainThread { notifyPluginsActivity() }
            }

        } catch (e: Exception) {
            Log.d("InitManager", e.toString())
        }
    }


    /**
     * This and the other posting wrappers below hand the request to the UI thread and return at
     * once.
     */
    fun login(params: String) {
        activity.runOnUiThread{ preLogin(params) }
    }

    fun quickBind(params: String) {
        activity.runOnUiThread{ doQuickBind(params) }
    }

    fun initSdk(){
        activity.runOnUiThread { initCore(this) }
    }

    fun preloadAd(params: String) {
        activity.runOnUiThread { doPreloadAd(params) }
    }


    /**
     * "eventAttribute" holds a JSON object as a string. Example:
     * {"eventName":"level_up","eventAttribute":"{\"level\":3}"} sends pluginName "", event
     * "level_up" and properties {level=3}. The "analytics" lookup sits before the try, so a failed
     * cast there propagates to the caller.
     */
    fun logEvent(params: String) {
        Log.d("logEvent",params)
        val properties = Hashtable<String,Any>()
        val analytics = plugins?.get("analytics") as AnalyticsBridge
        try{
            val data = JSONObject(params)
            val eventName = if(data.has("eventName")) data.getString("eventName") else ""
            val pluginName = if(data.has("pluginName")) data.getString("pluginName") else ""
            if(data.has("eventAttribute")){
                val dataString = data.getString("eventAttribute")
                val eventData = JSONObject(dataString)
                for(key in eventData.keys()){
                    properties[key] = eventData.get(key)
                }
            }

            // Attributes are parsed first, but an empty or missing eventName sends nothing.
            if(eventName == "") return
            analytics.logEvent(pluginName, eventName, properties)

        }catch(e: Exception){
            Log.d("LogEvent",e.toString())
        }
    }

    /**
     * Same parsing as logEvent but reads "eventData", and the call is made even when eventName is
     * empty.
     */
    fun setUserProperties(params: String) {
        try{
            val analytics = plugins?.get("analytics") as AnalyticsBridge
            val data = JSONObject(params)
            var eventData = JSONObject()
            val properties = Hashtable<String,Any>()
            val pluginName = if(data.has("pluginName")) data.getString("pluginName") else ""
            val eventName = if(data.has("eventName")) data.getString("eventName") else ""
            if(data.has("eventData")) {
                val dataString = data.getString("eventData")
                eventData = JSONObject(dataString)
                for(key in eventData.keys()){
                    properties[key] = eventData.get(key)
                }
            }
            analytics.setUserProperties(pluginName,eventName ,properties)
        }catch(e: Exception){
            Log.d("setUserProperties",e.toString())
        }
    }

    fun showAd(params: String){
        activity.runOnUiThread { doShowAd(params) }
    }

    /**
     * This and the lifecycle overrides below call the same method on each plugin in Hashtable
     * iteration order, which is unspecified. They need a constructor to have run so that plugins
     * is non-null.
     */
    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {
        plugins!!.values.forEach { plugin ->
            plugin.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        plugins!!.values.forEach { plugin ->
            plugin.onDestroy()
        }
    }

    override fun onNewIntent(intent: Intent) {
        plugins!!.values.forEach { plugin ->
            plugin.onNewIntent(intent)
        }
    }

    override fun onPause() {
        plugins!!.values.forEach { plugin ->
            plugin.onPause()
        }
    }

    override fun onRestart() {
        plugins!!.values.forEach { plugin ->
            plugin.onRestart()
        }
    }

    override fun onResume() {
        plugins!!.values.forEach { plugin ->
            plugin.onResume()
        }
    }

    override fun onStop() {
        plugins!!.values.forEach { plugin ->
            plugin.onStop()
        }
    }
}
