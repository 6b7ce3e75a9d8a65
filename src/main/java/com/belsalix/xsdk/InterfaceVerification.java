/*
 * Declares a plugin that names itself and supplies a verification token.
 */
package com.belsalix.xsdk;

public interface InterfaceVerification {
    String getPluginName();

    String getVerificationToken();
}
