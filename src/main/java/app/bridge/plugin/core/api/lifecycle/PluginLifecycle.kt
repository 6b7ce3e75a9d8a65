/*
 * Declares the lifecycle hooks each plugin implements; onActivityResult takes nullable codes and a
 * nullable intent, so implementations must handle null in all three.
 */
package app.bridge.plugin.core.api.lifecycle

import android.content.Intent

/**
 * The activity lifecycle calls that PluginManager receives and passes on to every plugin.
 */
interface PluginLifecycle {
    fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?)
    fun onDestroy()
    fun onNewIntent(intent: Intent)
    fun onPause()
    fun onRestart()
    fun onResume()
    fun onStop()
}
