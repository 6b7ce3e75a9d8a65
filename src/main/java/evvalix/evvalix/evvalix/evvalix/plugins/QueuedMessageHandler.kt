/*
 * Sends JSON messages to JavaScript once PluginManager has started, and before that appends them
 * to PluginManager.pendingMessages; every lifecycle callback here is empty.
 */
package evvalix.evvalix.evvalix.evvalix.plugins

import android.app.Activity
import android.content.Intent
import com.rentatro.kms.bridge.PluginManager
import com.rentatro.kms.bridge.base.plugin.BasePlugin
import org.json.JSONObject

class QueuedMessageHandler : BaseJsBridge() {
    override fun attachActivity(activity: Activity) {}

    override fun onPause() {}

    override fun onRestart() {}

    override fun onResume() {}

    override fun onStop() {}

    override fun onNewIntent(intent: Intent) {}

    override fun onDestroy() {}

    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {}

    /**
     * Before start, messages are stored as BasePlugin in pendingMessages instead of being sent, for
     * ToolHelper.initManager to deliver.
     */
    fun sendMessage(funName: String, callbackName: String, jsonObject: JSONObject) {
        if (PluginManager.started) {
            // Once started, a message goes straight through sendToJs and is not added to the
            // queue.
            sendToJs(funName, callbackName, jsonObject.toString())
        } else {
            // The JSON is turned into text now, so later changes to jsonObject do not alter the
            // queued message.
            PluginManager.pendingMessages.add(BasePlugin(funName, callbackName, jsonObject.toString()))
        }
    }
}
