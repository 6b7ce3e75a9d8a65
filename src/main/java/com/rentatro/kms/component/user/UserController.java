/*
 * Handles the user-center, account-link, redemption, share, customer-service and store-review
 * requests from the host app. Most of it either sends a named event to the React Native layer or
 * passes an outcome to the host's ComponentCallback. mIsShowUser is set when the user center opens
 * and cleared when it closes. XsdkActionCallback reads it to decide whether purchase results are
 * replace-order outcomes. share stores its data for later reads through getShareData. The share
 * result handlers close the view again. openService either hands parameters to the SDK's service
 * plugin or builds a web URL for the JS web scene. gotoReview falls back to openMarket when the
 * user plugin cannot open the review itself.
 */
package com.rentatro.kms.component.user;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.rentatro.kms.component.ComponentCallback;
import com.rentatro.kms.component.ComponentService;
import com.rentatro.kms.component.Logger;
import com.rentatro.kms.component.auth.AuthController;
import com.rentatro.kms.component.module.ComponentReactEventModule;
import com.rentatro.kms.core.CoreWrapper;
import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.InterfaceService;
import com.belsalix.xsdk.InterfaceUser;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserController {
    private static UserController mInstance;

    /**
     * Shared with XsdkActionCallback and written only from the posted UI actions or setShowInUser.
     * It must be true while the user center is open for replace-order results to be routed
     * correctly.
     */
    private boolean mIsShowUser = false;
    private Hashtable<String, String> mShareData = new Hashtable<>();

    /**
     * A no-argument Handler binds to the Looper of the thread that loads this class. Posted work
     * runs on that thread.
     */
    private final static Handler handler = new Handler();

    public static UserController instance() {
        if (mInstance == null) {
            mInstance = new UserController();
        }
        return mInstance;
    }

    public void showUserCenterView() {
        // The flag is set and the view shown in the posted action, so they happen on the handler's
        // thread before the event is sent.
        new Thread(() -> handler.post(() -> {
            mIsShowUser = true;
            ComponentService.getInstance().tryShowComponentView();
            WritableMap map = Arguments.createMap();
            // Each social option defaults to "false" and becomes "true" only if a loaded user
            // plugin's name matches it, ignoring case.
            map.putString("facebookSupport", "false");
            map.putString("lineSupport", "false");
            map.putString("googleSupport", "false");
            Hashtable<String, InterfaceUser> plugins = AgentManger.getInstance().getUserPlugins();
            if(plugins != null && !plugins.isEmpty()) {
                for(String key : plugins.keySet()) {
                    if (plugins.get(key).getPluginName().toLowerCase().equals("facebook")) {
                        map.putString("facebookSupport", "true");
                    } else if (plugins.get(key).getPluginName().toLowerCase().equals("line")) {
                        map.putString("lineSupport", "true");
                    } else if (plugins.get(key).getPluginName().toLowerCase().equals("google")) {
                        map.putString("googleSupport", "true");
                    }
                }
            }
            ComponentReactEventModule.sendEvent(ComponentService.getInstance().getCurrentReactContext(), "USER_NATIVE_OPEN_USER_CENTER_VIEW", map);
        })).start();
    }

    public void onRedeemSuccess(String goodInfo) {
        ComponentCallback func = ComponentService.getInstance().getComponentCallback();
        if(func != null) {
            func.onRedeemSuccess(goodInfo);
        }
    }

    public void onRedeemFailed(int ret, String msg) {
        ComponentCallback func = ComponentService.getInstance().getComponentCallback();
        if(func != null) {
            func.onRedeemFailed(ret, msg);
        }
    }

    public void setShowInUser(boolean isShowInUser) {
        mIsShowUser = isShowInUser;
    }

    public boolean getIsShowUser() {
        return mIsShowUser;
    }

    public Hashtable<String, String> getShareData() {
        return mShareData;
    }

    /**
     * Clears the user-center flag in the same posted action that closes the view, so later
     * purchase results go back to the normal JS purchase event.
     */
    public void tryCloseUserView() {
        new Thread(() -> handler.post(() -> {
            mIsShowUser = false;
            ComponentService.getInstance().tryCloseView();
        })).start();
    }
    /**
     * Logs out only plugins that report being logged in, then tells JS in every case, even when no
     * plugin was logged in.
     */
    public void logout() {
        Hashtable<String, InterfaceUser> plugins = AgentManger.getInstance().getUserPlugins();
        for (Map.Entry<String, InterfaceUser> pluginEntry : plugins.entrySet()) {
            InterfaceUser plugin = pluginEntry.getValue();
            if (plugin.isLoggedIn()) {
                plugin.logout();
            }
        }
        WritableMap map = Arguments.createMap();
        ComponentReactEventModule.sendEvent(ComponentService.getInstance().getCurrentReactContext(), "AUTH_NATIVE_USER_LOGOUT", map);
    }

    /**
     * Runs the full logout first, so JS has its logout event before the host callback fires.
     */
    public void logoutCallback() {
        logout();
        ComponentCallback func = ComponentService.getInstance().getComponentCallback();
        if(func != null)
            func.LogoutCallback();
    }
    public void useRedemptionCode(String code, String redemptionId) {
        WritableMap map = Arguments.createMap();
        map.putString("code", code);
        // An empty redemptionId leaves the password key out of the event completely, rather than
        // sending an empty value.
        if (!redemptionId.isEmpty()) {
            map.putString("password", redemptionId);
        }
        ComponentReactEventModule.sendEvent(ComponentService.getInstance().getCurrentReactContext(), "USER_NATIVE_REDEMPTION_CODE", map);
    }

    public void quickLink(String channel) {
        // Token refresh is turned off before JS starts linking. The same holds for unlinking
        // below.
        AuthController.instance().setRefreshTokenStatus(false);
        WritableMap map = Arguments.createMap();
        map.putString("Channel", channel);
        ComponentReactEventModule.sendEvent(ComponentService.getInstance().getCurrentReactContext(), "AUTH_NATIVE_LINK_ACCOUNT", map);
    }

    public void quickUnlink(String channel) {
        AuthController.instance().setRefreshTokenStatus(false);
        WritableMap map = Arguments.createMap();
        map.putString("Channel", channel);
        ComponentReactEventModule.sendEvent(ComponentService.getInstance().getCurrentReactContext(), "AUTH_NATIVE_UNLINK_ACCOUNT", map);
    }

    public void onBindingSuccess(HashMap<String, Object> data) {
        ComponentCallback func = ComponentService.getInstance().getComponentCallback();
        if(func == null)
            return;
        func.onBindingSuccess(data);
    }

    public void onBindingFailed(HashMap<String, Object> data) {
        ComponentCallback func = ComponentService.getInstance().getComponentCallback();
        if(func == null)
            return;
        func.onBindingFailed(data);
    }

    public void onUnbindingSuccess(HashMap<String, Object> data) {
        ComponentCallback func = ComponentService.getInstance().getComponentCallback();
        if(func == null)
            return;
        func.onUnbindingSuccess(data);
    }

    public void onUnbindingFailed(HashMap<String, Object> data) {
        ComponentCallback func = ComponentService.getInstance().getComponentCallback();
        if(func == null)
            return;
        func.onUnbindingFailed(data);
    }

    /**
     * Success and failure both send the same event name, told apart by ret, with 0 for success.
     * Both close the component view afterwards.
     */
    public void onShareSuccess() {
        ComponentCallback func = ComponentService.getInstance().getComponentCallback();
        if(func != null)
            func.onShareSuccess();

        WritableMap map = Arguments.createMap();
        map.putInt("ret", 0);
        map.putString("msg", "share success");
        ComponentReactEventModule.sendEvent(ComponentService.getInstance().getCurrentReactContext(), "SHARE_NATIVE_XSDK_CALLBACK", map);
        ComponentService.getInstance().tryCloseView();
    }

    public void onShareFailed(int ret, String msg) {
        ComponentCallback func = ComponentService.getInstance().getComponentCallback();
        if(func != null)
            func.onShareFailed(ret, msg);
        WritableMap map = Arguments.createMap();
        map.putInt("ret", ret);
        map.putString("msg", msg);
        ComponentReactEventModule.sendEvent(ComponentService.getInstance().getCurrentReactContext(), "SHARE_NATIVE_XSDK_CALLBACK", map);
        ComponentService.getInstance().tryCloseView();
    }

    /**
     * The share data is stored before the UI work is queued, so a JS handler that reads
     * getShareData after SHARE_NATIVE_SHOW_VIEW sees it.
     */
    public void share(Hashtable<String, String> info) {
        mShareData = info;
        ComponentService.getInstance().getActivity().runOnUiThread(() -> {
            ComponentService.getInstance().tryShowComponentView();
            WritableMap map = Arguments.createMap();
            ComponentReactEventModule.sendEvent(ComponentService.getInstance().getCurrentReactContext(), "SHARE_NATIVE_SHOW_VIEW", map);
        });
    }
    public void openService(String data) {
        Hashtable<String, String> hashtable = new Hashtable<String, String>();//创建集合
        JSONObject jsonObject = null;
        try {
            // Every value is read as a string. If a value cannot be read that way, the
            // JSONException leaves only the keys read so far in the table.
            jsonObject = new JSONObject(data);
            Iterator<?> iterator = jsonObject.keys();
            while(iterator.hasNext()) {
                Object key = iterator.next();
                hashtable.put(key.toString(), jsonObject.getString(key.toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // jsonObject stays null only when the text itself cannot be parsed. In that case a toast
        // is shown and nothing is opened.
        if(jsonObject == null) {
            Toast.makeText(ComponentService.getInstance().getActivity(), "打开客服失败！请确认参数是否正确", Toast.LENGTH_SHORT).show();
            return;
        }
        InterfaceService servicePlugin = AgentManger.getInstance().getServicePlugin();
        // With a service plugin, the parsed table is passed on unchanged and none of the channel
        // or appId checks below apply.
        if (servicePlugin != null) {
            servicePlugin.start(hashtable);
        } else {
            if (!hashtable.containsKey("channel")) {
                Toast.makeText(ComponentService.getInstance().getActivity(), "channel不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            String url, appId = "";
            if(hashtable.containsKey("appId")) {
                appId = hashtable.get("appId");
            }
            HashMap<String, String> configInfo = CoreWrapper.getKmsConfig();
            // The configured ServiceUrl is used only when the request gives no appId. A request
            // that has its own appId always gets the built-in default address.
            if ((appId.isEmpty() && configInfo.containsKey("ServiceUrl"))) {
                url = configInfo.get("ServiceUrl");
            } else {
                url = "https://inapp-mobile.example/support/qiyu.html";
            }
            // The request's appId takes priority. The configured AppId fills in only when the
            // request had none. If both are missing, a toast is shown and nothing opens.
            if ((appId.isEmpty() && configInfo.containsKey("AppId"))) {
                appId = configInfo.get("AppId");
            }
            if (appId.isEmpty()) {
                Toast.makeText(ComponentService.getInstance().getActivity(), "appId不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // Values are URI-encoded. For example, channel "a b", userId "7", userName "Kim" and
            // appId "9" give "?&channel=a%20b&userId=7&nickname=Kim&appId=9" after the chosen
            // address.
            url = url + "?&channel=" + Uri.encode(hashtable.get("channel"))
                    + "&userId=" + Uri.encode(hashtable.get("userId"))
                    + "&nickname=" + Uri.encode(hashtable.get("userName"))
                    + "&appId=" + Uri.encode(appId);
            WritableMap map = Arguments.createMap();
            map.putString("Url", url);
            ComponentService.getInstance().tryShowComponentView();
            ComponentReactEventModule.sendEvent(ComponentService.getInstance().getCurrentReactContext(), "AUTH_NATIVE_WEB_SCENE", map);
        }
    }

    public void gotoReview(String channelToken) {
        // "google" is renamed before the plugin lookup, so both the lookup and openMarket use
        // "googleplay".
        if(channelToken.equals("google"))
            channelToken = "googleplay";
        InterfaceUser userPlugin = AgentManger.getInstance().getUserPlugin(channelToken);
        // No plugin for the token, or a plugin without gotoReview support, means the store page is
        // opened instead.
        if(userPlugin == null || !userPlugin.isSupportFunction("gotoReview")) {
            openMarket(channelToken);
        } else {
            try {
                // getDeclaredMethod looks only at the plugin's own class, not inherited methods. A
                // failure is logged and no store page opens as a fallback.
                Method gotoReview = userPlugin.getClass().getDeclaredMethod("gotoReview");
                gotoReview.invoke(userPlugin);
            } catch (Exception e) {
                Logger.logE("gotoReview error");
            }
        }
    }

    public void openMarket(String channelToken) {
        try {
            String packageName;
            // Maps the channel token to the package of the store app that should handle the page.
            // Every unrecognised token, "googleplay" included, uses the Play Store package.
            switch (channelToken) {
                case "huawei":
                    packageName = "com.huawei.appmarket";
                    break;
                case "oppo":
                    packageName = "com.oppo.appmarket";
                    break;
                case "vivo":
                    packageName = "com.bbk.appstore";
                    break;
                case "xiaomi":
                    packageName = "com.xiaomi.appstore";
                    break;
                case "meizu":
                    packageName = "com.meizu.appstore";
                    break;
                default:
                    packageName = "com.android.vending";
                    break;
            }
            Uri uri = Uri.parse("market://details?id=" + ComponentService.getInstance().getActivity().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            List<ResolveInfo> resolveInfoList = ComponentService.getInstance().getActivity().getPackageManager().queryIntentActivities(intent, 0);
            if (!resolveInfoList.isEmpty()) {
                for (int i = 0; i < resolveInfoList.size(); i++) {
                    ResolveInfo resolveInfo = resolveInfoList.get(i);
                    String appPackageName = resolveInfo.activityInfo.packageName;
                    // Only an activity from the chosen store's package is launched, by explicit
                    // component. Stores from other packages are ignored.
                    if (appPackageName.equals(packageName)) {
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        ComponentName componentName = new ComponentName(appPackageName, resolveInfo.activityInfo.name);
                        intent.setComponent(componentName);
                        ComponentService.getInstance().getActivity().startActivity(intent);
                        return;
                    }
                }
            }
            // When no match is found, only "googleplay" falls back to the Play Store web page.
            // Every other token opens nothing.
            if(channelToken.equals("googleplay")) {
                ComponentService.getInstance().getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ComponentService.getInstance().getActivity().getPackageName())));
            }
        } catch (Exception e) {
            Logger.logE("openMarket error");
        }
    }
}
