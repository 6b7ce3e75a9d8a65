/*
 * Turns each result reported by the SDK into either an event for the React Native layer or a call
 * on the pay and user controllers, choosing the path by the caller's interface type. User and
 * verification results become maps holding Ret and Message, with identity or token fields added on
 * code 2. In-app purchase results depend on UserController's show-user flag. While it is set, they
 * count as replace-order outcomes. Otherwise they are sent to JS. Share results go to
 * UserController, which notifies both the host and JS.
 */
package com.rentatro.kms.component.module;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.rentatro.kms.component.ComponentService;
import com.rentatro.kms.component.analytic.AnalyticsController;
import com.rentatro.kms.component.pay.PayController;
import com.rentatro.kms.component.user.UserController;
import com.belsalix.xsdk.ActionCallback;
import com.belsalix.xsdk.InterfaceIAP;
import com.belsalix.xsdk.InterfaceShare;
import com.belsalix.xsdk.InterfaceUser;
import com.belsalix.xsdk.InterfaceVerification;

public class XsdkActionCallback implements ActionCallback {
    @Override
    public void onActionResult(Object caller, int stateCode, String stateMsg) {
        // Every user result is sent to JS with Ret, Message and PluginName, including codes that
        // also do other work, such as 12.
        if (caller instanceof InterfaceUser) {
            InterfaceUser user = (InterfaceUser) caller;
            WritableMap map = Arguments.createMap();
            map.putInt("Ret", stateCode);
            map.putString("Message", stateMsg);
            map.putString("PluginName", user.getPluginName());
            // Code 2 is the only user code that gets UserId and AccessToken added to the map.
            if (stateCode == 2) {
                if (user.getPluginName().equals("HuaWei")) {
                    String sdkVersion = user.getSDKVersion();
                    // The major version is the text before the first dot once all characters other
                    // than digits and dots are removed. For example, "V5.0.1" becomes "5.0.1",
                    // then ["5","0","1"], then 5, so "5" is reported, and "2.6.3" reports "2". Any
                    // major version of 5 or higher collapses to "5" and anything lower to "2".
                    sdkVersion = sdkVersion.replaceAll("[^0-9.]", "");
                    String[] strArray = sdkVersion.split("[.]");
                    int versionNumber = Integer.parseInt(strArray[0]);
                    if(versionNumber >= 5) {
                        map.putString("SDKVersion", "5");
                    } else {
                        map.putString("SDKVersion", "2");
                    }
                }
                map.putString("PluginName", user.getPluginName());
                map.putString("UserId", user.getUserId());
                map.putString("AccessToken", user.getAccessToken());
            }
            // Code 12 asks the component service to exit the app, and the event below is still
            // sent.
            if(stateCode == 12) {
                ComponentService.getInstance().tryExitApp();
            }
            if (ComponentService.getInstance().getCurrentReactContext() != null) {
                ComponentReactEventModule.sendEvent(ComponentService.getInstance().getCurrentReactContext(), "XSDK_HANDLE_USER_CALLBACK", map);
            }
        } else if (caller instanceof InterfaceVerification) {
            WritableMap map = Arguments.createMap();
            map.putInt("Ret", stateCode);
            map.putString("Message", stateMsg);
            // Only code 2 adds the plugin name and verification token. Other codes carry just Ret
            // and Message.
            if (stateCode == 2) {
                InterfaceVerification veri = (InterfaceVerification) caller;
                map.putString("PluginName", veri.getPluginName());
                map.putString("Token", veri.getVerificationToken());
            }
            if (ComponentService.getInstance().getCurrentReactContext() != null) {
                ComponentReactEventModule.sendEvent(ComponentService.getInstance().getCurrentReactContext(), "XSDK_HANDLE_VERIFICATION_CALLBACK", map);
            }
        } else if (caller instanceof InterfaceIAP) {
            // While the user center is open, purchase results are read as replace-order outcomes:
            // 0 is success and any other code is failure. They are reported to analytics and
            // PayController and never reach the JS purchase event.
            if (UserController.instance().getIsShowUser()) {
                if (stateCode == 0) {
                    AnalyticsController.instance().analyticsReplaceOrderCallback(true, "");
                    PayController.instance().replaceOrderSuccess();
                } else {
                    AnalyticsController.instance().analyticsReplaceOrderCallback(false, stateMsg);
                    PayController.instance().replaceOrderFailed(stateCode, stateMsg);
                }
                return;
            }

            // Outside the user center, code 9 is dropped without sending any event.
            if (stateCode == 9)
                return;
            WritableMap map = Arguments.createMap();
            map.putInt("Ret", stateCode);
            map.putString("Message", stateMsg);
            ComponentReactEventModule.sendEvent(ComponentService.getInstance().getCurrentReactContext(), "XSDK_HANDLE_IAP_CALLBACK", map);
        } else if (caller instanceof InterfaceShare) {
            // Share results count only 0 as success. Every other code, with its message, goes to
            // onShareFailed.
            if (stateCode == 0) {
                UserController.instance().onShareSuccess();
            } else {
                UserController.instance().onShareFailed(stateCode, stateMsg);
            }
        }
    }
}
