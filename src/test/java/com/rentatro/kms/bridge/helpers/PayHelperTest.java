/*
 * Exercises PayHelper and PayController. Engine pay requests become React events, and component
 * results become payCallBack, replaceOrderCallBack and subscriptionCallBack scripts. payInSDK
 * orders through an IAP plugin; its outcome goes either to the component as
 * XSDK_HANDLE_IAP_CALLBACK events or, while the user view is shown, to the engine. payCallBack()
 * builds the expected text with msg unescaped.
 */
package com.rentatro.kms.bridge.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvira.sdk.service.GameServer;
import com.facebook.react.bridge.ReactContext;
import com.rentatro.kms.component.ComponentService;
import com.rentatro.kms.component.pay.PayController;
import com.rentatro.kms.component.user.UserController;
import com.selvolin.rzmdfc.AppRun;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayHelperTest {
    @Before
    public void start() throws Exception {
        AppRun.start();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
    }

    private static String payCallBack(int state, String msg) {
        return "kms.plugins.pay.payCallBack('{\"state\":" + state + ",\"msg\":\"" + msg + "\"}')";
    }

    @Test
    public void doPayAsksTheComponentAndResultsReachTheEngine() throws Exception {
        PayHelper.doPay("{\"productId\":\"gem_100\",\"price\":0.99}");
        AppRun.idleFor(50);
        Map<String, Object> pay = AppRun.events("IAP_NATIVE_PAY_IN_KMS").get(0).params.toHashMap();
        assertEquals("gem_100", pay.get("productId"));
        // The price comes back from the event map as the double 0.99.
        assertEquals(0.99, pay.get("price"));

        PayController.instance().payInKmsSuccessful();
        HashMap<String, Object> failed = new HashMap<>();
        failed.put("Ret", 3.0);
        failed.put("Message", "declined");
        PayController.instance().payInKmsFailed(failed);
        PayController.instance().payInSDK("nobody", new HashMap<>());
        AppRun.idleFor(50);
        // Success carries state 0 with "payCallBack" as its msg. Failure takes its msg from the
        // map's "Message". An unknown plugin name is answered with state 1 and "config pay plugin
        // error".
        assertEquals(Arrays.asList(payCallBack(0, "payCallBack"), payCallBack(1, "declined"),
                payCallBack(1, "config pay plugin error")), AppRun.scripts("pay", "payCallBack"));
    }

    @Test
    public void badPayInputAnswersStateOne() throws Exception {
        // Unparseable input is answered with state 1, using the JSONException text as msg, and no
        // pay event is sent.
        PayHelper.doPay("not json");
        AppRun.idleFor(50);
        assertEquals(1, AppRun.scripts("pay", "payCallBack").size());
        assertTrue(AppRun.scripts("pay", "payCallBack").get(0)
                .startsWith("kms.plugins.pay.payCallBack('{\"state\":1,\"msg\":\"org.json.JSONException"));
        assertEquals(0, AppRun.events("IAP_NATIVE_PAY_IN_KMS").size());
    }

    @Test
    public void payInSdkOrdersThroughTheIapPluginAndResultsReachTheComponent() throws Exception {
        HashMap<String, Object> info = new HashMap<>();
        info.put("resource_id", "gem_100");
        info.put("order_no", "kms-1");
        info.put("usd", "0.99");
        PayController.instance().payInSDK("hkhf", info);
        PayController.instance().payInSDK("hkhf", info);
        AppRun.idleFor(50);
        // The "usd" value "0.99" is sent as amount "99", that is 0.99 × 100, and order_no becomes
        // company_order_no.
        assertEquals("99", GameServer.lastRequest("order").get("amount"));
        assertEquals("kms-1", GameServer.lastRequest("order").get("company_order_no"));
        // Each of the two orders produces one event with Ret 1 and a "pay fail … unpaid" message.
        assertEquals(2, AppRun.events("XSDK_HANDLE_IAP_CALLBACK").size());
        for (ReactContext.Event event : AppRun.events("XSDK_HANDLE_IAP_CALLBACK")) {
            assertEquals(1, event.params.toHashMap().get("Ret"));
            assertTrue(((String) event.params.toHashMap().get("Message")).matches("pay fail .* unpaid"));
        }

        // While setShowInUser is true, the result goes to the engine as replaceOrderCallBack
        // instead, so the event count stays at 2. The flag is reset afterwards because the
        // controller is a shared instance.
        UserController.instance().setShowInUser(true);
        PayController.instance().payInSDK("hkhf", info);
        AppRun.idleFor(50);
        UserController.instance().setShowInUser(false);
        assertEquals(2, AppRun.events("XSDK_HANDLE_IAP_CALLBACK").size());
        assertEquals(1, AppRun.scripts("pay", "replaceOrderCallBack").size());
        assertTrue(AppRun.scripts("pay", "replaceOrderCallBack").get(0).contains("{\"state\":1,"));
    }

    @Test
    public void replaceOrderAndSubscriptionResultsReachTheEngine() throws Exception {
        // A failure sends state 1 with the given msg; a success sends state 0 with the callback
        // name as msg.
        PayController.instance().replaceOrderFailed(2, "no order");
        PayController.instance().replaceOrderSuccess();
        AppRun.idleFor(50);
        assertEquals(Arrays.asList("kms.plugins.pay.replaceOrderCallBack('{\"state\":1,\"msg\":\"no order\"}')",
                "kms.plugins.pay.replaceOrderCallBack('{\"state\":0,\"msg\":\"replaceOrderCallBack\"}')"),
                AppRun.scripts("pay", "replaceOrderCallBack"));
        // For order o1 on googleplay the lookup answers "-1".
        assertEquals("-1", PayHelper.getOrderStateByOrderId("{\"orderId\":\"o1\",\"channel\":\"googleplay\"}"));

        // The subscription ids reach the engine as the data array, next to state 0.
        ComponentService.getInstance().getComponentCallback().onGetSubscriptionResult(true, Arrays.asList("sub_month"));
        AppRun.idleFor(50);
        assertEquals(Arrays.asList("kms.plugins.pay.subscriptionCallBack('{\"state\":0,\"data\":[\"sub_month\"]}')"),
                AppRun.scripts("pay", "subscriptionCallBack"));
    }
}
