/*
 * Declares login outcomes; only success carries the login type, user id and token.
 */
package com.calvira.sdk.callback;

public interface LoginModeCallBack {
    void onLoginModeSuccess(String loginType, String userId, String token);

    void onLoginModeFail();

    void onLoginModeCancel();
}
