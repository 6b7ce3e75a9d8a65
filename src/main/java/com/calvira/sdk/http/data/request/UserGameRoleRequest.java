/*
 * Collects a game role's fields, such as login name, token, server and grade, under their wire
 * names.
 */
package com.calvira.sdk.http.data.request;

public class UserGameRoleRequest extends BaseRequest {
    /**
     * Writes gamers_grade, while BuildOrderRequest.setGrade writes grade, so the two requests name
     * the level differently.
     */
    public void setGamersGrade(String grade) {
        put("gamers_grade", grade);
    }

    public void setUserNo(String userNo) {
        put("user_no", userNo);
    }

    public void setGamersRoleId(String roleId) {
        put("gamers_role_id", roleId);
    }

    public void setServerNum(String serverNum) {
        put("server_num", serverNum);
    }

    public void setServerName(String serverName) {
        put("server_name", serverName);
    }

    public void setGamersRole(String role) {
        put("gamers_role", role);
    }

    public void setLoginName(String loginName) {
        put("login_name", loginName);
    }

    public void setToken(String token) {
        put("token", token);
    }

    public void setGameName(String gameName) {
        put("game_name", gameName);
    }

    public void setGameId(String gameId) {
        put("game_id", gameId);
    }

    public void setPid(String pid) {
        put("pid", pid);
    }

    /**
     * This is the only non-string field. put stores it through String.valueOf, so the server
     * receives "true" or "false".
     */
    public void setCreateNewRole(boolean createNewRole) {
        put("create_new_role", createNewRole);
    }

    public void setVersionCode(String versionCode) {
        put("version_code", versionCode);
    }
}
