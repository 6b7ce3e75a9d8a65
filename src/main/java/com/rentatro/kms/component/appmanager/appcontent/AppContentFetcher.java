/*
 * Static, synchronous fetchers that return a content file's text wrapped as {"data": text}. The
 * remote path builds a URL from the KMS config's AppContentUrl and runs a blocking OkHttp call.
 * The local path reads the copy under AppContentHelper.APP_CONTENT_DIR through DataUtility. Every
 * failure becomes a message passed to onFailed.
 */
package com.rentatro.kms.component.appmanager.appcontent;

import com.rentatro.kms.component.DataUtility;
import com.rentatro.kms.component.appmanager.AppManagerController;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Fetches content files, remote from the content server (the KMS config's AppContentUrl) or local
 * from the copies DataUtility keeps. Each call answers its callback before it returns.
 */
public class AppContentFetcher {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Fetches <AppContentUrl>/<folder>/<fileName>; an empty folder is left out.
     */
    public static void fetchRemoteFile(String folder, String fileName, AppContentFetcherCallback callback) {
        String base = AppManagerController.instance().getKmsConfigParams("AppContentUrl");
        // For example, base B, folder "v2" and file "x.json" give B/v2/x.json; with folder "" the
        // result is B/x.json.
        fetchRemoteFile(base + (folder.isEmpty() ? "" : "/" + folder) + "/" + fileName, callback);
    }

    /**
     * Only a 200 answer counts as success.
     */
    public static void fetchRemoteFile(String url, AppContentFetcherCallback callback) {
        String text;
        // execute() blocks the calling thread, and Android refuses network I/O on the main thread,
        // so call this from a worker. An invalid URL throws inside this try and ends in onFailed.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.code() != 200) {
                callback.onFailed("fetch " + url + " failed: HTTP " + response.code());
                return;
            }
            text = response.body().string();
        } catch (Exception e) {
            callback.onFailed("fetch " + url + " failed: " + e);
            return;
        }
        // onSuccess runs after the try, so an exception thrown by the callback itself is not
        // caught and turned into onFailed.
        callback.onSuccess(wrap(text));
    }

    public static void fetchLocalFile(String fileName, AppContentFetcherCallback callback) {
        String text = DataUtility.readAssetFile(AppContentHelper.APP_CONTENT_DIR + "/" + fileName);
        if (text == null) {
            callback.onFailed("no local " + fileName);
        } else {
            callback.onSuccess(wrap(text));
        }
    }

    private static JSONObject wrap(String text) {
        JSONObject result = new JSONObject();
        try {
            // put declares JSONException, but a fixed key with a String value never raises it.
            result.put("data", text);
        } catch (Exception ignored) {
        }
        return result;
    }
}
