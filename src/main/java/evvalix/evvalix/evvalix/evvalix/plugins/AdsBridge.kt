/*
 * Connects the ad plugins registered with AgentManger to the engine and to analytics. The engine
 * calls showAds or preloadAds. These store ids, instance ids and scenes for each ad kind in the
 * tables, then forward the request to one named plugin or to all of them. Each plugin result comes
 * back through the callback added in attachActivity, where reportAdEvent turns its state code into
 * a PluginManager analytics event and a sendCallback to the engine. States 30 and 32 also open and
 * close a reward session whose count and time are sent as user properties, and onStop and
 * onRestart pause and resume that session's timer flag.
 */
package evvalix.evvalix.evvalix.evvalix.plugins

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.rentatro.kms.bridge.PluginManager
import com.belsalix.xsdk.ActionCallback
import com.belsalix.xsdk.AgentManger
import com.belsalix.xsdk.InterfaceAds
import com.belsalix.xsdk.PluginWrapper

import java.util.Hashtable

import org.json.JSONObject

class AdsBridge: BaseJsBridge() {
	/**
	 * Whether session time should be counting. It is set at 30 and cleared at 32, and onStop and
	 * onRestart toggle it only while adSessionActive is true.
	 */
	var adTimerRunning = false
	/**
	 * True from a state 30 until the next state 32.
	 */
	var adSessionActive = false
	/**
	 * Zeroed at 30. At 32 its value is sent as total_ad_time and then zeroed again.
	 */
	var adElapsedTime = 0
	/**
	 * The PollingThread of the current session; an older one stops counting when it sees another.
	 */
	var pollingThread: Thread? = null
	var logTag = "AdsPlugin"
	/**
	 * These three tables are keyed by ad kind: banner, interstitial, rewardVideo or splash.
	 * reportAdEvent reads these exact keys, so showAds and preloadAds must write the same
	 * spellings.
	 */
	var adIds = Hashtable<String, String>()
	var adScenes = Hashtable<String, String>()
	var adInstanceIds = Hashtable<String, String>()
	/**
	 * Maps the engine operation, show or preload, to the JavaScript callback name that
	 * sendCallback targets.
	 */
	var callbackNames = Hashtable<String,String>()
	/**
	 * Cleared by state 34, set by state 35, and read by state 32 into kms_is_fully_display. The
	 * sequence 34, 35, 32 closes with true, while 34, 32 closes with false.
	 */
	var rewardFullyDisplayed = false
	
	override fun attachActivity(activity: Activity) {
		// PluginManager attaches each plugin more than once; the result callback is added only on
		// the first attach, so each ad result reaches the engine once.
		if (callbackNames.isNotEmpty()) return
		//初始化回调 Callback
		callbackNames.put("show", "showCallBack")
		callbackNames.put("preload","loadCallBack")

		PluginWrapper.addCallback(object : ActionCallback {
			override fun onActionResult(sender: Any?, stateCode: Int, message: String?) {
				// Results from senders that are not InterfaceAds are ignored. reportAdEvent runs
				// first for every state, so the engine and analytics hear about 30 and 32 before
				// the session bookkeeping below.
				if (sender is InterfaceAds) {
					reportAdEvent(stateCode,message)
					try{
						var userAddData = JSONObject()
						if (stateCode == 30) {
							adSessionActive = true
							adTimerRunning = true
							adElapsedTime = 0
							// A new PollingThread is started on each 30, even when a session is
							// already open, and pollingThread always holds the newest one.
							var thread = PollingThread(this@AdsBridge)
							pollingThread = thread
							thread.start()
							userAddData.put("total_ad_num", 1)
							sendEvent(this@AdsBridge,"user_add",userAddData.toString());
						}
						if (stateCode == 32) {
							adSessionActive = false
							adTimerRunning = false
							// Copied before zeroing so the reported value is the one built up
							// since the last 30.
							val adTime = adElapsedTime
							adElapsedTime = 0
							userAddData.put("total_ad_time", adTime)
							sendEvent(this@AdsBridge,"user_add",userAddData.toString());
						}
					}catch (e:Exception){
						Log.e(logTag,e.toString());
					}
				}
			}
		})
	}

