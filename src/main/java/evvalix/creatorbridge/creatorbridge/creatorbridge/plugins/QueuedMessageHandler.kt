package evvalix.creatorbridge.creatorbridge.creatorbridge.plugins

import android.app.Activity
import android.content.Intent
import com.rentatro.kms.bridge.PluginManager
import message.creatorbridge.creatorbridge.creatorbridge.creatorbridge.creatorbridge.creatorbridge.JsMessage
import org.json.JSONObject

/**
 * Lifecycle hooks are empty; this class only routes messages to JS, queueing them until
 * PluginManager has started.
 */
class QueuedMessageHandler : BaseJsBridge() {
    override fun setActivity(activity: Activity) {}

    override fun onPause() {}

    override fun onRestart() {}

    override fun onResume() {}

    override fun onStop() {}

    override fun onNewIntent(intent: Intent) {}

    override fun onDestroy() {}

    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {}

    /**
     * Before start, messages are stored as JsMessage in pluginList instead of being sent. If that
     * list is null, the message is dropped.
     */
    fun sendMessage(funName: String, callbackName: String, jsonObject: JSONObject) {
        if (PluginManager.getInstance().isStarted) {
            var jsonString = jsonObject.toString()
            sendToJs(funName, callbackName, jsonString)
        } else {
            PluginManager.getInstance().pluginList?.add(JsMessage(funName, callbackName, jsonObject.toString()))
        }
    }
}
