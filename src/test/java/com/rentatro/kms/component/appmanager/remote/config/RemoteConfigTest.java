/*
 * Publishes a remote config on a local content server and checks the typed getters of the bridge
 * helper. It then checks how fetch behaves for the same and for a new version. Values come back as
 * JSON text with a value field, and fetch results are read back from remote scripts.
 */
package com.rentatro.kms.component.appmanager.remote.config;

import static com.rentatro.kms.bridge.helpers.AppManagerHelper.*;
import static com.selvolin.rzmdfc.AppRun.scripts;
import static org.junit.Assert.*;

import com.rentatro.kms.bridge.helpers.ToolHelper;
import com.rentatro.kms.component.appmanager.appcontent.AppContentHelperTest.ContentServer;
import com.selvolin.rzmdfc.AppRun;
import com.selvolin.rzmdfc.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * The served remote config reaches the helpers by type; fetch with the same version reads no
     * project.manifest, with a new one it downloads and caches the new values; each result is a
     * remoteCallback with state 0 once initManager ran.
     */
    @Test
    public void servedRemoteConfigReachesTheGameAndFetchFollowsTheVersion() throws Exception {
        ContentServer content = new ContentServer();
        content.publish("1", "remote_config.json", "[{\"parameter_name\":\"max_level\",\"default_value\":30},"
                + "{\"parameter_name\":\"hero\",\"default_value\":\"knight\"},{\"parameter_name\":\"pvp\",\"default_value\":\"TRUE\"},"
                + "{\"parameter_name\":\"ratio\",\"default_value\":\"0.25\"},{\"parameter_name\":\"big\",\"default_value\":\"9007199254740993\"}]");
        MainActivity activity = content.startApp();
        // Waits for the config loaded at start before reading it.
        assertTrue(AppRun.until(() -> getInt("{\"key\":\"max_level\"}").equals("{\"value\":30}")));
        assertEquals("{\"value\":\"knight\"}", getString("{\"key\":\"hero\"}"));
        // The text TRUE reads as boolean true and the text 0.25 as a number, so the getters
        // convert string values to the requested type.
        assertEquals("{\"value\":true}", getBoolean("{\"key\":\"pvp\"}"));
        assertEquals("{\"value\":0.25}", getDouble("{\"key\":\"ratio\"}"));
        assertEquals("{\"value\":9007199254740993}", getLong("{\"key\":\"big\"}"));
        // A key whose value cannot be read as an int gives 0, while a missing key gives getString
        // an empty object.
        assertEquals("{\"value\":0}", getInt("{\"key\":\"hero\"}"));
        assertEquals("{}", getString("{\"key\":\"missing\"}"));
        // No remoteCallback is sent before initManager, even though the config is already loaded.
        assertEquals(0, scripts("remote", "remoteCallback").size());

        ToolHelper.initManager("");
        assertTrue(AppRun.until(() -> scripts("remote", "remoteCallback").size() == 1));
        fetch("{\"fetchTime\":60}");
        assertTrue(AppRun.until(() -> scripts("remote", "remoteCallback").size() == 2));
        // project.manifest was requested once, at start, so a fetch with an unchanged version asks
        // only for version.manifest.
        assertEquals(1, content.hits("project.manifest"));

        content.publish("2", "remote_config.json", "[{\"parameter_name\":\"max_level\",\"default_value\":40}]");
        fetch("{\"fetchTime\":60}");
        assertTrue(AppRun.until(() -> scripts("remote", "remoteCallback").size() == 3));
        for (String script : scripts("remote", "remoteCallback")) {
            assertEquals("{\"state\":0}", ContentServer.payload(script).toString());
        }
        assertEquals("{\"value\":40}", getInt("{\"key\":\"max_level\"}"));
        // Version 2 brings a second project.manifest request and the value 40, and the files under
        // app-content match the served ones.
        assertEquals(2, content.hits("project.manifest"));
        File cache = new File(activity.getFilesDir(), "app-content");
        assertEquals(content.files.get("version.manifest"), Files.readString(new File(cache, "version.manifest").toPath()));
        assertEquals(content.files.get("pkg/remote_config.json"), Files.readString(new File(cache, "remote_config.json").toPath()));
    }
}
