/*
 * Singleton that downloads one URL with OkHttp into a file of the activity's files directory and
 * then starts the system installer on it. The OkHttp callback runs on a background thread. report
 * and install both post to the same main-thread handler, so the callback always hears the result
 * before the installer starts. The latest Call is kept so that stopWatchDownload can cancel it.
 */
package com.rentatro.kms.component;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a package into the app's files directory, reports the result under
 * DOWNLOAD_RESULT (state 0 with the saved path, or state 1 with the reason) and then asks the
 * system to install it through DownloadProvider.
 */
public class Downloader {
    /**
     * Event code passed to ComponentCallback.onDownloaderCallback with every result.
     */
    public static final int DOWNLOAD_RESULT = 111010;

    private static Downloader mInstance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the most recent call. Starting a second download replaces it, and
     * stopWatchDownload then cancels only that one.
     */
    private Call mCall;

    public static Downloader getInstance() {
        if (mInstance == null) {
            mInstance = new Downloader();
        }
        return mInstance;
    }

    public void downloadWithInstall(Activity activity, String url, String fileName, ComponentCallback callback) {
        final File file = new File(activity.getFilesDir(), fileName);
        try {
            // An unparsable URL makes Request.Builder.url throw IllegalArgumentException, which is
            // reported as state 1 without any network call.
            mCall = client.newCall(new Request.Builder().url(url).build());
        } catch (IllegalArgumentException e) {
            report(callback, 1, e.toString(), null);
            return;
        }
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                report(callback, 1, e.toString(), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response body on every path, including the HTTP
                // error return.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        report(callback, 1, "HTTP " + r.code(), null);
                        return;
                    }
                    // REPLACE_EXISTING lets a repeated download under the same file name overwrite
                    // the earlier copy instead of failing.
                    Files.copy(r.body().byteStream(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    report(callback, 1, e.toString(), null);
                    return;
                }
                report(callback, 0, "", file.getPath());
                handler.post(() -> install(activity, file));
            }
        });
    }

    /**
     * A cancelled call ends in onFailure with an IOException, so the callback still gets state 1.
     */
    public void stopWatchDownload() {
        if (mCall != null) {
            mCall.cancel();
        }
    }

    private void report(ComponentCallback callback, int state, String msg, String path) {
        // With no callback the result is dropped, but install still follows a successful download.
        if (callback == null) return;
        Map<String, Object> info = new HashMap<>();
        info.put("state", state);
        info.put("msg", msg);
        if (path != null) info.put("path", path);
        handler.post(() -> callback.onDownloaderCallback(DOWNLOAD_RESULT, info));
    }

    private void install(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Served by DownloadProvider: a file:// URI would throw FileUriExposedException.
        Uri uri = Uri.parse("content://" + activity.getPackageName() + ".download/" + Uri.encode(file.getName()));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.logE(e);
        }
    }
}
