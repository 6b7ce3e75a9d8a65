/*
 * Forwards each account call to the SDKWrapper singleton and passes the activity only for login.
 * login routes both outcomes through actionResult, which reports this adapter as the sender to
 * PluginWrapper's callbacks, so callers tell success from failure only by the code. The
 * constructor keeps the context as an activity for the adapter's lifetime.
 */
package com.belsalix.xsdk.hkhf;

import android.app.Activity;
import android.content.Context;

import com.belsalix.xsdk.ILoginCallback;
import com.belsalix.xsdk.InterfaceUser;
import com.belsalix.xsdk.PluginWrapper;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Account plugin over SDKWrapper. Login results go to every callback added through
 * PluginWrapper.addCallback, with SDKWrapper's codes (2 success, 5 failure, 6 cancel).
 */
public class UserAdapter implements InterfaceUser {
    private final Activity mActivity;

    /**
     * context must be an Activity.
     */
    public UserAdapter(Context context) {
        // Any other context fails here with ClassCastException. AgentManger's load of this plugin
        // then lands in its catch and is skipped.
        mActivity = (Activity) context;
    }

    public void login() {
        SDKWrapper.getInstance().userLogin(mActivity, new ILoginCallback() {
            @Override
            public void onSuccessed(int code, String msg) {
                actionResult(code, msg);
            }

            @Override
            public void onFailed(int code, String msg) {
                actionResult(code, msg);
            }
        });
    }

    public void exit() {
        SDKWrapper.getInstance().exit();
    }

    @Override
    public void logout() {
        SDKWrapper.getInstance().userLogout();
    }

    @Override
    public boolean isLoggedIn() {
        return SDKWrapper.getInstance().isLogged();
    }

    @Override
    public String getUserId() {
        return SDKWrapper.getInstance().getUserId();
    }

    @Override
    public String getAccessToken() {
        return SDKWrapper.getInstance().getAccessToken();
    }

    @Override
    public void setUserInfo(Hashtable<String, String> userInfo) {
        SDKWrapper.getInstance().setUserInfo(userInfo);
    }

    @Override
    public String getPluginName() {
        return SDKWrapper.getInstance().getPluginName();
    }

    @Override
    public String getSDKVersion() {
        return SDKWrapper.getInstance().getSdkVersion();
    }

    @Override
    public boolean isSupportFunction(String functionName) {
        // Matches any public method name of this class or its supertypes, so login, exit,
        // actionResult and Object's toString all count as supported. Overloads are not told apart.
        for (Method m : UserAdapter.class.getMethods()) {
            if (m.getName().equals(functionName))
                return true;
        }
        return false;
    }

    public void actionResult(int code, String msg) {
        PluginWrapper.onActionResult(this, code, msg);
    }
}