	/**
	 * Builds an analytics event with pluginName, eventName and eventAttribute, and sends the
	 * matching engine callback. The state range picks the ad kind: 10–19 banner, 20–29
	 * interstitial, 30–39 reward, 50–59 splash. Any other state returns before logging. A state
	 * inside a range that has no branch, such as 16, still logs an event with attributes but no
	 * eventName.
	 */
	fun reportAdEvent(state : Int, data:String?){
		try {
			var jsonObj = JSONObject()
			var attrObj = JSONObject()
			jsonObj.put("pluginName","")
			var event:String = ""
			if(state in 10..19){
				//banner
				attrObj.put("kms_ad_id", adIds.get("banner"));
				attrObj.put("kms_ad_scenes", adScenes.get("banner"));
				attrObj.put("kms_ad_type", "banner");
				attrObj.put("kms_ad_instance_id", adInstanceIds.get("banner"));
				when (state) {
					13 ->{
						jsonObj.put("eventName", "kms_preload_ad");
						attrObj.put("kms_is_success", true);
						sendCallback(state,data,callbackNames.get("show"))
					}
					10 -> {
						jsonObj.put("eventName", "kms_show_ad");
						attrObj.put("kms_is_success", true);
						sendCallback(state,data,callbackNames.get("show"))
					}
					11 -> {
						jsonObj.put("eventName", "kms_click_ad");
						sendCallback(state,data,callbackNames.get("show"))
					}
					12 -> {
						jsonObj.put("eventName", "kms_show_ad");
						attrObj.put("kms_is_success", false);
						attrObj.put("kms_error_id", state);
						attrObj.put("kms_error_reason", data);
						sendCallback(state,data,callbackNames.get("show"))
					}
					15 -> {
						jsonObj.put("eventName", "kms_preload_ad");
						attrObj.put("kms_is_success", false);
						attrObj.put("kms_error_id", state);
						attrObj.put("kms_error_reason", data);
						sendCallback(state,data,callbackNames.get("preload"))
					}
					14 -> {
						jsonObj.put("eventName", "kms_close_ad");
						attrObj.put("kms_is_fully_display", true);
						sendCallback(state,data,callbackNames.get("show"))
					}
				}
				// The attributes are stored as a JSON string, not a nested object, so the logged
				// event contains escaped JSON.
				jsonObj.put("eventAttribute",  attrObj.toString());
				event = jsonObj.toString();
			}
			else if(state in 20..29) {
				//inter
				attrObj.put("kms_ad_id", adIds.get("interstitial"));
				attrObj.put("kms_ad_type", "interstitial");
				attrObj.put("kms_ad_instance_id", adInstanceIds.get("interstitial"));
				// Only show, click and close (20, 21, 23) add the interstitial scene. Preload
				// success and both failures leave it out.
				when(state) {
					25 ->{
						jsonObj.put("eventName", "kms_preload_ad");
						attrObj.put("kms_is_success", true);
						sendCallback(state,data,callbackNames.get("preload"))
					}
                    20 -> {
                        attrObj.put("kms_ad_scenes", adScenes.get("interstitial"));
						jsonObj.put("eventName", "kms_show_ad");
						attrObj.put("kms_is_success", true);
						sendCallback(state,data,callbackNames.get("show"))
					}
					21 -> {
                        attrObj.put("kms_ad_scenes", adScenes.get("interstitial"));
						jsonObj.put("eventName", "kms_click_ad");
						sendCallback(state,data,callbackNames.get("show"))
					}
					22 -> {
						jsonObj.put("eventName", "kms_show_ad");
						attrObj.put("kms_is_success", false);
						// Both interstitial failures, 22 and 24, log kms_error_id 12, while the
						// engine callback gets the original state.
						attrObj.put("kms_error_id", 12);
						attrObj.put("kms_error_reason", data);
						sendCallback(state,data,callbackNames.get("show"))
					}
					24 -> {
						jsonObj.put("eventName", "kms_preload_ad");
						attrObj.put("kms_is_success", false);
						attrObj.put("kms_error_id", 12);
						attrObj.put("kms_error_reason", data);
						sendCallback(state,data,callbackNames.get("preload"))
					}
					23 -> {
                        attrObj.put("kms_ad_scenes", adScenes.get("interstitial"));
						jsonObj.put("eventName", "kms_close_ad");
						attrObj.put("kms_is_fully_display", true);
						sendCallback(state,data,callbackNames.get("show"))
					}
				}
				jsonObj.put("eventAttribute",  attrObj.toString());
				event = jsonObj.toString();
			}
			else if(state in 30..39) {
				//reward
				attrObj.put("kms_ad_id", adIds.get("rewardVideo"));
				attrObj.put("kms_ad_type", "rewardVideo");
				attrObj.put("kms_ad_instance_id", adInstanceIds.get("rewardVideo"));
				when(state){
					36 ->{
						jsonObj.put("eventName", "kms_preload_ad");
						attrObj.put("kms_is_success", true);
						sendCallback(state,data,callbackNames.get("preload"))
					}
					30 -> {
						jsonObj.put("eventName", "kms_show_ad");
						attrObj.put("kms_ad_scenes", adScenes.get("rewardVideo"));
						attrObj.put("kms_is_success", true);
						sendCallback(state,data,callbackNames.get("show"))
					}
					31 -> {
						jsonObj.put("eventName", "kms_click_ad");
						attrObj.put("kms_ad_scenes", adScenes.get("rewardVideo"));
						sendCallback(state,data,callbackNames.get("show"))
					}
					// The engine callback goes out before the event is built. kms_is_fully_display
					// depends on whether a 35 arrived since the last 34.
					32 -> {
						sendCallback(state,data,callbackNames.get("show"))
						jsonObj.put("eventName", "kms_close_ad");
						attrObj.put("kms_ad_scenes", adScenes.get("rewardVideo"));
						if(rewardFullyDisplayed)
							attrObj.put("kms_is_fully_display", true);
						else
							attrObj.put("kms_is_fully_display", false);
					}
					33, 37 -> {
						jsonObj.put("eventName", "kms_preload_ad");
						attrObj.put("kms_is_success", false);
						attrObj.put("kms_error_id", 37);
						attrObj.put("kms_error_reason", data);
						// The engine receives 37 for this failure, whether it came as 33 or 37.
						sendCallback(37,data,callbackNames.get("preload"))
					}
					// Only resets the flag and calls back. The event logged for 34 has no
					// eventName.
					34 -> {
						sendCallback(state,data,callbackNames.get("show"))
						rewardFullyDisplayed = false;
					}
					35 -> {
						rewardFullyDisplayed = true;
						jsonObj.put("eventName", "kms_fully_display_ad");
						attrObj.put("kms_ad_scenes", adScenes.get("rewardVideo"));
						sendCallback(35,data,callbackNames.get("show"))
					}
				}

				jsonObj.put("eventAttribute",  attrObj.toString());
				event = jsonObj.toString();
			}
			else if(state in 50..59){
				// Splash attributes, including the scene, are all set before the switch, so every
				// splash state logs them.
				attrObj.put("kms_ad_id", adIds.get("splash"));
				attrObj.put("kms_ad_type", "splash");
				attrObj.put("kms_ad_scenes", adScenes.get("splash"));
				attrObj.put("kms_ad_instance_id", adInstanceIds.get("splash"));

				when (state) {
					50 -> {
						jsonObj.put("eventName", "kms_show_ad");
						attrObj.put("kms_is_success", true);
						sendCallback(state,data,callbackNames.get("show"))
					}
					51 -> {
						jsonObj.put("eventName", "kms_click_ad");
						sendCallback(state,data,callbackNames.get("show"))
					}
					53 -> {
						jsonObj.put("eventName", "kms_show_ad");
						attrObj.put("kms_is_success", false);
						attrObj.put("kms_error_id", state);
						attrObj.put("kms_error_reason", data);
						sendCallback(state,data,callbackNames.get("show"))
					}
					52 -> {
						jsonObj.put("eventName", "kms_close_ad");
						attrObj.put("kms_is_fully_display", false);
						sendCallback(state,data,callbackNames.get("show"))
					}
					55 -> {
						jsonObj.put("eventName", "kms_preload_ad");
						attrObj.put("kms_is_success", false);
						attrObj.put("kms_error_id", state);
						// States 54 and 55 log fixed reasons instead of data, though data still
						// goes to the engine callback.
						attrObj.put("kms_error_reason", "no ads");
						sendCallback(state,data,callbackNames.get("show"))
					}
					54 -> {
						jsonObj.put("eventName", "kms_show_ad");
						attrObj.put("kms_is_success", false);
						attrObj.put("kms_error_id", 55);
						attrObj.put("kms_error_reason", "ads timeout");
						sendCallback(state,data,callbackNames.get("show"))
					}
					56 -> {
						jsonObj.put("eventName", "kms_close_ad");
						attrObj.put("kms_is_fully_display", true);
						sendCallback(state,data,callbackNames.get("show"))
					}
					59 -> {
						jsonObj.put("eventName", "kms_preload_ad");
						attrObj.put("kms_is_success", false);
						attrObj.put("kms_error_id", state);
						attrObj.put("kms_error_reason", data);
						sendCallback(state,data,callbackNames.get("preload"))
					}
				}
				jsonObj.put("eventAttribute", attrObj.toString());
				event = jsonObj.toString();
			}
			else
				return
			// A throw anywhere above lands in the catch and skips this log, but callbacks already
			// sent are not undone.
			PluginManager.getInstance().logEvent(event);
		}catch (e:Exception){
			Log.d("analyticsAdsInfo",e.toString());
		}
	}

