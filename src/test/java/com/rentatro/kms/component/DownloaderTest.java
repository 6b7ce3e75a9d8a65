package com.rentatro.kms.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.rentatro.kms.bridge.helpers.AppManagerHelper;
import com.rentatro.kms.component.appmanager.appcontent.AppContentHelperTest.ContentServer;
import com.selvolin.rzmdfc.AppRun;
import com.selvolin.rzmdfc.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    /**
     * checkUpdate asks the component; downloadWithInstall saves the file, reports it and asks to
     * install it, or reports the HTTP failure; the net speed is reported each second until stopped.
     */
    @Test
    public void updateDownloadAndNetSpeedReachTheGame() throws Exception {
        ContentServer server = new ContentServer();
        server.files.put("game.apk", "APK-BYTES");
        MainActivity activity = AppRun.start();
        AppManagerHelper.checkUpdate("");
        assertEquals(1, AppRun.events("APP_MANAGER_NATIVE_CHECK_UPDATE").size());

        AppManagerHelper.downloadWithInstall("{\"downloadUrl\":\"" + server.url() + "/game.apk\",\"fileName\":\"game.apk\"}");
        assertTrue(AppRun.until(() -> AppRun.scripts("appManager", "downloaderCallBack").size() == 1));
        File saved = new File(activity.getFilesDir(), "game.apk");
        JSONObject done = ContentServer.payload(AppRun.scripts("appManager", "downloaderCallBack").get(0));
        assertEquals(0, done.getInt("state"));
        assertEquals(saved.getPath(), done.getString("path"));
        assertEquals("APK-BYTES", Files.readString(saved.toPath()));
        AppRun.idleFor(100);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(saved.getPath(), install.getData().getPath());

        AppManagerHelper.downloadWithInstall("{\"downloadUrl\":\"" + server.url() + "/old.apk\",\"fileName\":\"old.apk\"}");
        assertTrue(AppRun.until(() -> AppRun.scripts("appManager", "downloaderCallBack").size() == 2));
        JSONObject failed = ContentServer.payload(AppRun.scripts("appManager", "downloaderCallBack").get(1));
        assertEquals(1, failed.getInt("state"));
        assertEquals("HTTP 404", failed.getString("msg"));

        ShadowTrafficStats.setTotalRxBytes(1000);
        AppManagerHelper.startWatchNetSpeed("");
        ShadowTrafficStats.setTotalRxBytes(1000 + 2048);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, AppRun.scripts("appManager", "speedCallBack").size());
        assertEquals("2.0KB/s", ContentServer.payload(AppRun.scripts("appManager", "speedCallBack").get(0)).getString("speed"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("0B/s", ContentServer.payload(AppRun.scripts("appManager", "speedCallBack").get(1)).getString("speed"));
        AppManagerHelper.stopWatchNetSpeed("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(2, AppRun.scripts("appManager", "speedCallBack").size());
    }
}
