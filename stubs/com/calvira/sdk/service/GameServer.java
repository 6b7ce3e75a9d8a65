package com.calvira.sdk.service;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the calvira SDK's game server. It checks each request for the fields the real
 * server needs, keeps the last request of each kind, and answers from that check.
 */
public class GameServer {
    private static final String TAG = "GameServer";
    private static final Map<String, Map<String, String>> lastRequests = new LinkedHashMap<>();
    private static int orderCount = 0;

    public static synchronized boolean authorize(Map<String, String> params) {
        receive("authorization", params);
        return has(params, "pid") && has(params, "game_name");
    }

    public static synchronized boolean submitRole(Map<String, String> params) {
        receive("role", params);
        return has(params, "pid") && has(params, "gamers_role_id");
    }

    /**
     * Returns the new order's id, or null when the resource, the order number or a positive
     * amount is missing.
     */
    public static synchronized String createOrder(Map<String, String> params) {
        receive("order", params);
        if (!has(params, "resource_id") || !has(params, "company_order_no")) return null;
        try {
            if (Integer.parseInt(params.get("amount")) <= 0) return null;
        } catch (NumberFormatException e) {
            return null;
        }
        return "order-" + (++orderCount);
    }

    public static synchronized Map<String, String> lastRequest(String kind) {
        return lastRequests.get(kind);
    }

    private static void receive(String kind, Map<String, String> params) {
        lastRequests.put(kind, new LinkedHashMap<>(params));
        Log.d(TAG, kind + " " + params);
    }

    private static boolean has(Map<String, String> params, String key) {
        String value = params.get(key);
        return value != null && !value.isEmpty();
    }
}
