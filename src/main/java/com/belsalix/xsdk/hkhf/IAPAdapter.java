/*
 * Starts SDKWrapper initialisation on the main thread as soon as the adapter is built, then turns
 * payment tables into XJGame orders. payForProduct fills a BuildOrderRequest from the caller's
 * keys. Missing keys fall back to SDKWrapper's stored user and role ids or to fixed defaults.
 * XJGame's pay callback later reports success, failure or cancel as codes 0, 1 and 2. Order and
 * init failures both reach PluginWrapper through actionResult.
 */
package com.belsalix.xsdk.hkhf;

import android.app.Activity;
import android.content.Context;

import com.belsalix.xsdk.ILoginCallback;
import com.belsalix.xsdk.InterfaceIAP;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginWrapper;
import com.calvira.sdk.callback.PayCallBack;
import com.calvira.sdk.exception.XJPayException;
import com.calvira.sdk.http.data.request.BuildOrderRequest;
import com.calvira.sdk.util.XJGame;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Payment plugin over XJGame. Every outcome ends in actionResult, which logs it and hands it on.
 */
public class IAPAdapter implements InterfaceIAP {
    private static IAPAdapter mInstance = null;
    private static final String LOG_TAG = "hkhf.IAPAdapter";
    private final Activity mActivity;
    private boolean isInited = false;

    public IAPAdapter(Context context) {
        // initSDK and XJGame.pay both take this activity, so the context must be an Activity or
        // the cast throws ClassCastException.
        this.mActivity = (Activity) context;

        mInstance = this;
        configDeveloperInfo(PluginWrapper.getDeveloperInfo());

    }

    public void configDeveloperInfo(Hashtable<String, String> curDevInfo) {
        // Posted to the main thread, so the constructor returns before initSDK has run.
        PluginWrapper.runOnMainThread(new Runnable() {
            public void run() {
                if (!SDKWrapper.getInstance().initSDK(mActivity, curDevInfo, new ILoginCallback() {
                    @Override
                    public void onSuccessed(int code, String msg) {
                        actionResult(code, msg);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        actionResult(code, msg);
                    }
                })) {
                    // initSDK returns false only when no developer table was ever given, and that
                    // case is reported as code 6.
                    actionResult(6, "SDKWrapper.getInstance().initSDK return false");
                    return;
                }
            }
        });

    }

    public String getSDKVersion() {
        return SDKWrapper.getInstance().getSdkVersion();
    }

    public String getPluginVersion() {
        return SDKWrapper.getInstance().getPluginVersion();
    }

    public String getPluginName() {
        return SDKWrapper.getInstance().getPluginName();
    }

    public boolean isSupportFunction(String functionName) {
        // Matches any public method name, inherited ones included, and ignores parameter lists.
        Method[] methods = IAPAdapter.class.getMethods();
        for (Method m : methods) {
            if (m.getName().equals(functionName))
                return true;
        }
        return false;
    }

    @Override
    public String getPlatform() {
        return null;
    }

    @Override
    public void setDebugMode(boolean debug) {

    }

    @Override
    public void replaceOrder(HashMap<String, String> orderInfo) {

    }

    @Override
    public void getSkuInfo(List skuList) {

    }

