/*
 * Callback for four manifest checks: the version and project checks deliver a JSON object, and the
 * A/B test and maintenance checks deliver a JSON array.
 */
package com.rentatro.kms.component;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handed to AppContentHelper.initData by its caller; hears the result of each manifest check.
 * A failed check gives false and null.
 */
public interface AppContent {
    void handleVersionChecked(boolean success, JSONObject manifest);

    void handleProjectChecked(boolean success, JSONObject manifest);

    void handleABTest(boolean success, JSONArray manifest);

    void handleMaintenance(boolean success, JSONArray manifest);
}
