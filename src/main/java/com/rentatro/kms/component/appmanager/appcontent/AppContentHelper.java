/*
 * Keeps on-disk copies of the app's content files in step with a server and tells registered
 * listeners when each file is ready. A check starts in update, called from init, from
 * updateAppContent or from the repeating timer, and then runs on background threads. fetchVersion
 * compares the remote and local version.manifest, fetchProject does the same for project.manifest,
 * and analysisProjectJson downloads each listed file. The text of each file goes into
 * AppContentStruct before that file's own listener hears of success, while onFinish and onFailed
 * go to every listener. initAppContentHelper must run before any update, since update needs the
 * preferences it opens.
 */
package com.rentatro.kms.component.appmanager.appcontent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.rentatro.kms.component.DataUtility;
import com.rentatro.kms.component.Logger;
import com.rentatro.kms.component.appmanager.appcontent.AppContentListener.AppContentFailedType;
import com.rentatro.kms.component.appmanager.appcontent.AppContentStruct.ManifestFileName;
import com.rentatro.kms.component.appmanager.timer.TimerHelper;
import com.rentatro.kms.component.appmanager.timer.TimerRunType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppContentHelper {

    /**
     * Directory under which manifests and content files are written and read back through
     * DataUtility.
     */
    public static final String APP_CONTENT_DIR = "app-content";

    private static AppContentHelper instance;

    /**
     * Opened by initAppContentHelper. update dereferences it, so no update may run before init.
     */
    private SharedPreferences mPreferences;
    private Activity mActivity;
    /**
     * Read only in initAppContentHelper, where it decides between an immediate update and a timer
     * offset.
     */
    private long mLastTimestamp = 0;


    private TimerHelper mTimerHelper = new TimerHelper();

    // config settings
    private long mFetchTimeoutInSeconds = 3600; // 1 hour in seconds.

    /**
     * Cached manifests. An empty object means nothing has been adopted yet, and the version and
     * project checks treat that as a first run.
     */
    private JSONObject mVersionJson = new JSONObject();
    private JSONObject mProjectJson = new JSONObject();

    /**
     * One listener per file name. Adding a second listener for the same name replaces the first.
     */
    private Map<ManifestFileName, AppContentListener> listeners = new HashMap<>();


    public static AppContentHelper getInstance() {
        if (instance == null) {
            instance = new AppContentHelper();
        }
        return instance;
    }

    public void initAppContentHelper(Activity activity) {
        if (activity == null) return;
        mActivity = activity;
        mPreferences = activity.getSharedPreferences("AppContentPre", Context.MODE_PRIVATE);
        Map<Object, Object> args = new HashMap<>();
        args.put("object", this);
        try {
            // The timer calls the private update method through reflection. If the lookup fails,
            // the error is only logged and args has no method entry.
            args.put("method", this.getClass().getDeclaredMethod("update"));
        } catch (NoSuchMethodException e) {
            Logger.logE(e);
        }
        AppContentTimerSettings.Builder builder = new AppContentTimerSettings.Builder()
                .setFetchTimeoutInSeconds(mFetchTimeoutInSeconds)
                .setExecuteFunction(args)
                .setTimerRunType(TimerRunType.repeated);

        // For example, a timestamp 600000 ms old gives the timer a diff of 600000, while zero
        // skips the diff and updates at once.
        if (mLastTimestamp != 0) {
            long periodDiff = System.currentTimeMillis() - mLastTimestamp;
            builder.setFetchTimeoutDiff(periodDiff);
        } else {
            this.update();
        }
        mTimerHelper.setConfigSettings(builder.build());
    }

    public void addListener(ManifestFileName fileName, AppContentListener listener) {
        listeners.put(fileName, listener);
    }

    public void removeListener(ManifestFileName fileName) {
        listeners.remove(fileName);
    }

    public void onFinish() {
        for (ManifestFileName key : listeners.keySet()) {
            AppContentListener listener = listeners.get(key);
            if (listener != null) {
                listener.onAppContentFinish();
            }
        }
    }

    /**
     * Only the listener registered for this file hears of its success; a file with no listener is
     * skipped.
     */
    public void onSuccess(ManifestFileName fileName, boolean isLocal) {
        AppContentListener listener = listeners.get(fileName);
        if (listener != null) {
            listener.onAppContentSuccess(isLocal);
        }
    }

    /**
     * Failures go to every listener whatever the file, so each listener has to filter on the type
     * itself.
     */
    public void onFailed(AppContentFailedType type, String msg) {
        for (ManifestFileName key : listeners.keySet()) {
            AppContentListener listener = listeners.get(key);
            if (listener != null) {
                listener.onAppContentFailed(type, msg);
            }
        }
    }

    /**
     * get fetch timeout in seconds
     *
     */
    public long getFetchTimeoutInSeconds() {
        return mFetchTimeoutInSeconds;
    }


    public void setFetchTimeoutInSeconds(long fetchTimeoutInSeconds) {
        this.mFetchTimeoutInSeconds = fetchTimeoutInSeconds;
    }

    public void updateAppContent() {
        this.update();
    }

    /**
     * The timestamp is saved before the check starts, whatever its outcome. apply writes it
     * asynchronously.
     */
    private void update() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong("lastTimestamp", System.currentTimeMillis());
        editor.apply();

        this.fetchVersion();
    }


    private void fetchVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One count is for the remote fetch and one for the local copy. Each callback
                // counts down on success, failure or parse error, so the await returns once both
                // sides have answered.
                final CountDownLatch latch = new CountDownLatch(2);

                // Single-element arrays let the callbacks replace the result while the captured
                // variable stays final.
                final JSONObject[] remoteJson = {new JSONObject()};
                AppContentFetcher.fetchRemoteFile("", "version.manifest",
                        new AppContentFetcherCallback() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                try {
                                    // A result without a data field leaves the empty object, which
                                    // the checks below read as no copy on that side.
                                    if (result.has("data")) {
                                        remoteJson[0] = new JSONObject(result.getString("data"));
                                    }
                                } catch (Exception e) {
                                    Logger.logE(e);
                                }

                                latch.countDown();
                            }

                            @Override
                            public void onFailed(String error) {
                                Logger.logE(error);
                                latch.countDown();
                            }
                        });
                final JSONObject[] localJson = {new JSONObject()};
                // A version already adopted in memory is used as the local copy, and its count is
                // released at once.
                if (mVersionJson.length() > 0) {
                    latch.countDown();
                    localJson[0] = mVersionJson;
                } else {
                    AppContentFetcher.fetchLocalFile("version.manifest", new AppContentFetcherCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            try {
                                if (result.has("data")) {
                                    localJson[0] = new JSONObject(result.getString("data"));
                                }
                            } catch (Exception e) {
                                Logger.logE(e);
                            }

                            latch.countDown();
                        }

                        @Override
                        public void onFailed(String error) {
                            Logger.logE(error);
                            latch.countDown();
                        }
                    });
                }

                try {
                    latch.await();
                    // For example, remote version 2 against local version 1 writes the remote
                    // manifest to disk and fetches the project from its remoteManifestUrl.
                    // Versions are compared as strings.
                    if (remoteJson[0].length() > 0) {
                        // Same version on both sides: on the first run the local copy is adopted,
                        // content files are read from disk and the cached project manifest is
                        // held for later runs; later runs repeat a local success for every file.
                        if (localJson[0].length() > 0 && remoteJson[0].getString("version").equals(localJson[0].getString("version"))) {
                            if (mVersionJson.length() == 0) {
                                mVersionJson = localJson[0];
                                loadLocalAppContentInfo();
                                // On a first run the project manifest is read from disk without
                                // asking the server. If it is missing, the code falls through
                                // below without a project fetch.
                                String localProject = DataUtility.readAssetFile(APP_CONTENT_DIR + "/project.manifest");
                                if (localProject != null) {
                                    mProjectJson = new JSONObject(localProject);
                                    return;
                                }
                            } else {
                                for (ManifestFileName file: ManifestFileName.values()) {
                                    onSuccess(file, true);
                                }
                            }

                            // Only when a project manifest is held does this path report every
                            // file and call onFinish; otherwise nothing more is sent here.
                            if (mProjectJson.length() != 0) {
                                for (ManifestFileName file: ManifestFileName.values()) {
                                    onSuccess(file, true);
                                }
                                onFinish();
                            }
                        } else {
                            // The remote manifest is written before its remoteManifestUrl is read,
                            // so a missing URL throws after the write and ends as
                            // CHECK_VERSION_MANIFEST_FAILED.
                            DataUtility.writeAssetFile(APP_CONTENT_DIR, "version.manifest", remoteJson[0].toString());
                            mVersionJson = remoteJson[0];
                            fetchProject(mVersionJson.getString("remoteManifestUrl"));
                        }
                    } else {
                        if (localJson[0].length() > 0) {
                            // With no remote copy, a first run adopts the local version and still
                            // tries the project fetch. Later runs only send onFinish with the
                            // cached content.
                            if (mVersionJson.length() == 0) {
                                mVersionJson = localJson[0];
                                fetchProject(mVersionJson.getString("remoteManifestUrl"));
                            } else {
                                onFinish();
                            }
                        } else {
                            // Neither copy is available, so every listener is told the check
                            // failed.
                            onFailed(AppContentFailedType.CHECK_VERSION_MANIFEST_FAILED, "Network error");
                        }
                    }
                } catch (Exception e) {
                    // JSON errors, such as a missing version key, and an interrupted await all end
                    // here.
                    Logger.logE(e);
                    onFailed(AppContentFailedType.CHECK_VERSION_MANIFEST_FAILED, e.toString());
                }
            }
        }).start();
    }


    /**
     * Uses the same two-source pattern as fetchVersion, here for the project manifest at the given
     * URL.
     */
    private void fetchProject(final String manifestUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CountDownLatch latch = new CountDownLatch(2);

                final JSONObject[] remoteJson = {new JSONObject()};
                final JSONObject[] localJson = {new JSONObject()};
                AppContentFetcher.fetchRemoteFile(manifestUrl, new AppContentFetcherCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            if (result.has("data")) {
                                remoteJson[0] = new JSONObject(result.getString("data"));
                            }
                        } catch (Exception e) {
                            Logger.logE(e);
                        }

                        latch.countDown();
                    }

                    @Override
                    public void onFailed(String error) {
                        Logger.logE(error);
                        latch.countDown();
                    }
                });
                // A manifest already held is used as the local copy without reading the file.
                if (mProjectJson.length() > 0) {
                    latch.countDown();
                    localJson[0] = mProjectJson;
                } else {
                    AppContentFetcher.fetchLocalFile("project.manifest", new AppContentFetcherCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            try {
                                if (result.has("data")) {
                                    localJson[0] = new JSONObject(result.getString("data"));
                                }
                            } catch (Exception e) {
                                Logger.logE(e);
                            }

                            latch.countDown();
                        }

                        @Override
                        public void onFailed(String error) {
                            Logger.logE(error);
                            latch.countDown();
                        }
                    });
                }


                try {
                    latch.await();
                    if (remoteJson[0].length() > 0) {
                        if (localJson[0].length() > 0) {
                            // With equal versions, a manifest already held means the files are
                            // current, so only onFinish is sent. Otherwise the local copy is
                            // adopted and its files are downloaded again.
                            if (remoteJson[0].getString("version").equals(localJson[0].getString("version"))) {
                                if (mProjectJson.length() != 0) {
                                    onFinish();
                                    return;
                                }
                                mProjectJson = localJson[0];
                            } else {
                                // A changed or first remote manifest is saved to disk and replaces
                                // the held one before the downloads.
                                DataUtility.writeAssetFile(APP_CONTENT_DIR, "project.manifest", remoteJson[0].toString());
                                mProjectJson = remoteJson[0];
                            }

                        } else {
                            DataUtility.writeAssetFile(APP_CONTENT_DIR, "project.manifest", remoteJson[0].toString());
                            mProjectJson = remoteJson[0];
                        }
                    } else {
                        // With no remote copy, the held manifest is kept or the local one adopted,
                        // and downloads are still tried. Each failed download falls back to its
                        // cached file.
                        if (localJson[0].length() > 0) {
                            if (mProjectJson.length() == 0) {
                                mProjectJson = localJson[0];
                            }
                        } else {
                            AppContentHelper.instance.onFailed(AppContentFailedType.CHECK_PROJECT_MANIFEST_FAILED, "Network error");
                            return;
                        }
                    }
                    analysisProjectJson();
                } catch (Exception e) {
                    Logger.logE(e);
                    onFailed(AppContentFailedType.CHECK_PROJECT_MANIFEST_FAILED, e.toString());
                }
            }
        }).start();
    }


    /**
     * Needs a held manifest with an assets object and a packageUrl. Without an assets key, nothing
     * is downloaded or reported.
     */
    private void analysisProjectJson() {
        if (mProjectJson.length() == 0) {
            onFailed(AppContentFailedType.CHECK_PROJECT_MANIFEST_FAILED, "Network error");
            return;
        }
        try {
            if (mProjectJson.has("assets")) {
                JSONObject assets = mProjectJson.getJSONObject("assets");
                if (!mProjectJson.has("packageUrl")) {
                    onFailed(AppContentFailedType.CHECK_PROJECT_MANIFEST_FAILED, "Project.manifest has no  packageUrl");
                    return;
                }
                // One count per known file name. Each branch below counts down once, so the await
                // returns after every file is handled, including failed downloads.
                final CountDownLatch latch = new CountDownLatch(ManifestFileName.values().length);
                for (final ManifestFileName key : ManifestFileName.values()) {
                    if (assets.has(key.getFileName())) {
                        // For example, packageUrl P and file name F give the download address P/F.
                        AppContentFetcher.fetchRemoteFile(mProjectJson.getString("packageUrl") + "/" + key.getFileName(), new AppContentFetcherCallback() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                try {
                                    // A reply without data stores and reports nothing for the file
                                    // but still releases its count.
                                    if (result.has("data")) {
                                        JSONArray arrays = new JSONArray(result.getString("data"));
                                        DataUtility.writeAssetFile(APP_CONTENT_DIR, key.getFileName(), arrays.toString());
                                        saveAppContentInfo(key, arrays, false);
                                    }
                                } catch (Exception e) {
                                    // Data that is not a JSON array is sent to every listener as a
                                    // project-manifest failure naming the file, and nothing is
                                    // stored for it.
                                    AppContentHelper.instance.onFailed(AppContentFailedType.CHECK_PROJECT_MANIFEST_FAILED, "download " + key.getFileName() + " failed");
                                    Logger.logE(e);
                                }
                                latch.countDown();
                            }

                            @Override
                            public void onFailed(String error) {
                                // A failed download broadcasts the error and then keeps the cached
                                // copy (an empty array when there is none), reported as a success.
                                AppContentHelper.instance.onFailed(AppContentFailedType.CHECK_PROJECT_MANIFEST_FAILED, error);
                                Logger.logE(error);

                                String cached = DataUtility.readAssetFile(APP_CONTENT_DIR + "/" + key.getFileName());
                                try {
                                    JSONArray arrays = cached == null ? new JSONArray() : new JSONArray(cached);
                                    DataUtility.writeAssetFile(APP_CONTENT_DIR, key.getFileName(), arrays.toString());
                                    saveAppContentInfo(key, arrays, false);
                                } catch (Exception e) {
                                    Logger.logE(e);
                                }
                                latch.countDown();
                            }
                        });
                    } else {
                        // A file missing from assets is reset to an empty array on disk and in
                        // memory, and is still reported as a success.
                        JSONArray arrays = new JSONArray();
                        DataUtility.writeAssetFile(APP_CONTENT_DIR, key.getFileName(), arrays.toString());
                        saveAppContentInfo(key, arrays, false);
                        latch.countDown();
                    }
                }

                // Blocks the project-fetch thread until every file is handled, then sends onFinish
                // once.
                latch.await();
                onFinish();

            }

        } catch (Exception e) {
            Logger.logE(e);
            onFailed(AppContentFailedType.CHECK_PROJECT_MANIFEST_FAILED, e.toString());
        }
    }

    /**
     * Reads each file from disk and reports it as local. A missing file is reported as a success
     * without touching AppContentStruct, and an unparsable one is only logged, with no callback.
     */
    private void loadLocalAppContentInfo() {
        for (ManifestFileName key : ManifestFileName.values()) {
            String localString = DataUtility.readAssetFile(APP_CONTENT_DIR + "/" + key.getFileName());
            if (localString != null) {
                try {
                    JSONArray arrays = new JSONArray(localString);
                    saveAppContentInfo(key, arrays, true);
                } catch (Exception e) {
                    Logger.logE(e);
                }
            } else {
                onSuccess(key, true);
            }
        }
        onFinish();
    }

    /**
     * Stores the text before notifying, so a listener that reads AppContentStruct in its callback
     * sees the new content.
     */
    private void saveAppContentInfo(ManifestFileName fileName, JSONArray jsonArray, boolean isLocal) {
        AppContentStruct.getInstance().setManifestFile(fileName, jsonArray.toString());
        onSuccess(fileName, isLocal);
    }


}
