/*
 * Declares payment outcomes; failure carries an XJPayException with its message.
 */
package com.calvira.sdk.callback;

import com.calvira.sdk.exception.XJPayException;

public interface PayCallBack {
    void onSuccess();

    void onFailed(XJPayException e);

    void onCancel();
}
