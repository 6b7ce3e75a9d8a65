/*
 * Sends events to analytics plugins from AgentManger, optionally limited to SDK names listed under
 * "analyticsSDK" in the "analytics" module config. initAnalyticService fills that filter; until it
 * runs, or when the config is missing, every plugin receives events. logEvent turns a parameter
 * map into JSON and hands it to logEventWithJson, which sends each supporting plugin the event and
 * then a wrapped "individual_event" copy. The three-argument overload ignores the filter and sends
 * no wrapped copy.
 */
package com.rentatro.kms.component.analytic;

import android.os.Build;

import com.rentatro.kms.core.CoreWrapper;
import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.InterfaceAnalytics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsService {

    private static AnalyticsService mAnalyticsService = null;

    /**
     * Compared against the plugin keys; an empty list means no filtering.
     */
    private List<String> supportSDKList = new ArrayList<>();

    public static AnalyticsService getInstance() {
        if (mAnalyticsService == null) {
            mAnalyticsService = new AnalyticsService();
        }
        return mAnalyticsService;
    }

    /**
     * Repeated calls append again without clearing, which only adds duplicate names that
     * contains() tolerates.
     */
    public void initAnalyticService() {
        JSONObject jsonObject = CoreWrapper.getModuleParams("analytics");
        try {
            JSONArray analyticsjson = jsonObject.getJSONArray("analyticsSDK");
            for (int index = 0; index < analyticsjson.length(); ++index) {
                String sdkName = analyticsjson.getString(index);
                supportSDKList.add(sdkName);
            }
        } catch (Exception e) {
            // Missing or malformed config leaves the list empty, so no SDK is filtered out.
        }
    }

    /**
     * A null or empty id or map returns without logging anything.
     */
    public void logEvent(String eventId, HashMap<String, Object> paramsMap) {
        if (eventId == null || eventId.isEmpty()) {
            return;
        }
        if (paramsMap == null || paramsMap.isEmpty()) {
            return;
        }

        JSONObject json = new JSONObject();
        // Below API level N the map is never copied, so "{}" is sent for the event.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            paramsMap.forEach((k, v) -> {
                try {
                    // A value JSONObject rejects is printed and skipped, and the remaining entries
                    // are still sent.
                    json.put(k, v);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }
        logEventWithJson(eventId, json.toString());
    }

    public void logEventWithJson(String eventId, String jsonEvent) {
        Hashtable<String, InterfaceAnalytics> supportPlugins = AgentManger.getInstance().getAnalyticsPlugins();
        if (!supportPlugins.isEmpty()) {
            // Built once per call and reused for every plugin; it is empty when jsonEvent is not a
            // JSON object, and then only the plain event is sent.
            String individualData = individualData(eventId, jsonEvent);
            for (Object plugName : supportPlugins.keySet()) {
                // With a filter of ["Firebase"], a plugin keyed "Adjust" is skipped, while an
                // empty filter lets every plugin through.
                if (!supportSDKList.isEmpty() && !supportSDKList.contains(plugName)) {
                    continue;
                }
                InterfaceAnalytics analytics = supportPlugins.get(plugName);
                if (analytics.isSupportFunction("logEventWithJsonString")) {
                    try {
                        Method method = analytics.getClass().getDeclaredMethod("logEventWithJsonString", String.class, String.class);
                        method.invoke(analytics, eventId,jsonEvent);
                        if (!individualData.isEmpty()) {
                            // The wrapped copy is sent only after the first invoke succeeds, since
                            // an exception from that call skips it.
                            method.invoke(analytics, "individual_event",individualData);
                        }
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

    public void logEventWithJson(String eventId, String jsonEvent,String jsonExtra) {
        Hashtable<String, InterfaceAnalytics> supportPlugins = AgentManger.getInstance().getAnalyticsPlugins();
        if (!supportPlugins.isEmpty()) {
            for (Object plugName : supportPlugins.keySet()) {
                InterfaceAnalytics analytics = supportPlugins.get(plugName);
                if (analytics.isSupportFunction("logEventWithJsonString")) {
                    try {
                        // Looks up a three-String method, so a plugin that declares only the
                        // two-String form is logged as NoSuchMethodException and skipped.
                        Method method = analytics.getClass().getDeclaredMethod("logEventWithJsonString", String.class, String.class,String.class);
                        method.invoke(analytics, eventId,jsonEvent,jsonExtra);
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
     * For eventId "buy" and jsonEvent {"n":1}, the result is
     * {"eventId":"buy","eventParams":{"n":1}}, with the params nested as an object rather than a
     * string.
     */
    private String individualData(String eventId, String jsonEvent) {
        String jsonData = "";
        try {
            JSONObject eventParams = new JSONObject(jsonEvent);
            JSONObject json = new JSONObject();
            json.put("eventId", eventId);
            json.put("eventParams", eventParams);
            jsonData = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return jsonData;
    }
}