    @Override
    public void payForProduct(Hashtable<String, String> hashTable) {
        // Null input, or a table lacking resource_id or order_no, each ends in code 1 and sends no
        // order.
        if (hashTable == null) {
            actionResult(1, "pay fail");
            return;
        }

        BuildOrderRequest request = new BuildOrderRequest();
        if (hashTable.containsKey("resource_id")) {
            request.setResourceId(hashTable.get("resource_id"));

            if (hashTable.containsKey("order_no")) {
                request.setCompanyOrderNo(hashTable.get("order_no"));

                // Amount in cents. usd is parsed as a decimal and scaled by 100, so "4.99" gives
                // 499 and "0.999" truncates to 99. Without usd, the order is for 1. A non-numeric
                // usd throws NumberFormatException.
                int amount = 1;
                if (hashTable.containsKey("usd") && hashTable.get("usd") != null) {
                    String amountStr = hashTable.get("usd");
                    amount = new BigDecimal(amountStr).multiply(new BigDecimal(100)).intValue();
                }

                request.setAmount(String.valueOf(amount));

                // Missing nickname or role_id fall back to SDKWrapper's login user id and last
                // setUserInfo role id. Both are null if those calls never ran.
                if (hashTable.containsKey("nickname")) {
                    request.setGamersRole(hashTable.get("nickname"));
                } else {
                    request.setGamersRole(SDKWrapper.getInstance().getUserId());
                }

                if (hashTable.containsKey("role_id")) {
                    request.setGamersRoleId(hashTable.get("role_id"));
                } else {
                    request.setGamersRoleId(SDKWrapper.getInstance().getRoleId());
                }

                if (hashTable.containsKey("recharge_name")) {
                    request.setProductName(hashTable.get("recharge_name"));
                } else {
                    request.setProductName(hashTable.get("resource_id"));
                }

                // Server number, server name and grade default to "1", "server" and "1", the same
                // values setUserInfo sends in the role report.
                if (hashTable.containsKey("server_num")) {
                    request.setServerNum(hashTable.get("server_num"));
                } else {
                    request.setServerNum("1");
                }

                if (hashTable.containsKey("server_name")) {
                    request.setServerName(hashTable.get("server_name"));
                } else {
                    request.setServerName("server");
                }

                if (hashTable.containsKey("grade")) {
                    request.setGrade(hashTable.get("grade"));
                } else {
                    request.setGrade("1");
                }

                if (hashTable.containsKey("extra")) {
                    request.setExtra(hashTable.get("extra"));
                } else {
                    request.setExtra("0");
                }

                if (hashTable.containsKey("cny")) {
                    request.setAmountRmb(hashTable.get("cny"));
                } else {
                    // Without cny, the RMB amount is the cent amount times 0.06, so 500 cents
                    // gives a string near 30.0. The product is a double, so the text may carry
                    // rounding digits.
                    String amountRmb = String.valueOf(Float.parseFloat(String.valueOf(amount)) * 0.06);
                    request.setAmountRmb(amountRmb);
                }
                // A sent order reports nothing here. Its result arrives later through this
                // callback.
                XJGame.pay(mActivity, request, new PayCallBack() {
                    @Override
                    public void onSuccess() {
                        actionResult(0, "pay success");
                    }

                    @Override
                    public void onFailed(XJPayException e) {
                        actionResult(1, "pay fail " + e.getMessage());
                    }

                    @Override
                    public void onCancel() {
                        actionResult(2, "pay cancel");
                    }
                });
            } else {
                actionResult(1, "pay fail");
            }
        } else {
            actionResult(1, "pay fail");
        }
    }

    @Override
    public String getOrderInfo() {
        return null;
    }

    @Override
    public HashMap<String, String> getOrderInfoByOrderNo(String orderNo) {
        return null;
    }

    @Override
    public Vector<HashMap<String, String>> getOrderList(String s) {
        return null;
    }

    /**
     * Logs the result and hands it to every callback added to PluginWrapper.
     */
    public void actionResult(int result, String message) {
        logD("actionResult code=" + result + " msg=" + message);
        PluginWrapper.onActionResult(this, result, message);
    }

    public HashMap<String, Object> getPayResult() {
        return null;
    }

    protected void logE(String msg, Exception e) {
        // PluginHelper receives the exception only when one is given. Plain error messages use the
        // two-argument form.
        if (e == null) {
            PluginHelper.logE(LOG_TAG, msg);
        } else {
            PluginHelper.logE(LOG_TAG, msg, e);
        }
    }

    protected void logD(String msg) {
        // A failure inside PluginHelper.logD is caught and passed to logE instead of reaching the
        // caller.
        try {
            PluginHelper.logD(LOG_TAG, msg);
        } catch (Exception e) {
            logE("logD error", e);
        }
    }
}
