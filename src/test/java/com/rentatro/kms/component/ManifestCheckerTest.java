/*
 * Checks the manifest checker against a local content server. Each check method fetches a JSON
 * file and hands the parsed result to the matching AppContent handler; manifests are also copied
 * into the app-content-v2 cache. The handlers only append a line to a blocking queue, and the test
 * reads the lines in order, so the order of handler calls is part of what is checked.
 */
package com.rentatro.kms.component;

import static org.junit.Assert.*;

import com.rentatro.kms.component.appmanager.appcontent.AppContentHelperTest.ContentServer;
import com.selvolin.rzmdfc.AppRun;
import com.selvolin.rzmdfc.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManifestCheckerTest {
    /**
     * Handler calls land here as text lines; the blocking queue lets the test wait for a call that
     * arrives later.
     */
    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();

    private String next() throws InterruptedException {
        // Waits up to ten seconds. On timeout, poll gives null and String.valueOf turns it into
        // the text null, so the assertion fails as a comparison instead of a NullPointerException.
        return String.valueOf(results.poll(10, TimeUnit.SECONDS));
    }

    /**
     * Each check reaches its AppContent handler; the manifests are cached under app-content-v2,
     * rewritten only for another version; maintenance follows a good A/B test only; a failed
     * check gives false and null.
     */
    @Test
    public void checksReachTheirHandlersAndCacheTheManifests() throws Exception {
        ContentServer server = new ContentServer();
        server.files.put("rzmdfc/version.manifest", "{\"version\":\"3\"}");
        server.files.put("project.manifest", "{\"version\":\"5\"}");
        server.files.put("ab.json", "[{\"group\":\"b\"}]");
        server.files.put("mt.json", "[{\"id\":1}]");
        MainActivity activity = AppRun.start();
        File cache = new File(activity.getFilesDir(), "app-content-v2");
        cache.mkdirs();
        // The cache already holds version 3 with an extra kept field. That lets a check that
        // serves the same version be told apart from one that rewrites the file.
        Files.writeString(new File(cache, "version.manifest").toPath(), "{\"version\":\"3\",\"kept\":true}");
        AppContentHelper checker = new AppContentHelper();
        checker.initData(activity, new AppContent() {
            public void handleVersionChecked(boolean ok, JSONObject m) { results.add("version " + ok + " " + m); }
            public void handleProjectChecked(boolean ok, JSONObject m) { results.add("project " + ok + " " + m); }
            public void handleABTest(boolean ok, JSONArray m) { results.add("ab " + ok + " " + m); }
            public void handleMaintenance(boolean ok, JSONArray m) { results.add("maintenance " + ok + " " + m); }
        });
        checker.setAppContentUrl(server.url());
        checker.setAppId("rzmdfc");

        checker.checkVersionManifest();
        assertEquals("version true {\"version\":\"3\"}", next());
        // The app id becomes the path segment under the content URL, and a t query parameter is
        // appended to the request.
        assertTrue(server.server.takeRequest().getPath().startsWith("/c/rzmdfc/version.manifest?t="));
        // The served version is the same (3), so the handler gets the served JSON while the cached
        // file keeps its kept field.
        assertEquals("{\"version\":\"3\",\"kept\":true}", Files.readString(new File(cache, "version.manifest").toPath()));
        server.files.put("rzmdfc/version.manifest", "{\"version\":\"4\"}");
        // Version 4 differs from the cached 3, so the cache file is replaced with the served text.
        checker.checkVersionManifest();
        assertEquals("version true {\"version\":\"4\"}", next());
        assertEquals("{\"version\":\"4\"}", Files.readString(new File(cache, "version.manifest").toPath()));
        checker.checkProjectManifest(server.url() + "/project.manifest");
        assertEquals("project true {\"version\":\"5\"}", next());
        assertEquals("{\"version\":\"5\"}", Files.readString(new File(cache, "project.manifest").toPath()));

        checker.checkABTest(server.url() + "/ab.json", server.url() + "/mt.json");
        assertEquals("ab true [{\"group\":\"b\"}]", next());
        assertEquals("maintenance true [{\"id\":1}]", next());
        // When the A/B file is missing (404), the handler gets false and null and maintenance is
        // not fetched, which the single hit on mt.json confirms.
        checker.checkABTest(server.url() + "/none.json", server.url() + "/mt.json");
        assertEquals("ab false null", next());
        assertEquals(1, server.hits("mt.json"));
    }
}
