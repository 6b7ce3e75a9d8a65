package com.belsalix.xsdk.standin;

import android.content.Context;
import android.util.Log;

import com.belsalix.xsdk.InterfaceAnalytics;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for an analytics service plugin, which this project calls but does not ship. It records
 * and logs each call it gets, including the optional functions callers reach by reflection.
 */
public class AnalyticsStandIn implements InterfaceAnalytics {
    public final List<String> calls = new CopyOnWriteArrayList<>();

    public AnalyticsStandIn(Context context) {
    }

    private void record(String call) {
        calls.add(call);
        Log.i("AnalyticsStandIn", call);
    }

    @Override
    public boolean isSupportFunction(String functionName) {
        for (Method m : AnalyticsStandIn.class.getDeclaredMethods()) {
            if (m.getName().equals(functionName)) return true;
        }
        return false;
    }

    @Override
    public void login(String userId) {
        record("login " + userId);
    }

    @Override
    public void logEvent(String eventId) {
        record("logEvent " + eventId);
    }

    @Override
    public void logEvent(String eventId, Hashtable<String, String> params) {
        record("logEvent " + eventId + " " + params);
    }

    public void logEventWithJsonString(String eventId, String json) {
        record("logEventWithJsonString " + eventId + " " + json);
    }

    public void logEventWithJsonString(String eventId, String json, String extra) {
        record("logEventWithJsonString " + eventId + " " + json + " " + extra);
    }

    public void setSharedPropertiesWithJsonString(String json) {
        record("setSharedPropertiesWithJsonString " + json);
    }

    public void setUserProperties(String eventId, Hashtable params) {
        record("setUserProperties " + eventId + " " + params);
    }

    public void purchaseLogEvent(String eventId, Hashtable params) {
        record("purchaseLogEvent " + eventId + " " + params);
    }
}
