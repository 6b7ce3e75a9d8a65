/*
 * Sends app events to analytics plugins taken from AgentManger, plus the crash plugin for user
 * ids. setRegisterAnalytics refreshes the register event id from developer info, logs a register
 * event to the plugins keyed "Adjust" or "adjust", and passes a user id to every analytics
 * plugin's login. Replace-order events are built as JSON and passed by reflection to every plugin
 * that reports support for logEventWithJsonString. The no-argument-order callback reads the
 * pending order id from PayController and clears it before logging.
 */
package com.rentatro.kms.component.analytic;

import com.rentatro.kms.component.pay.PayController;
import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.InterfaceAnalytics;
import com.belsalix.xsdk.InterfaceCrash;
import com.belsalix.xsdk.PluginWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsController {
    private static AnalyticsController mInstance;
    /**
     * Empty means no register event id is known, and doRegisterEvent then logs nothing.
     */
    private String strRegisterEventId="";

    public static AnalyticsController instance() {
        if (mInstance == null) {
            mInstance = new AnalyticsController();
        }
        return mInstance;
    }

    /**
     * Only overwrites when the key is present, so a value read on an earlier call is kept if the
     * key later disappears.
     */
    private void setRegisterEventId() {
        Hashtable<String, String> developerInfo = PluginWrapper.getDeveloperInfo();
        if (developerInfo.containsKey("AdjustRegistEventId")) {
            strRegisterEventId = developerInfo.get("AdjustRegistEventId");
        }
    }

    public String getRegisterEventId() {
        return this.strRegisterEventId;
    }

    /**
     * The two keys are handled independently, so a map holding both is_register and user_id
     * triggers both the register event and the login.
     */
    public void setRegisterAnalytics(HashMap eventParams) {
        setRegisterEventId();
        if (eventParams.containsKey("is_register")) {
            // Boolean.valueOf is true only for "true" in any case, so "TRUE" logs the event while
            // "1" or "yes" do not.
            String param = (String) eventParams.get("is_register");
            // Hashtable rejects null keys and values, so any null entry in eventParams throws
            // NullPointerException here.
            Hashtable paramsHash = new Hashtable(eventParams);
            Hashtable<String, String> stringParams = new Hashtable<>();
            // Every value becomes its toString form, including is_register itself, so 5 is sent as
            // "5".
            for (Object key : paramsHash.keySet()) {
                stringParams.put(key.toString(), paramsHash.get(key).toString());
            }
            this.doRegisterEvent(Boolean.valueOf(param), stringParams);
        }
        if (eventParams.containsKey("user_id")) {
            String userId = (String) eventParams.get("user_id");
            this.loginAnalytics(userId);
        }
    }

    /**
     * Nothing is sent unless isRegister is true and an event id is set; if both "Adjust" and
     * "adjust" keys exist, the event is logged once to each.
     */
    private void doRegisterEvent(boolean isRegister, Hashtable<String, String> stringParams) {
        String currRegisterEventId = getRegisterEventId();
        if (!isRegister || currRegisterEventId.equals("")) {
            return;
        }
        Hashtable<String, InterfaceAnalytics> supportPlugins = AgentManger.getInstance().getAnalyticsPlugins();
        if (supportPlugins.containsKey("Adjust")) {
            supportPlugins.get("Adjust").logEvent(getRegisterEventId(), stringParams);
        }
        if (supportPlugins.containsKey("adjust")) {
            supportPlugins.get("adjust").logEvent(getRegisterEventId(), stringParams);
        }

    }

    /**
     * Every analytics plugin receives the id; the crash plugin is optional and skipped when
     * AgentManger returns none.
     */
    private void loginAnalytics(String userId) {
        Hashtable<String, InterfaceAnalytics> supportPlugins = AgentManger.getInstance().getAnalyticsPlugins();
        for (String plugName : supportPlugins.keySet()) {
            InterfaceAnalytics analytics = supportPlugins.get(plugName);
            analytics.login(userId);
        }
        InterfaceCrash crashPlugin = AgentManger.getInstance().getCrashPlugin();
        if (crashPlugin != null) {
            crashPlugin.setUserIdentifier(userId);
        }
    }

    /**
     * The pending id is cleared before logging, so a repeated callback sees an empty id and logs
     * nothing; an empty id also means no replace order is pending.
     */
    public void analyticsReplaceOrderCallback(Boolean isSuccess,String kms_error_reason) {
        String orderId = PayController.instance().getReplaceOrderId();
        PayController.instance().setReplaceOrderId("");
        if (!orderId.isEmpty()) {
            analyticsReplaceOrderCallback(isSuccess,kms_error_reason, orderId);
        }
    }

    /**
     * 补单后的通知埋点.在收到服务器通知的回调时触发埋点.
     * @param isSuccess 是否补单成功
     * @param orderId 补单的订单号
     */
    public void analyticsReplaceOrderCallback(Boolean isSuccess,String kms_error_reason, String orderId) {
        try {
            JSONObject json = new JSONObject();
            json.put("payment_order_id", orderId);
            json.put("kms_is_success", isSuccess);
            // The error reason is added only on failure, and a null isSuccess fails on unboxing
            // here with an exception the catch does not handle.
            if (!isSuccess) {
                json.put("kms_error_reason", kms_error_reason);
            }

            analyticsLogEventWithJson("kms_complete_replace_order", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发起补单时的埋点行为.
     * @param orderId 订单号
     * @param paymentTypeName 支付方式
     * @param rechargeNum 发货编号
     * @param rechargeTime 充值时间
     * @param paramsMap 拓展字段
     */
    public void analyticsReplaceOrder(String orderId,String paymentTypeName,String rechargeNum,String rechargeTime,HashMap<String,String> paramsMap) {
        try {
            JSONObject json = new JSONObject();
            // The plugin's order info may be null; the fixed fields below win over its keys.
            if (paramsMap != null) {
                for (String key : paramsMap.keySet()) {
                    json.put(key, paramsMap.get(key));
                }
            }
            json.put("payment_order_id", orderId);
            json.put("kms_recharge_num", rechargeNum);
            json.put("kms_payment_type_name", paymentTypeName);
            json.put("kms_recharge_time", rechargeTime);
            // The JSON holds any extra fields plus payment_order_id, kms_recharge_num,
            // kms_payment_type_name and kms_recharge_time.
            analyticsLogEventWithJson("kms_initiate_replace_order", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送一个json格式的数据，通过第三方SDK进行推送.
     * @param eventId 事件ID
     * @param jsonEvent 事件json数值
     */
    private void analyticsLogEventWithJson(String eventId,String jsonEvent) {
        // getDeclaredMethod finds only methods declared on the plugin's own runtime class, not
        // inherited ones; a lookup or invoke failure is printed and the loop moves on to the next
        // plugin.
        Hashtable<String, InterfaceAnalytics> supportPlugins = AgentManger.getInstance().getAnalyticsPlugins();
        if (!supportPlugins.isEmpty()) {
            for (Object plugName : supportPlugins.keySet()) {
                InterfaceAnalytics analytics = supportPlugins.get(plugName);
                if (analytics.isSupportFunction("logEventWithJsonString")) {
                    try {
                        Method method = analytics.getClass().getDeclaredMethod("logEventWithJsonString", String.class, String.class);
                        method.invoke(analytics, eventId,jsonEvent);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Uses the same reflection pattern as the JSON logger, looking up a (String, Hashtable) method
     * and passing params to each supporting plugin.
     */
    public void setUserProperties(String eventId, Hashtable<String, Object> params) {
        Hashtable<String, InterfaceAnalytics> supportPlugins = AgentManger.getInstance().getAnalyticsPlugins();
        if (!supportPlugins.isEmpty()) {
            for (Object plugName : supportPlugins.keySet()) {
                InterfaceAnalytics analytics = supportPlugins.get(plugName);
                if (analytics.isSupportFunction("setUserProperties")) {
                    try {
                        Method method = analytics.getClass().getDeclaredMethod("setUserProperties", String.class,Hashtable.class);
                        method.invoke(analytics, eventId,params);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
