/*
 * Adds the authorization fields to BaseRequest under their wire names; setScreentype writes
 * screen_type.
 */
package com.calvira.sdk.http.data.request;

public class AuthorizationRequest extends BaseRequest {
    public void setFullScreen(String fullScreen) {
        put("full_screen", fullScreen);
    }

    public void setScreentype(String screenType) {
        put("screen_type", screenType);
    }

    public void setPid(String pid) {
        put("pid", pid);
    }

    public void setGameName(String gameName) {
        put("game_name", gameName);
    }
}
