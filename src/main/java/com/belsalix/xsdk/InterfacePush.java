/*
 * Declares scheduling and removal of local pushes from a parameter table, plus the push token.
 */
package com.belsalix.xsdk;

import java.util.Hashtable;

public interface InterfacePush {
    void setLocalPush(Hashtable<String, Object> pushInfo);

    void deleteLocalPush(Hashtable<String, Object> pushInfo);

    String getToken();
}
