/*
 * Declares a crash reporter that tags reports with a user id and records caught exceptions.
 */
package com.belsalix.xsdk;

public interface InterfaceCrash {
    void setUserIdentifier(String userId);

    void reportException(Exception exception);
}
