/*
 * Runs payment requests through ComponentService on the UI thread of the activity that
 * attachActivity stored. sendResult returns results to the engine under the pay bridge type. On
 * the yingyongbao channel, doPay first adds order_info and ysdk_type, read by reflection from the
 * user and IAP plugins.
 */
package evvalix.evvalix.evvalix.evvalix.plugins

import android.app.Activity
import android.content.Intent

import com.rentatro.kms.bridge.PluginManager
import com.rentatro.kms.component.ComponentService
import com.belsalix.xsdk.AgentManger

import java.util.HashMap

class PayPlugin: BaseJsBridge() {

	var activity: Activity? = null;
	
	override fun attachActivity(activity: Activity) {
		this.activity = activity;
    }

    /**
     * A null params is sent as the text "null".
     */
    fun sendResult(callbackName: String, params: String?) {
		//向 Engine 发送回调
		sendToJs("pay",callbackName,params.toString());
	}

    override fun onNewIntent(intent: Intent) {
    }

    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onStop() {
    }

    override fun onDestroy() {
    }

    override fun onRestart() {
    }

	/**
	 * Does nothing if attachActivity has not set activity.
	 */
	fun pay(payInfo: HashMap<String, Any>) {
        // 在 UI 线程执行支付
        activity?.runOnUiThread( Runnable {
            doPay(payInfo);
        })
    }

	companion object {
        // 执行支付
		private fun doPay(payInfo: HashMap<String, Any>) {
			var orderInfo: String = ""
			var platform: String = ""

			// Other channels pass payInfo to ComponentService unchanged. getDeclaredMethod finds
			// only methods declared on the plugin's own runtime class. If the method is inherited,
			// the lookup throws, the stack trace is printed, and the value stays empty.
			if (PluginManager.getInstance().getChannel().equals("yingyongbao")) {
				var pluginUser = AgentManger.getInstance().getUserPlugin()

				if (pluginUser != null) {
					if (pluginUser!!.isSupportFunction("getPlatform")) {
						try {
							val clazz = pluginUser!!::class.java
							val method = clazz.getDeclaredMethod("getPlatform")
							platform = method.invoke(pluginUser) as String
						} catch (e: Exception) {
							e.printStackTrace()
						}
					}
				}

				var pluginIAP = AgentManger.getInstance().getIAPPlugin()
				if (pluginIAP != null) {
					if (pluginIAP!!.isSupportFunction("getOrderInfo")){
						try {
							val clazz =pluginIAP!!::class.java
							val method = clazz.getDeclaredMethod("getOrderInfo")
							orderInfo = method.invoke(pluginIAP) as String
						} catch (e: Exception) {
							e.printStackTrace()
						}
					}
				}

				// On this channel both keys are written, as empty strings when a lookup failed,
				// and they change the caller's map.
				payInfo.put("order_info", orderInfo)
				payInfo.put("ysdk_type", platform)
			}
			ComponentService.getInstance().pay(payInfo)
		}
    }
}
