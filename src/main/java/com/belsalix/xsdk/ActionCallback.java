/*
 * Declares the single callback through which PluginWrapper fans out plugin results.
 */
package com.belsalix.xsdk;

/**
 * Receives every result a plugin reports: the plugin itself, its state code and a message.
 */
public interface ActionCallback {
    void onActionResult(Object caller, int stateCode, String stateMsg);
}
