/*
 * Declares one argument-free callback for exit.
 */
package com.calvira.sdk.callback;

public interface ExitCallBack {
    void onExit();
}
