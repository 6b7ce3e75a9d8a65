/*
 * Bridges app services to JavaScript. Calls into ComponentService run on the UI thread of the
 * attached Activity. Outgoing messages go to sendToJs, or are queued in PluginManager while it has
 * not yet started.
 */
package evvalix.evvalix.evvalix.evvalix.plugins

import android.app.Activity
import android.content.Intent

import com.rentatro.kms.bridge.PluginManager
import com.rentatro.kms.component.ComponentService

import com.rentatro.kms.bridge.base.plugin.BasePlugin

import org.json.JSONObject

class AppBridge : BaseJsBridge(){
    /**
     * Set by attachActivity; the UI methods throw if called before it, because the lateinit
     * property is still unset.
     */
    lateinit var mActivity: Activity
    override fun attachActivity(activity: Activity) {
        this.mActivity = activity
    }

    fun startNetSpeedWatchOnUi(){
        this.mActivity.runOnUiThread { ComponentService.getInstance().startWatchNetSpeed() }
    }

    fun downloadAndInstallOnUi(downloadUrl: String, fileName: String){
        this.mActivity.runOnUiThread { ComponentService.getInstance().downloadWithInstall(downloadUrl,fileName) }
    }

    /**
     * Wraps a speed string as {"speed": value} and sends it to target appManager with event
     * speedCallBack, directly rather than through the queue in sendMessage.
     */
    var speedCallBack: (String) -> Unit = {

        val map = JSONObject()
        map.put("speed",it)

        sendMessageText("appManager","speedCallBack", map)
    }

    fun sendMessage(target: String, event: String, json: JSONObject) {
        PluginManager.getInstance()
        // Before start, the message is stored in pendingMessages as a BasePlugin holding target,
        // event and JSON text instead of being sent.
        if(PluginManager.started){
            sendMessageText(target, event, json)
        } else {
            // 未启动时先缓存消息
            PluginManager.getInstance()
            PluginManager.pendingMessages.add(BasePlugin(target, event, json.toString()))
        }
    }

    fun sendMessageText(target: String, event: String, json: JSONObject){
        sendToJs(target, event, json.toString())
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
