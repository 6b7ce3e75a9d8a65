/*
 * Declares an account plugin's queries for login state, user id and access token, plus setting
 * user info and logout.
 */
package com.belsalix.xsdk;

import java.util.Hashtable;

public interface InterfaceUser {
    String getPluginName();

    String getSDKVersion();

    boolean isSupportFunction(String functionName);

    boolean isLoggedIn();

    String getUserId();

    String getAccessToken();

    void setUserInfo(Hashtable<String, String> userInfo);

    void logout();
}