	/**
	 * Per the comments below, kms_ad_type 2 is banner, 3 interstitial, 7 reward and 1 splash.
	 * Banner and splash need their id here. Interstitial and reward ids are stored by preloadAds.
	 */
	fun showAds(
		xsdkName: String,
		kms_ad_type: Int, hashtable: Hashtable<String, String>
	) {
		var adPlugins = AgentManger.getInstance().getAdsPlugins()
		// banner
		if (kms_ad_type == 2) {
			// Banner and splash ids come from this call's table. A missing or empty id reports the
			// kind's failure state (15 or 59) and returns without contacting any plugin.
			if (hashtable["bannerId"].isNullOrEmpty()) {
				reportAdEvent(15,"bannerId is null");
				return
			}
			adIds["banner"] = hashtable.get("bannerId").toString()
			// An absent bannerInstanceId is stored as the text "null", because toString on a null
			// String? returns that. The same holds for the other instance ids below and in
			// preloadAds.
			adInstanceIds["banner"] = hashtable.get("bannerInstanceId").toString()
			if (hashtable.containsKey("bannerScene")) {
				adScenes["banner"] = hashtable.get("bannerScene").toString()
			}
		}
		// interstitial
		else if (kms_ad_type == 3) {
			// Interstitial and reward keep the ids that preloadAds stored. Only the scene can
			// change here, and without a scene key the previous scene stays.
			if (hashtable.containsKey("interstitialScene")) {
				adScenes["interstitial"] = hashtable.get("interstitialScene").toString()
			}
		}
		// reward
		else if (kms_ad_type == 7) {
			if (hashtable.containsKey("rewardVideoScene")) {
				adScenes["rewardVideo"] = hashtable.get("rewardVideoScene").toString()
			}
		}
		// splash
		else if (kms_ad_type == 1) {
			if (hashtable["splashId"].isNullOrEmpty()) {
				reportAdEvent(59,"splashId is null")
				return
			}
			adIds["splash"] = hashtable.get("splashId").toString()
			adInstanceIds["splash"] = hashtable.get("splashInstanceId").toString()
			if (hashtable.containsKey("splashScene")) {
				adScenes["splash"] = hashtable.get("splashScene").toString()
			}
		}
		// 未指定平台时，在所有广告平台上展示
		if (xsdkName.equals("")) {
			for ((key, value) in adPlugins) {
				value.showAds(kms_ad_type, hashtable)
			}
		}
		//明确指定平台展示
		else {
			val adsPlugin = adPlugins.get(xsdkName)
			adsPlugin?.showAds(kms_ad_type, hashtable)
		}
	}

