/*
 * Declares the success and failure outcomes of an authorization step, with no details passed.
 */
package com.calvira.sdk.callback;

public interface AuthCallBack {
    void onAuthSuccess();

    void onAuthFailed();
}
