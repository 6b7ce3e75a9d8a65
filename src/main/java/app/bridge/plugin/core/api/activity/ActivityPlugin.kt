/*
 * Abstract base that adds binding to a host Activity to the plugin lifecycle callbacks.
 */
package app.bridge.plugin.core.api.activity

import android.app.Activity

import app.bridge.plugin.core.api.lifecycle.PluginLifecycle

abstract class ActivityPlugin : PluginLifecycle {

    /**
     * 绑定宿主 Activity
     */
    abstract fun attachActivity(activity: Activity)
}