	fun preloadAds(
		xsdkName: String,
		kms_ad_type: Int,
		hashtable: Hashtable<String, String>
	) {
		var adPlugins = AgentManger.getInstance().getAdsPlugins()
		//不需要预加载的格式
		if (kms_ad_type == 2) {
			reportAdEvent(15,"Please show the banner directly")
		} else if (kms_ad_type == 1) {
			reportAdEvent(59,"Please show the splash directly")
		}
		//需要预加载的格式
		else if (kms_ad_type == 3) {
			// Only the presence of the key is checked. A missing id reports failure 24 (or 37 for
			// reward), leaves any earlier stored id in place, and the request is still forwarded.
			if (!hashtable.containsKey("interstitialId")) {
				reportAdEvent(24,"interstitialId is null")
			}else{
				adIds["interstitial"] = hashtable.get("interstitialId").toString()
				adInstanceIds["interstitial"] = hashtable.get("interstitialInstanceId").toString()
			}
		}else if (kms_ad_type == 7) {
			if (!hashtable.containsKey("rewardVideoId")){
				reportAdEvent(37,"rewardVideoId is null");
			}else{
				adIds["rewardVideo"] = hashtable.get("rewardVideoId").toString()
				adInstanceIds["rewardVideo"] = hashtable.get("rewardVideoInstanceId").toString()
			}

		}

		if (xsdkName.equals("")) {
			for ((key, value) in adPlugins) {
				value.preloadAds(kms_ad_type, hashtable)
			}
		}
		//明确指定平台预加载
		else {
			val adsPlugin = adPlugins.get(xsdkName)
			adsPlugin?.preloadAds(kms_ad_type, hashtable)
		}
	}

