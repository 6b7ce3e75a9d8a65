/*
 * A static holder for the KMS config, read once from an asset. initKMSModules parses the JSON,
 * keeps the "modules" object and copies "params" into a string map. The query methods only read
 * that shared state. Before the first init, isSupportModule answers false, getModuleParams answers
 * an empty object and getKmsConfig answers an empty map.
 */
package com.rentatro.kms.core;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The KMS config (assets/kms_config.json): "modules" names each supported module with its
 * parameters, "params" holds the app-wide settings.
 */
public class CoreWrapper {
    private static final String CONFIG_FILE = "kms_config.json";
    private static JSONObject modules;
    /**
     * Filled only by initKMSModules; every getKmsConfig call shares this one map.
     */
    private static final HashMap<String, String> kmsConfig = new HashMap<>();

    /**
     * Reads the config on the first call; later calls keep what was read.
     */
    public static synchronized void initKMSModules(Context context) {
        // modules is never null after the first call, even when the read failed, so a failed read
        // is not tried again.
        if (modules != null) return;
        // Starts as an empty object, so a missing or malformed file leaves modules empty and adds
        // no params.
        JSONObject config = new JSONObject();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e("CoreWrapper", "read " + CONFIG_FILE, e);
        }
        modules = config.optJSONObject("modules");
        if (modules == null) modules = new JSONObject();
        JSONObject params = config.optJSONObject("params");
        // With no "params" object, kmsConfig stays empty, but modules is already set.
        if (params == null) return;
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // optString gives the string form of values that are not strings, so a number 3 is
            // stored as "3".
            kmsConfig.put(key, params.optString(key));
        }
    }

    public static boolean isSupportModule(String name) {
        // True for any key present under "modules", whatever its value is.
        return modules != null && modules.has(name);
    }

    /**
     * The module's parameters, empty when the module is not configured.
     */
    public static JSONObject getModuleParams(String name) {
        JSONObject params = modules == null ? null : modules.optJSONObject(name);
        // When the entry is missing or is not an object, a fresh empty object is returned.
        // Otherwise the stored object itself is returned.
        return params == null ? new JSONObject() : params;
    }

    public static HashMap<String, String> getKmsConfig() {
        // Returns the live map, not a copy, so changes a caller makes show up in later calls.
        return kmsConfig;
    }

    /**
     * The BCP 47 tag of the current default locale, e.g. "en-US".
     */
    public static String getLanguageTag() {
        return Locale.getDefault().toLanguageTag();
    }
}
