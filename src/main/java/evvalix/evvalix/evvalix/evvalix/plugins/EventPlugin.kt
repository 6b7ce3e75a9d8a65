/*
 * Exposes sendMessage, which serializes the given JSON object and passes it to sendToJs under the
 * caller's bridge type and callback name. All of its lifecycle overrides are empty.
 */
package evvalix.evvalix.evvalix.evvalix.plugins

import android.app.Activity
import android.content.Intent

import org.json.JSONObject

class EventPlugin : BaseJsBridge() {
    var loggedIn: Boolean? = false

    override fun attachActivity(activity: Activity) {
    }

    fun sendMessage(bridgeTypeName: String, callbackName: String, json: JSONObject) {
        //向 Engine 发送回调
        sendToJs(bridgeTypeName,callbackName,json.toString());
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
}