	/**
	 * A null callbackName makes !! throw. The throw is caught here, so nothing is sent. A null data
	 * drops the "msg" key, because JSONObject.put removes a key whose value is null.
	 */
	fun sendCallback(state: Int,data:String?,callbackName : String?){
		try {
			var jsonObj = JSONObject()
			jsonObj.put("state", state)
			jsonObj.put("msg", data)
			sendToJs("ads",callbackName!!,jsonObj.toString());
		}catch (e:Exception){
			Log.e(logTag,e.toString());
		}
	}

	override fun onRestart() {
		// Only resumes the flag inside a 30–32 session, so coming back to the foreground never
		// starts counting on its own.
		if (adSessionActive) { // 应用从后台恢复时，恢复计时
			adTimerRunning = true
		}
	}

	override fun onStop() {
		if (adSessionActive) { // 应用切到后台时，暂停计时
			adTimerRunning = false
		}
	}

	override fun onDestroy() {

	}

	override fun onNewIntent(intent: Intent) {
	}

	override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {
	}

	override fun onResume() {
	}

	override fun onPause() {
	}

	companion object{
		/**
		 * Puts eventData, itself a JSON string, into a string field and passes the whole object to
		 * setUserProperties. At 30 it carries total_ad_num 1, and at 32 it carries total_ad_time.
		 */
		private fun sendEvent(adsBridge: AdsBridge, eventName: String, eventData: String){
			try{
				val eventJson = JSONObject()
				eventJson.put("pluginName", "")
				eventJson.put("eventName", eventName)
				eventJson.put("eventData", eventData)
				var event = eventJson.toString()
				PluginManager.getInstance().setUserProperties(event)
			} catch (e: Exception) {
				Log.e(adsBridge.logTag, "" + e)
			}
		}
	}
}
