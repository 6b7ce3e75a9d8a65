/*
 * Holds the plugin's shared XJGame session: init and login flags, the logged-in user's id, token
 * and login type, the chosen role id, and the activity used for requests and dialogs. initSDK
 * sends the authorization request and hooks activity lifecycle events into XJGame. userLogin runs
 * XJGame's login only after authorization has succeeded. Otherwise it re-runs initSDK with the
 * stored table and returns without calling its callback. setUserInfo reports the player's role to
 * XJGame. It uses the user id, token and login type stored by the last successful login, which are
 * null before any login.
 */
package com.belsalix.xsdk.hkhf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.belsalix.xsdk.ILoginCallback;
import com.belsalix.xsdk.PluginListener;
import com.belsalix.xsdk.PluginWrapper;
import com.calvira.sdk.callback.AuthCallBack;
import com.calvira.sdk.callback.ExitCallBack;
import com.calvira.sdk.callback.LoginModeCallBack;
import com.calvira.sdk.callback.SubmitUserRoleCallBack;
import com.calvira.sdk.http.data.request.AuthorizationRequest;
import com.calvira.sdk.http.data.request.UserGameRoleRequest;
import com.calvira.sdk.util.XJGame;

import java.util.Hashtable;

public class SDKWrapper {
    private static final String SDK_VERSION = "2.2.5.4";

    private static final String PLUGIN_VERSION = "1.0.0";

    private static final String PLUGIN_NAME = "haofan";
    /**
     * Set only by the authorization callbacks. initSDK and userLogin read it to choose between
     * re-authorizing and going on.
     */
    private boolean isInited = false;
    /**
     * Ensures the lifecycle listener is added to PluginWrapper at most once for this instance.
     */
    private boolean isListening = false;
    /**
     * True only between a successful login callback and the next userLogin or userLogout.
     */
    private boolean isLogged = false;
    /**
     * Filled by onLoginModeSuccess. These values keep their contents after userLogout and are sent
     * in setUserInfo's role report.
     */
    private String mUserId;
    private String mAccessToken;
    private String mLoginType;
    /**
     * Replaced on every initSDK call. setUserInfo calls getPackageManager on it, so initSDK must
     * have run first.
     */
    private Activity mActivity = null;
    private static final String LOG_TAG = "hkhf.SDKWrapper";

    private static SDKWrapper mInstance = null;

    private Hashtable<String, String> devInfo;
    /**
     * HFPId from the developer table. setUserInfo sends it as both the game id and the pid.
     */
    private String pId;

    /**
     * Chosen by the last setUserInfo. IAPAdapter sends it when an order has no role_id.
     */
    private String mRoleId;

    public static SDKWrapper getInstance() {
        // Created on first use and then shared by both adapters.
        if (mInstance == null) {
            mInstance = new SDKWrapper();
        }
        return mInstance;
    }

