package evvalix.evvalix.evvalix.evvalix.plugins

import android.app.Activity
import android.content.Intent

/**
 * Same as NoOpLifecycleHandler: all lifecycle hooks are empty, leaving sendToJs as the only
 * behaviour.
 */
class StubLifecycleHandler : BaseJsBridge() {
    override fun attachActivity(activity: Activity) {}
    override fun onPause() {}
    override fun onRestart() {}
    override fun onResume() {}
    override fun onStop() {}
    override fun onNewIntent(intent: Intent) {}
    override fun onDestroy() {}
    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {}
}
