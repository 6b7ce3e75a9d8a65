/*
 * Receives the outcome of one content file fetch: either the wrapped text or an error message.
 */
package com.rentatro.kms.component.appmanager.appcontent;

import org.json.JSONObject;

/**
 * A fetched file arrives as {"data": "<its text>"}.
 */
public interface AppContentFetcherCallback {
    void onSuccess(JSONObject result);

    void onFailed(String error);
}
