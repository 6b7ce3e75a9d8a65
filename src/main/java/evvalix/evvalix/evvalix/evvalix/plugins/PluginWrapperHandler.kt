/*
 * Relays the host activity's pause, restart, resume, stop, new-intent, destroy and result events
 * to the static PluginWrapper so the SDK can follow the activity lifecycle; attachActivity stores
 * nothing.
 */
package evvalix.evvalix.evvalix.evvalix.plugins

import android.app.Activity
import android.content.Intent
import com.belsalix.xsdk.PluginWrapper

class PluginWrapperHandler : BaseJsBridge() {
    override fun attachActivity(activity: Activity) {
    }
    override fun onPause() {
        PluginWrapper.onPause()
    }

    override fun onRestart() {
        PluginWrapper.onRestart()
    }

    override fun onResume() {
        PluginWrapper.onResume()
    }

    override fun onStop() {
        PluginWrapper.onStop()
    }

    override fun onNewIntent(intent: Intent) {
        PluginWrapper.onNewIntent(intent)
    }

    override fun onDestroy() {
        PluginWrapper.onDestroy()
    }

    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {
        // Both codes must be present, so a result missing either one is not forwarded; a null data
        // intent is still passed through.
        if(resultCode != null && requestCode != null){
            PluginWrapper.onActivityResult(requestCode, resultCode, data)
        }
    }
}
