/*
 * Carries the login and real-name flows between native code, the React layer and the game's
 * ComponentCallback. The request methods send named events to React through
 * ComponentReactEventModule. Results arrive through onLoginSuccess, onLoginFailed and
 * onCheckRealNameSuccess, which forward them to the callback held by ComponentService and close
 * the component view. A successful login also records analytics and pushes the user data as string
 * pairs to every user plugin from AgentManger, and setUserInfo pushes role data the same way.
 * isLogin and the stored real-name map keep the latest results.
 */
package com.rentatro.kms.component.auth;

import android.os.Handler;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.rentatro.kms.component.ComponentCallback;
import com.rentatro.kms.component.ComponentService;
import com.rentatro.kms.component.Logger;
import com.rentatro.kms.component.analytic.AnalyticsController;
import com.rentatro.kms.component.module.ComponentReactEventModule;
import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.InterfaceUser;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

public class AuthController {

    private static AuthController mInstance = null;
    /**
     * Created when the class is first initialized, so the runnable in tryOpenRealNameView runs on
     * that thread's looper.
     */
    private static final Handler handler = new Handler();

    private boolean mRefreshingToken = false;
    private boolean mIsLogining = false;
    private boolean isLogin = false;
    /**
     * Replaced by each onCheckRealNameSuccess with the caller's raw map, so its values are
     * whatever the caller put there; it starts empty.
     */
    private HashMap<String, String> mRealNameInfo;

    public AuthController() {
        mRealNameInfo = new HashMap<>();
    }

    public static AuthController instance() {
        if (mInstance == null) {
            mInstance = new AuthController();
        }
        return mInstance;
    }

    public void setRefreshTokenStatus(boolean status) {
        mRefreshingToken = status;
    }

    /**
     * 是否登录
     */
    public boolean isLogined() {
        return isLogin;
    }

    /**
     * 刷新登录token
     * @param userId uuid
     */
    public void refreshOAuthToken(String userId) {

        // Cleared again by the login request methods, by setRefreshTokenStatus(false), or by a
        // successful login that reaches the callback.
        mRefreshingToken = true;
        WritableMap user = Arguments.createMap();
        user.putString("UserId", userId);
        ComponentReactEventModule.sendEvent(ComponentService.getInstance().getCurrentReactContext(), "AUTH_NATIVE_REFRESH_TOKEN", user);

    }

    /**
     * 自动登录
     * @param autoLogin 是否自动登录
     */
    public void autoLogin(boolean autoLogin) {
        // Each login request clears the refresh and in-progress flags before it sends its event.
        mRefreshingToken = false;
        mIsLogining = false;
        WritableMap user = Arguments.createMap();
        user.putBoolean("autoLogin", autoLogin);
        ComponentReactEventModule.sendEvent(ComponentService.getInstance().getCurrentReactContext(), "AUTH_NATIVE_AUTO_LOGIN", user);
    }

    /**
     * 快捷登录: 通过第三方登录,通过 loginChannel确定登录方式
     */
    public void thirdLogin(String loginChannel) {
        mRefreshingToken = false;
        mIsLogining = false;
        WritableMap user = Arguments.createMap();
        user.putString("loginChannel", loginChannel);
        ComponentReactEventModule.sendEvent(ComponentService.getInstance().getCurrentReactContext(), "AUTH_NATIVE_THIRD_QUICK_LOGIN", user);
    }

    /**
     * 快捷登录
     */
    public void quickLogin() {
        mRefreshingToken = false;
        mIsLogining = false;
        WritableMap user = Arguments.createMap();
        ComponentReactEventModule.sendEvent(ComponentService.getInstance().getCurrentReactContext(), "AUTH_NATIVE_QUICK_LOGIN", user);
    }

