/*
 * A checked exception that carries only a message and is passed to PayCallBack.onFailed.
 */
package com.calvira.sdk.exception;

public class XJPayException extends Exception {
    public XJPayException(String message) {
        super(message);
    }
}
