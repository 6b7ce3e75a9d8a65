/*
 * Fetches remote JSON content with OkHttp and reports every outcome to the AppContent given in
 * initData, which must be called before any check because all callbacks report through it. The
 * version and project manifests are JSON objects whose "version" field is compared with a copy
 * stored under the app's files directory in app-content-v2; the stored copy is rewritten when the
 * two differ. The AB-test and maintenance documents are JSON arrays passed on without being
 * stored, and a successful AB-test fetch then starts the maintenance fetch. Each request runs
 * asynchronously, carries a "?t=" millisecond timestamp and reports failure as false with null.
 */
package com.rentatro.kms.component;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppContentHelper {
    private static AppContentHelper mInstance;

    private Activity mActivity;
    private AppContent mAppContent;
    /**
     * Base for the version manifest URL only; the project, AB-test and maintenance checks receive
     * complete URLs from their callers.
     */
    private String   appContentUrl;
    private String   appId;

    public void initData(Activity activity, AppContent content)
    {
        this.mActivity = activity;
        this.mAppContent = content;
    }

    public void checkVersionManifest()
    {
        readRemoteVersionFile();
    }

    public void checkProjectManifest(String project)
    {
        readRemoteProjectFile(project);
    }

    public void checkMaintenance(String mt)
    {
        readRemoteMaintenanceFile(mt);
    }

    /**
     * The maintenance URL is not fetched straight away; readRemoteABTestFile requests it only
     * after the AB-test list has been fetched and parsed.
     */
    public void checkABTest(String project, String mt)
    {
        readRemoteABTestFile(project, mt);
    }

    public void setAppContentUrl(String content)
    {
        appContentUrl = content;
    }

    public void setAppId(String id)
    {
        appId = id;
    }

    private JSONObject readLocalFile(String file) {
        if (mActivity == null){
            return null;
        }
        try {
            String filePath = mActivity.getFilesDir().getPath() + "/app-content-v2/" + file;
            File manifestFile = new File(filePath);
            if (manifestFile.exists()) {
                FileInputStream fis  = new FileInputStream(manifestFile);
                int        size = fis.available();
                byte[]     buffer = new byte[size];
                fis.read(buffer);
                fis.close();
                String     manifestString = new String(buffer, StandardCharsets.UTF_8);
                return new JSONObject(manifestString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates the app-content-v2 directory if needed and returns silently when that fails.
     * mActivity must be set; otherwise the exception is caught and printed and nothing is written.
     */
    private void writeLocalFile(JSONObject manifest, String filename) {
        try {
            String manifestString = manifest.toString();
            String updateManifestLoc = mActivity.getFilesDir().getPath() + "/app-content-v2/" + filename;
            String appContent = mActivity.getFilesDir().getPath() + "/app-content-v2";

            File updateDir = new File(appContent);
            if (!(updateDir.exists()) && !(updateDir.mkdir())) {
                return;
            }
            File manifestFile = new File(updateManifestLoc);
            if (!manifestFile.exists()) {
                manifestFile.createNewFile();
            }
            // Opened with append set to false, so the file is truncated first and a longer older
            // manifest leaves no trailing bytes.
            FileWriter fileWriter = new FileWriter(updateManifestLoc, false);
            fileWriter.write(manifestString);
            fileWriter.flush();
            fileWriter.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readRemoteVersionFile()
    {
        try
        {
            // Example: base "base" and id "app1" give "base/app1/version.manifest?t=<current
            // millis>".
            String versionUrl = appContentUrl + "/" + appId + "/version.manifest";
            // The timestamp gives each request a distinct URL, so an HTTP cache cannot return an
            // earlier copy of the manifest.
            String rnd = "?t="+new Date().getTime();
            versionUrl = versionUrl + rnd;

            // A fresh client is built for every request; clients are not shared between checks.
            OkHttpClient client = new OkHttpClient.Builder().build();
            final Request request = new Request.Builder()
                    .get()
                    .url(versionUrl)
                    .build();
            Call call = client.newCall(request);
            // enqueue returns at once and OkHttp runs the callbacks on a background thread, so
            // every AppContent handler is called off the caller's thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mAppContent.handleVersionChecked(false, null);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // isSuccessful accepts any 2xx, and the added check narrows that to exactly
                    // 200, so a 204 is reported as a failed check.
                    if (response.isSuccessful() && response.code() == 200) {
                        try {
                            ResponseBody body = response.body();
                            // With no body the string is null, the JSONObject constructor throws,
                            // and the catch reports the check as failed.
                            String strBody = body != null ? body.string() : null;
                            JSONObject manifest = new JSONObject(strBody);
                            remoteVersionFileCallback(manifest);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mAppContent.handleVersionChecked(false, null);
                        }
                    } else {
                        // Only this branch closes the response explicitly; on success, reading the
                        // body with string() closes it.
                        response.close();
                        mAppContent.handleVersionChecked(false, null);
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing "version" counts as the empty string on either side. Example: local "1.2" and
     * remote "1.3" differ, so the remote manifest overwrites version.manifest. If neither side has
     * a version, both are "" and nothing is written. handleVersionChecked(true, manifest) is
     * called whether or not the file was written.
     */
    private void remoteVersionFileCallback(JSONObject manifest) {
        String remoteVersion = "";
        try {
            if (manifest != null && manifest.has("version")){
                remoteVersion = manifest.getString("version");
            }
            String localVersion = "";
            JSONObject localManifest = readLocalFile("version.manifest");
            if (localManifest != null && localManifest.has("version")){
                localVersion = localManifest.getString("version");
            }
            if (!localVersion.equals(remoteVersion)) {
                writeLocalFile(manifest, "version.manifest");
            }
            mAppContent.handleVersionChecked(true, manifest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * project is the complete manifest URL; only the timestamp query is appended.
     */
    private void readRemoteProjectFile(String project)
    {
        try {
            String rnd = "?t="+new Date().getTime();
            final String url = project + rnd;

            OkHttpClient client = new OkHttpClient.Builder().build();
            final Request request = new Request.Builder()
                    .get()
                    .url(url)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mAppContent.handleProjectChecked(false, null);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful() && response.code() == 200) {
                        try {
                            // A null body throws here, and the catch turns that into
                            // handleProjectChecked(false, null).
                            String body = response.body().string();
                            JSONObject manifest = new JSONObject(body);
                            remoteManifestFileCallback(manifest);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mAppContent.handleProjectChecked(false, null);
                        }
                    } else {
                        response.close();
                        mAppContent.handleProjectChecked(false, null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same comparison as the version check, but against project.manifest, and reported through
     * handleProjectChecked.
     */
    private void remoteManifestFileCallback(JSONObject manifest) {
        try {
            String remoteVersion = "";
            if (manifest != null && manifest.has("version")){
                remoteVersion  = manifest.getString("version");
            }
            String localVersion = "";
            JSONObject localManifest = readLocalFile("project.manifest");
            if (localManifest != null && localManifest.has("version")){
                localVersion = localManifest.getString("version");
            }
            if (!localVersion.equals(remoteVersion)) {
                writeLocalFile(manifest, "project.manifest");
            }
            mAppContent.handleProjectChecked(true, manifest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * project is the AB-test list URL and mt is the maintenance URL for the follow-up fetch; mt is
     * final so the anonymous callback can capture it.
     */
    private void readRemoteABTestFile(String project, final String mt)
    {
        try {
            String rnd = "?t="+new Date().getTime();
            final String url = project + rnd;

            OkHttpClient client = new OkHttpClient.Builder().build();
            final Request request = new Request.Builder()
                    .get()
                    .url(url)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mAppContent.handleABTest(false, null);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful() && response.code() == 200) {
                        try {
                            String json = response.body().string();
                            // The body must be a JSON array; a JSON object throws here and is
                            // reported as a failed AB-test check.
                            JSONArray manifest = new JSONArray(json);
                            remoteABTestFileCallback(manifest);

                            // Runs only after handleABTest(true, ...) has returned, so a failed or
                            // unparsable AB-test fetch never triggers the maintenance check.
                            checkMaintenance(mt);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mAppContent.handleABTest(false, null);
                        }
                    } else {
                        response.close();
                        mAppContent.handleABTest(false, null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mt is the complete maintenance URL. The flow matches the AB-test fetch, except that success
     * ends at handleMaintenance and starts no further fetch.
     */
    private void readRemoteMaintenanceFile(String mt)
    {try {
        String rnd = "?t="+new Date().getTime();
        final String url = mt + rnd;
        OkHttpClient client = new OkHttpClient.Builder().build();
        final Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mAppContent.handleMaintenance(false, null);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.code() == 200) {
                    try {
                        String json = response.body().string();
                        JSONArray manifest = new JSONArray(json);
                        remoteMaintenanceFileCallback(manifest);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mAppContent.handleMaintenance(false, null);
                    }
                } else {
                    response.close();
                    mAppContent.handleMaintenance(false, null);
                }
            }
        });
    } catch (Exception e) {
        e.printStackTrace();
    }
    }

    /**
     * The null guard never fails on the fetch path, because the JSONArray constructor throws
     * before a null could reach this method.
     */
    private void remoteABTestFileCallback(JSONArray manifest) {
        try {
            if (manifest != null){
                mAppContent.handleABTest(true, manifest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void remoteMaintenanceFileCallback(JSONArray manifest) {
        try {
            if (manifest != null){
                mAppContent.handleMaintenance(true, manifest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