    /**
     * 登录成功，回调登录结果并上报统计
     * @param userInfo 登录回传数据
     */
    public void onLoginSuccess(HashMap userInfo)
    {
        // Set before the callback check, so isLogin is true even when no callback is registered
        // and the remaining steps are skipped.
        isLogin = true;
        //回调游戏
        ComponentCallback componentCallback = ComponentService.getInstance().getComponentCallback();
        if(null == componentCallback) {
            return;
        }
        componentCallback.onLoginSuccess(userInfo);
        mRefreshingToken = false;
        // 将组件关闭掉
        ComponentService.getInstance().tryCloseView();
        // 注册统计事件
        AnalyticsController.instance().setRegisterAnalytics(userInfo);
        //设置第三方插件的登录信息
        setPluginUserInfo(userInfo);
    }

    /**
     * 设置用户信息到第三方插件
     */
    private void setPluginUserInfo(HashMap userInfo) {
        // Copies the raw map and converts each key and value with toString, because plugins take
        // String pairs; a value of 42 becomes "42".
        Hashtable tableuserInfo = new Hashtable<>(userInfo);
        Hashtable<String, String> result = new Hashtable<String,  String>();
        for(Object key : tableuserInfo.keySet())
        {
            result.put(key.toString(), tableuserInfo.get(key).toString());
        }
        // Every registered user plugin receives the same table.
        for (InterfaceUser iu : AgentManger.getInstance().getUserPlugins().values()) {
            iu.setUserInfo(result);
        }
    }

    /**
     * 设置角色信息到第三方插件
     */
    public void setUserInfo(String roleInfo) {
        // A parse error, or a missing grade, role_id or username, throws into the catch, which
        // only logs, so no plugin is updated.
        try{
            JSONObject data = new JSONObject(roleInfo);
            Hashtable<String, String>  result = new Hashtable<String,  String>();
            result.put("grade", data.getString( "grade"));
            result.put("role_id", data.getString( "role_id"));
            result.put("username", data.getString( "username"));
            // Optional fields fall back to fixed defaults; getString also turns a numeric value
            // such as 3 into "3".
            result.put("server_num", data.has("server_num") ? data.getString( "server_num") : "1");
            result.put("server_name", data.has("server_name") ? data.getString( "server_name") : "server");
            result.put("game_name", data.has("game_name") ? data.getString("game_name") : "game");

            for (InterfaceUser iu : AgentManger.getInstance().getUserPlugins().values()) {
                iu.setUserInfo(result);
            }
        } catch (Exception e){
            Logger.logE(e.toString());
        }
    }

    /**
     * 登录失败
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     */
    public void onLoginFailed(int errorCode, String errorMsg) {

        isLogin = false;
        ComponentCallback componentCallback = ComponentService.getInstance().getComponentCallback();
        if(null != componentCallback) {
            componentCallback.onLoginFailed(errorCode, errorMsg);
        }

        // Closes the view only when one exists, whereas onCheckRealNameSuccess calls tryCloseView
        // without this check.
        if (ComponentService.getInstance().getComponentView() != null) {
            ComponentService.getInstance().tryCloseView();
        }
    }

    /**
     * 实名检查结果回调
     * @param realNameResult 实名检查结果
     * @param resultMessage 实名信息
     */
    public void onCheckRealNameSuccess(boolean realNameResult, HashMap resultMessage) {
        // The view is closed and the result stored before the callback check, so both happen even
        // when no callback is registered.
        ComponentService.getInstance().tryCloseView();
        mRealNameInfo = resultMessage;
        ComponentCallback componentCallback = ComponentService.getInstance().getComponentCallback();
        if(null == componentCallback) {
            return;
        }
        componentCallback.onRealNameChecked(realNameResult, resultMessage);
    }

    /**
     * 获取实名信息
     */
    public HashMap<String, String> getRealNameInfo() {
        // Returns the stored map itself, not a copy.
        return mRealNameInfo;
    }

    /**
     * 实名
     */
    public void tryOpenRealNameView() {
        // The event is sent before the component view is shown, and both steps run on the
        // handler's looper.
        new Thread(() -> handler.post(() -> {
            WritableMap user = Arguments.createMap();
            ComponentReactEventModule.sendEvent(ComponentService.getInstance().getCurrentReactContext(), "AUTH_NATIVE_OPEN_REAL_NAME_VIEW", user);
            ComponentService.getInstance().tryShowComponentView();
        })).start();
    }
}
