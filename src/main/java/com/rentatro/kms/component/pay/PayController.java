/*
 * Drives purchases and order replacement through the SDK's in-app purchase plugins, and reports
 * their outcomes to the JS layer and to the host's ComponentCallback. pay hands payInfo to the JS
 * layer, converted to a bridge map, and keeps it so isNewBie can read it later. payInSDK sends
 * product data straight to a named plugin. replaceOrder records the order id, gets the order
 * details from the default plugin and calls the plugin's replaceOrder by reflection. Its result
 * comes back through XsdkActionCallback, which calls replaceOrderSuccess or replaceOrderFailed.
 * The single instance is created on the first call to instance() and reused after that.
 */
package com.rentatro.kms.component.pay;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.rentatro.kms.component.ComponentCallback;
import com.rentatro.kms.component.ComponentService;
import com.rentatro.kms.component.analytic.AnalyticsController;
import com.rentatro.kms.component.module.ComponentReactEventModule;
import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.InterfaceIAP;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class PayController {
    private static PayController mInstance;

    /**
     * Replaced on each payInKms call. It starts empty, so isNewBie returns false until a payment
     * has been started.
     */
    private HashMap<String, Object> mPayInfo = new HashMap<>();

    /**
     * Set before every reflective replaceOrder call, so it holds the id of the latest attempt
     * whether or not that attempt succeeded.
     */
    private String replaceOrderId = "";
    public String getReplaceOrderId() {
        return replaceOrderId;
    }
    public void setReplaceOrderId(String orderId) {
        this.replaceOrderId = orderId;
    }
    public static PayController instance() {
        if (mInstance == null) {
            mInstance = new PayController();
        }
        return mInstance;
    }

    public HashMap<String, String> getOrderInfoByOrderId(String orderId) {
        String payChannel = "";
        InterfaceIAP iapPlugin = AgentManger.getInstance().getIAPPlugin();
        if(iapPlugin != null) {
            payChannel = iapPlugin.getPluginName().toLowerCase();
        }
        // No plugin, the two channels listed, and plugins that do not support
        // getOrderInfoByOrderNo, yield an empty map rather than plugin order data.
        if(iapPlugin == null || payChannel.equals("alipay") || payChannel.equals("wechat") || !iapPlugin.isSupportFunction("getOrderInfoByOrderNo")) {
            return new HashMap<>();
        }
        return iapPlugin.getOrderInfoByOrderNo(orderId);
    }

    /**
     * The order details come from getOrderInfoByOrderId, which uses the default IAP plugin, while
     * the reflective call goes to the plugin named here. If no plugin has that name, nothing is
     * reported.
     */
    public void replaceOrder(String pluginName, String orderId) {
        InterfaceIAP payPlugin = AgentManger.getInstance().getIAPPlugin(pluginName);
        if (payPlugin == null) {
            return;
        }

        try {
            setReplaceOrderId(orderId);
            HashMap<String, String> orderInfo = getOrderInfoByOrderId(orderId);
            // getMethod finds only a public replaceOrder(HashMap), inherited ones included. A
            // missing method or an exception thrown inside it lands in the catch and is reported
            // as failure code 1.
            Method method = payPlugin.getClass().getMethod("replaceOrder", HashMap.class);
            method.invoke(payPlugin, orderInfo);
        } catch (Exception e) {
            PayController.instance().replaceOrderFailed(1, "");
        }
    }

    /**
     * Unlike the other overload, this one reports failure when no plugin exists and logs both the
     * attempt and the failure to analytics.
     */
    public void replaceOrder(String orderId, String uid, String adjustechToken) {
        InterfaceIAP payPlugin = AgentManger.getInstance().getIAPPlugin();
        if (payPlugin != null) {
            // A plugin that does not support replaceOrder gets no call and no failure report, so
            // no callback follows.
            if (payPlugin.isSupportFunction("replaceOrder")) {
                try {
                    setReplaceOrderId(orderId);
                    HashMap<String, String> orderInfo = getOrderInfoByOrderId(orderId);
                    Method method = payPlugin.getClass().getMethod("replaceOrder", HashMap.class);
                    method.invoke(payPlugin, orderInfo);
                    AnalyticsController.instance().analyticsReplaceOrder(orderId, payPlugin.getPluginName(), uid, adjustechToken, orderInfo);
                } catch (Exception e) {
                    AnalyticsController.instance().analyticsReplaceOrderCallback(false, "KMS ReplaceOrder Fail", orderId);
                    replaceOrderFailed(1, "");
                }
            }
        } else {
            AnalyticsController.instance().analyticsReplaceOrderCallback(false, "KMS ReplaceOrder Fail", orderId);
            replaceOrderFailed(1, "");
        }
    }

    /**
     * JS only receives an empty failure event. The code and message reach only the host callback,
     * if one is set.
     */
    public void replaceOrderFailed(int code, String message) {
        WritableMap map = Arguments.createMap();
        ComponentReactEventModule.sendEvent(ComponentService.getInstance().getCurrentReactContext(), "USER_NATIVE_REPLACE_ORDER_FAILED", map);
        ComponentCallback func = ComponentService.getInstance().getComponentCallback();
        if (func != null) {
            func.onReplaceOrderFailed(code, message);
        }
    }

    public void replaceOrderSuccess() {
        WritableMap map = Arguments.createMap();
        ComponentReactEventModule.sendEvent(ComponentService.getInstance().getCurrentReactContext(), "USER_NATIVE_REPLACE_ORDER_SUCCESS", map);
        ComponentCallback func = ComponentService.getInstance().getComponentCallback();
        if (func != null) {
            func.onReplaceOrderSuccess();
        }
    }

    public void pay(HashMap<String, Object> payInfo) {
        // The component view is shown when isNeedPayView is missing or Boolean true. Any other
        // value, including the string "true", skips the view but still starts the payment.
        if(payInfo.get("isNeedPayView") == null || payInfo.get("isNeedPayView").equals(true)) {
            ComponentService.getInstance().tryShowComponentView();
        }
        payInKms(payInfo);
    }

    private void payInKms(HashMap<String, Object> payInfo) {
        mPayInfo = payInfo;
        WritableMap map = Arguments.createMap();
        // Conversion checks the exact class. Only String, Integer, Boolean and Double keep their
        // values. A Long, a Float or a nested map is sent as null under its key.
        for (Map.Entry<String, Object> entry : payInfo.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value.getClass().equals(String.class)) {
                map.putString(key, (String) value);
            } else if (value.getClass().equals(Integer.class)) {
                map.putInt(key, (int) value);
            } else if (value.getClass().equals(Boolean.class)) {
                map.putBoolean(key, (boolean) value);
            } else if (value.getClass().equals(Double.class)) {
                map.putDouble(key, (double) value);
            } else {
                map.putNull(key);
            }
        }
        ComponentReactEventModule.sendEvent(ComponentService.getInstance().getCurrentReactContext(), "IAP_NATIVE_PAY_IN_KMS", map);
    }

    /**
     * Reads the newbie flag from the payInfo stored by the most recent payInKms call. The value
     * must be a Boolean for the cast to work.
     */
    public boolean isNewBie() {
        if(mPayInfo.containsKey("newbie")) {
            return (boolean) mPayInfo.get("newbie");
        } else {
            return false;
        }
    }

    public void payInKmsSuccessful() {
        ComponentCallback func = ComponentService.getInstance().getComponentCallback();
        if (func == null) {
            return;
        }
        func.onPaySuccess();
    }

    public void payInKmsFailed(HashMap result) {
        // Ret is converted through its text, so both an Integer 1 and a bridge Double 1.0 give 1.
        int ret = Double.valueOf(result.get("Ret").toString()).intValue();
        String msg = (String) result.get("Message");
        ComponentCallback func = ComponentService.getInstance().getComponentCallback();
        if (func == null) {
            return;
        }
        func.onPayFailed(ret, msg);
    }

    public void payInSDK(String pluginName, HashMap<String, Object> payInfo) {
        InterfaceIAP payPlugin = AgentManger.getInstance().getIAPPlugin(pluginName);
        // A missing plugin goes down the same failure path as a JS-reported failure, with Ret 1.
        if (payPlugin == null) {
            HashMap result = new HashMap();
            result.put("Ret", 1);
            result.put("Message", "config pay plugin error");
            payInKmsFailed(result);
            return;
        }
        // A non-empty payUrl means the plugin is not called at all. An empty payUrl falls through
        // to the normal plugin payment.
        if (payInfo.containsKey("payUrl")) {
            if (!((String) payInfo.get("payUrl")).isEmpty()) {
                return;
            }
        }
        Hashtable<String, String> productInfo = new Hashtable<String, String>();
        for (Map.Entry entry : payInfo.entrySet()) {
            String key = (String) entry.getKey();
            // Nested maps are sent as JSON text, and every other value as its toString form. For
            // example, {"extra": {"a":1}} becomes extra = {"a":1}.
            String value = entry.getValue() instanceof Map ? new JSONObject((Map) entry.getValue()).toString() : entry.getValue().toString();
            productInfo.put(key, value);
        }
        // Any newbie entry in payInfo is overwritten with the component service's own flag, as
        // "true" or "false".
        productInfo.put("newbie", String.valueOf(ComponentService.getInstance().isNewBie()));
        payPlugin.payForProduct(productInfo);
    }
}
