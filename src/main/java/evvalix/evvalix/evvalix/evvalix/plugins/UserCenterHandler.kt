/*
 * Keeps the attached activity so JavaScript can open the ComponentService user center on the UI
 * thread. It also relays JSON replies to JavaScript immediately, with no start check or queue. The
 * other lifecycle callbacks are empty.
 */
package evvalix.evvalix.evvalix.evvalix.plugins

import android.app.Activity
import android.content.Intent
import com.rentatro.kms.component.ComponentService
import org.json.JSONObject

class UserCenterHandler : BaseJsBridge() {
    private var activity: Activity? = null
    override fun attachActivity(activity: Activity) {
        this.activity = activity
    }

    override fun onPause() {}

    override fun onRestart() {}

    override fun onResume() {}

    override fun onStop() {}

    override fun onNewIntent(intent: Intent) {}

    override fun onDestroy() {}

    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {}

    fun openUserCenter(userInfo: String){
        // Before attachActivity, activity is null and the request is dropped.
        if(activity != null){
            (activity as Activity).runOnUiThread {
                ComponentService.getInstance().showUserCenterView()
            }
        }
    }

    fun sendMessage(funName: String, callbackName: String, jsonObject: JSONObject) {
        sendToJs(funName, callbackName, jsonObject.toString())
    }

}