    /**
     * Takes the activity first, so a recreated activity replaces the old one, then returns true at
     * once when already initialised. A null pDevInfo keeps the table from an earlier call, which
     * is how userLogin re-enters. True means authorization was asked for; false means no table
     * was ever given.
     */
    public boolean initSDK(final Activity activity, Hashtable<String, String> pDevInfo, final ILoginCallback listener) {
        this.mActivity = activity;

        if (isInited) {
            return isInited;
        }

        if (pDevInfo != null) {
            this.devInfo = pDevInfo;
        }

        if (this.devInfo == null) {
            return false;
        }

        AuthorizationRequest authorizationRequest = new AuthorizationRequest();
        authorizationRequest.setFullScreen("true");
        String screenType = this.devInfo.get("HFScreenType");
        authorizationRequest.setScreentype(screenType == null || screenType.isEmpty() ? "1" : screenType);
        pId = this.devInfo.get("HFPId");
        authorizationRequest.setPid(pId);
        authorizationRequest.setGameName(this.devInfo.get("HFGameName"));
        // The authorization result arrives asynchronously: only onAuthSuccess marks the SDK
        // initialised, so until then userLogin starts init again instead of logging in.
        XJGame.authorization(mActivity, authorizationRequest, new AuthCallBack() {
            @Override
            public void onAuthSuccess() {
                isInited = true;
            }

            @Override
            public void onAuthFailed() {
                // A failed authorization leaves isInited false, so the next initSDK or userLogin
                // sends a fresh request.
                isInited = false;
            }
        });

        // Forwards activity lifecycle events to XJGame. The listener is added once, so a retry
        // after onAuthFailed does not make events reach XJGame twice.
        if (isListening) {
            return true;
        }
        isListening = true;
        PluginWrapper.addListener(new PluginListener() {
            @Override
            public void onResume() {
                XJGame.onActivityResume();
            }

            @Override
            public void onPause() {
                XJGame.onActivityPause();
            }

            @Override
            public void onDestroy() {
                XJGame.onActivityDestroy();
            }

            @Override
            public void onRestart() {

            }

            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

            }

            @Override
            public void onNewIntent(Intent intent) {

            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

            }


        });
        return true;
    }

    public void userLogin(Activity activity, final ILoginCallback iLoginCallback) {
        // Before authorization succeeds, this only restarts initialisation and returns. The
        // callback gets no result, so a login needs a later userLogin call.
        if (!isInited) {
            initSDK(activity, null, iLoginCallback);
            return;
        }
        // Cleared first, so isLogged reads false while the login is pending and after a failure or
        // cancel.
        isLogged = false;

       XJGame.loginMode(activity, new LoginModeCallBack() {
            @Override
            public void onLoginModeSuccess(String loginType, String userId, String token) {
                mUserId = userId;
                mAccessToken = token;
                mLoginType = loginType;
                isLogged = true;
                // Success reports code 2, while failure and cancel report 5 and 6 through
                // onFailed.
                iLoginCallback.onSuccessed(2, "login success");
            }

            @Override
            public void onLoginModeFail() {
                iLoginCallback.onFailed(5, "login fail");
            }

            @Override
            public void onLoginModeCancel() {
                iLoginCallback.onFailed(6, "login cancel");
            }
        });
    }

    public String getUserId() {
        return mUserId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getRoleId() {
        return mRoleId;
    }

    public boolean isLogged() {
        return this.isLogged;
    }

    public void userLogout() {
        // Only the logged flag is cleared. User id, token and login type keep their values.
        XJGame.logoutAccount();
        isLogged = false;
    }

    public void exit() {
        // The process ends only from onExit.
        XJGame.showExitTipDialog(mActivity, new ExitCallBack() {
            @Override
            public void onExit() {
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    public String getPluginName() {
        return PLUGIN_NAME;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }


    public void setUserInfo(Hashtable<String, String> userInfo) {
        // Each field falls back to a fixed default when its key is missing, so an empty table
        // still submits a report.
        UserGameRoleRequest userGameRoleRequest = new UserGameRoleRequest();
        if (userInfo.containsKey("grade")) {
            userGameRoleRequest.setGamersGrade(userInfo.get("grade"));
        } else {
            userGameRoleRequest.setGamersGrade("1");
        }

        // Role id precedence is role_id, then user_id, then "1". For example, {user_id=42} gives
        // 42, and {user_id=42, role_id=7} gives 7. The user number sent is the login user id, not
        // the table's user_id.
        mRoleId = "1";
        if (userInfo.containsKey("user_id")) {
            mRoleId = userInfo.get("user_id");
        }
        userGameRoleRequest.setUserNo(mUserId);

        if (userInfo.containsKey("role_id")) {
            mRoleId = userInfo.get("role_id");
        }
        userGameRoleRequest.setGamersRoleId(mRoleId);
        if (userInfo.containsKey("server_num")) {
            userGameRoleRequest.setServerNum(userInfo.get("server_num"));
        } else {
            userGameRoleRequest.setServerNum("1");
        }

        if (userInfo.containsKey("server_name")) {
            userGameRoleRequest.setServerName(userInfo.get("server_name"));
        } else {
            userGameRoleRequest.setServerName("server");
        }

        if (userInfo.containsKey("username")) {
            userGameRoleRequest.setGamersRole(userInfo.get("username"));
        } else {
            userGameRoleRequest.setGamersRole("nickname");
        }

        userGameRoleRequest.setLoginName(mLoginType);
        userGameRoleRequest.setToken(mAccessToken);

        if (userInfo.containsKey("game_name")) {
            userGameRoleRequest.setGameName(userInfo.get("game_name"));
        } else {
            userGameRoleRequest.setGameName("game");
        }

        userGameRoleRequest.setGameId(pId);
        userGameRoleRequest.setPid(pId);

        if (userInfo.containsKey("is_register")) {
            // parseBoolean treats only "true", in any letter case, as true. Any other text marks
            // an existing role.
            userGameRoleRequest.setCreateNewRole(Boolean.parseBoolean(userInfo.get("is_register")));
        } else {
            userGameRoleRequest.setCreateNewRole(false);
        }

        PackageManager pm = mActivity.getPackageManager();
        try {
            // Looks up this app's own package for its version code. A NameNotFoundException is
            // rethrown unchecked.
            PackageInfo packageInfo = pm.getPackageInfo(mActivity.getPackageName(), 0);
            userGameRoleRequest.setVersionCode(String.valueOf(packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }


        // Both submit outcomes are ignored, so the game never learns whether the role report
        // succeeded.
        XJGame.submitUserGameRole(mActivity, userGameRoleRequest, new SubmitUserRoleCallBack() {
            @Override
            public void onSubmitFailed() {

            }

            @Override
            public void onSubmitSuccess() {

            }
        });
    }
}
