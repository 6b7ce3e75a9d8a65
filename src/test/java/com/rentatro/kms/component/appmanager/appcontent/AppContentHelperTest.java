/*
 * Runs the app-content update against local servers offline, from a cache and on a timer, and
 * provides the ContentServer used by the other tests. publish links version.manifest through
 * remoteManifestUrl to project.manifest, and that file's packageUrl and assets list lead to the
 * content files under pkg. Listeners registered per file name hear success, failure and finish.
 * The AppContentUrl config key decides which server is asked, so it is switched between updates of
 * the same running helper.
 */
package com.rentatro.kms.component.appmanager.appcontent;

import static org.junit.Assert.*;

import com.rentatro.kms.bridge.helpers.AppManagerHelper;
import com.rentatro.kms.component.appmanager.appcontent.AppContentListener.AppContentFailedType;
import com.rentatro.kms.component.appmanager.appcontent.AppContentStruct.ManifestFileName;
import com.rentatro.kms.core.CoreWrapper;
import com.selvolin.rzmdfc.AppRun;
import com.selvolin.rzmdfc.MainActivity;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppContentHelperTest {
    /**
     * Server down, nothing cached: the listeners hear CHECK_VERSION_MANIFEST_FAILED and the app
     * goes on. A cache of the served version is then used as it is, and a later check of the same
     * version finishes too. A content file that fails to download keeps its cached copy. The timer
     * repeats the check.
     */
    @Test
    public void versionCheckFailsOfflineThenUsesCacheAndRepeatsOnTimer() throws Exception {
        ContentServer down = new ContentServer();
        // Shutting the server down right after start leaves a URL that refuses connections, so the
        // first check fails with nothing cached.
        down.server.shutdown();
        MainActivity activity = down.startApp();
        List<String> heard = new CopyOnWriteArrayList<>();
        AppContentHelper helper = AppContentHelper.getInstance();
        helper.addListener(ManifestFileName.MAINTENANCE_FILE_NAME, new AppContentListener() {
            public void onAppContentSuccess(boolean isLocal) { heard.add("success " + isLocal); }
            public void onAppContentFailed(AppContentFailedType type, String message) { heard.add(type.name()); }
            public void onAppContentFinish() { heard.add("finish"); }
        });
        helper.updateAppContent();
        assertTrue(AppRun.until(() -> heard.contains("CHECK_VERSION_MANIFEST_FAILED")));
        // With no config loaded, a missing key still reads as value 0, and the failure does not
        // finish the activity.
        assertEquals("{\"value\":0}", AppManagerHelper.getInt("{\"key\":\"max_level\"}"));
        assertFalse(activity.isFinishing());

        ContentServer up = new ContentServer();
        up.publish("7", "remote_config.json", "[{\"parameter_name\":\"max_level\",\"default_value\":30}]");
        File cache = new File(activity.getFilesDir(), AppContentHelper.APP_CONTENT_DIR);
        cache.mkdirs();
        // The cache gets exactly the manifests the new server serves, plus a remote config whose
        // 99 differs from the served 30, so the value read back shows which copy was used.
        Files.writeString(new File(cache, "version.manifest").toPath(), up.files.get("version.manifest"));
        Files.writeString(new File(cache, "project.manifest").toPath(), up.files.get("project.manifest"));
        Files.writeString(new File(cache, "remote_config.json").toPath(), "[{\"parameter_name\":\"max_level\",\"default_value\":99}]");
        CoreWrapper.getKmsConfig().put("AppContentUrl", up.url());
        heard.clear();
        helper.updateAppContent();
        assertTrue(AppRun.until(() -> heard.contains("finish")));
        assertTrue(heard.contains("success true"));
        assertEquals("{\"value\":99}", AppManagerHelper.getInt("{\"key\":\"max_level\"}"));
        // Zero hits on project.manifest and on the asset show that the matching version made the
        // helper use the cache as it is.
        assertEquals(0, up.hits("project.manifest") + up.hits("pkg/remote_config.json"));
        heard.clear();
        helper.updateAppContent();
        assertTrue(AppRun.until(() -> heard.contains("finish")));

        String cached = Files.readString(new File(cache, "remote_config.json").toPath());
        // Version 8 is published but its asset is removed, so the asset request gets 404. This is
        // reported as CHECK_PROJECT_MANIFEST_FAILED, and both the file and AppContentStruct keep
        // the earlier cached text.
        up.publish("8", "remote_config.json", "[]");
        up.files.remove("pkg/remote_config.json");
        heard.clear();
        helper.updateAppContent();
        assertTrue(AppRun.until(() -> heard.contains("finish")));
        assertTrue(heard.contains("CHECK_PROJECT_MANIFEST_FAILED"));
        assertEquals(cached, Files.readString(new File(cache, "remote_config.json").toPath()));
        assertEquals(cached, AppContentStruct.getInstance().getManifestFile(ManifestFileName.REMOTE_CONFIG_FILE_NAME));

        int checks = up.hits("version.manifest");
        // With a one-second fetch timeout set before initialising, at least three further
        // version.manifest requests must arrive. The helper is then set back to 3600 seconds and
        // initialised again.
        helper.setFetchTimeoutInSeconds(1);
        helper.initAppContentHelper(activity);
        assertTrue(AppRun.until(() -> up.hits("version.manifest") >= checks + 3));
        helper.setFetchTimeoutInSeconds(3600);
        helper.initAppContentHelper(activity);
    }

    /**
     * Test helper: a content server on 127.0.0.1 serving files under /c, counting requests per file.
     */
    public static class ContentServer {
        public final MockWebServer server = new MockWebServer();
        /**
         * Served bodies are keyed by their path below /c. Tests add and remove entries while the
         * server runs, hence a concurrent map.
         */
        public final Map<String, String> files = new ConcurrentHashMap<>();
        /**
         * Request counts per name, updated from the server's dispatch thread.
         */
        private final Map<String, Integer> hits = new ConcurrentHashMap<>();

        public ContentServer() throws Exception {
            server.setDispatcher(new Dispatcher() {
                public MockResponse dispatch(RecordedRequest request) {
                    // encodedPath starts with /c/ and holds no query, so dropping three characters
                    // leaves the key: /c/pkg/remote_config.json becomes pkg/remote_config.json.
                    // Every request counts as a hit, found or not, and an unknown name gets 404.
                    String name = request.getRequestUrl().encodedPath().substring(3);
                    hits.merge(name, 1, Integer::sum);
                    String body = files.get(name);
                    return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
                }
            });
            // Port 0 lets the system pick a free port, which url() reads back through getPort.
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        }

        public String url() {
            return "http://127.0.0.1:" + server.getPort() + "/c";
        }

        /** Publishes version v: both manifests, and the content files given as name, JSON text. */
        public void publish(String v, String... content) throws Exception {
            // content alternates name and text. Each name gets an empty entry in assets, and its
            // text is served under pkg/.
            JSONObject assets = new JSONObject();
            for (int i = 0; i < content.length; i += 2) {
                assets.put(content[i], new JSONObject());
                files.put("pkg/" + content[i], content[i + 1]);
            }
            // Both manifests carry version v, so publishing a new v is what lets a client see a
            // change. packageUrl points at /c/pkg and remoteManifestUrl at project.manifest.
            files.put("project.manifest", new JSONObject().put("version", v).put("packageUrl", url() + "/pkg")
                    .put("assets", assets).toString());
            files.put("version.manifest", new JSONObject().put("version", v)
                    .put("remoteManifestUrl", url() + "/project.manifest").toString());
        }

        public int hits(String name) {
            return hits.getOrDefault(name, 0);
        }

        /** Points the KMS config's content server here and starts the app. */
        public MainActivity startApp() throws Exception {
            CoreWrapper.initKMSModules(RuntimeEnvironment.getApplication());
            CoreWrapper.getKmsConfig().put("AppContentUrl", url());
            return AppRun.start();
        }

        /** The JSON argument of a kms.plugins script, read back from its JS string. */
        public static JSONObject payload(String script) throws Exception {
            // The argument is taken between the first (' and the last '), so the script must pass
            // one single-quoted string. Doubled backslashes are undone first and escaped quotes
            // after, giving back the JSON text.
            String text = script.substring(script.indexOf("('") + 2, script.lastIndexOf("')"));
            return new JSONObject(text.replace("\\\\", "\\").replace("\\'", "'"));
        }
    }
}
