/*
 * Checked exception for SDK failures, carrying a message and optionally the underlying cause.
 */
package com.calvira.sdk;

public class SdkException extends Exception {

    private static final long serialVersionUID = 3161216795426082455L;

    public SdkException(String errMessage) {
        super(errMessage);
    }

    public SdkException(String errMessage, Throwable cause) {
        super(errMessage, cause);
    }

}
