/*
 * Declares an in-app purchase plugin: product lookup and payment, order queries that return string
 * maps, and platform and feature queries.
 */
package com.belsalix.xsdk;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public interface InterfaceIAP {
    String getPluginName();

    boolean isSupportFunction(String functionName);

    String getPlatform();

    void setDebugMode(boolean debug);

    void replaceOrder(HashMap<String, String> orderInfo);

    void getSkuInfo(List skuList);

    void payForProduct(Hashtable<String, String> productInfo);

    String getOrderInfo();

    HashMap<String, String> getOrderInfoByOrderNo(String orderNo);

    Vector<HashMap<String, String>> getOrderList(String param);
}
