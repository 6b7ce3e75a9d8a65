/*
 * Declares a service plugin that is started with or without an info table and is fed user data.
 */
package com.belsalix.xsdk;

import java.util.Hashtable;

public interface InterfaceService {
    void start();

    void start(Hashtable<String, String> info);

    void setUserInfo(Hashtable<String, String> userInfo);
}
