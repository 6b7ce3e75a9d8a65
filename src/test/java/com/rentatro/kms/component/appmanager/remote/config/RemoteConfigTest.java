package com.rentatro.kms.component.appmanager.remote.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentatro.kms.bridge.helpers.AppManagerHelper;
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
    private static final String CONFIG = "[{\"parameter_name\":\"max_level\",\"default_value\":30},"
            + "{\"parameter_name\":\"hero\",\"default_value\":\"knight\"},"
            + "{\"parameter_name\":\"pvp\",\"default_value\":\"TRUE\"},"
            + "{\"parameter_name\":\"ratio\",\"default_value\":\"0.25\"},"
            + "{\"parameter_name\":\"big\",\"default_value\":\"9007199254740993\"},"
            + "{\"default_value\":5}]";

    private static String get(String type, String key) {
        String params = "{\"key\":\"" + key + "\"}";
        switch (type) {
            case "int": return AppManagerHelper.getInt(params);
            case "long": return AppManagerHelper.getLong(params);
            case "double": return AppManagerHelper.getDouble(params);
            case "boolean": return AppManagerHelper.getBoolean(params);
            default: return AppManagerHelper.getString(params);
        }
    }

    /**
     * The served remote config reaches the helpers, typed; fetch with the same version reads no
     * project.manifest, with a new version it downloads and caches the new values; each result is
     * a remoteCallback with state 0 once initManager ran.
     */
    @Test
    public void servedRemoteConfigReachesTheGameAndFetchFollowsTheVersion() throws Exception {
        ContentServer content = new ContentServer();
        content.publish("1", "remote_config.json", CONFIG, "announcements.json", "[]");
        MainActivity activity = content.startApp();
        assertTrue(AppRun.until(() -> get("int", "max_level").equals("{\"value\":30}")));
        assertEquals("{\"value\":\"knight\"}", get("string", "hero"));
        assertEquals("{\"value\":\"30\"}", get("string", "max_level"));
        assertEquals("{\"value\":true}", get("boolean", "pvp"));
        assertEquals("{\"value\":false}", get("boolean", "hero"));
        assertEquals("{\"value\":0.25}", get("double", "ratio"));
        assertEquals("{\"value\":9007199254740993}", get("long", "big"));
        assertEquals("{\"value\":0}", get("int", "hero"));
        assertEquals("{}", get("string", "missing"));
        assertEquals("{\"value\":0}", get("int", "missing"));
        assertEquals("{}", AppManagerHelper.getInt("{}"));
        assertEquals(0, AppRun.scripts("remote", "remoteCallback").size());

        ToolHelper.initManager("");
        assertTrue(AppRun.until(() -> AppRun.scripts("remote", "remoteCallback").size() == 1));
        assertEquals("{\"state\":0}", ContentServer.payload(AppRun.scripts("remote", "remoteCallback").get(0)).toString());

        AppManagerHelper.fetch("{\"fetchTime\":60}");
        assertTrue(AppRun.until(() -> AppRun.scripts("remote", "remoteCallback").size() == 2));
        assertEquals(1, content.hits("project.manifest"));

        content.publish("2", "remote_config.json", "[{\"parameter_name\":\"max_level\",\"default_value\":40}]");
        AppManagerHelper.fetch("{\"fetchTime\":60}");
        assertTrue(AppRun.until(() -> AppRun.scripts("remote", "remoteCallback").size() == 3));
        assertEquals("{\"state\":0}", ContentServer.payload(AppRun.scripts("remote", "remoteCallback").get(2)).toString());
        assertEquals("{\"value\":40}", get("int", "max_level"));
        assertEquals(2, content.hits("project.manifest"));
        File cache = new File(activity.getFilesDir(), "app-content");
        assertEquals(content.files.get("version.manifest"), Files.readString(new File(cache, "version.manifest").toPath()));
        assertEquals(content.files.get("pkg/remote_config.json"), Files.readString(new File(cache, "remote_config.json").toPath()));
    }
}
