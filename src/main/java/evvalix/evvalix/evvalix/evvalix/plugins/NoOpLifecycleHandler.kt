/*
 * Activity plugin that keeps no activity reference and does nothing in any lifecycle callback it
 * overrides; its only behavior is the inherited sendToJs bridge to JavaScript.
 */
package evvalix.evvalix.evvalix.evvalix.plugins

import android.app.Activity
import android.content.Intent

class NoOpLifecycleHandler : BaseJsBridge() {
    override fun attachActivity(activity: Activity) {}
    override fun onPause() {}
    override fun onRestart() {}
    override fun onResume() {}
    override fun onStop() {}
    override fun onNewIntent(intent: Intent) {}
    override fun onDestroy() {}
    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {}
}
