/*
 * Drives the component service and the app-manager bridge helpers inside a started activity, then
 * checks what reaches the component and the system. That covers component events, scripts sent to
 * named callbacks, dialogs, started intents and downloaded files. Each test starts the app through
 * AppRun first. The two static helpers read back everything recorded since then, so the assertions
 * see the whole run.
 */
package com.rentatro.kms.component;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.rentatro.kms.bridge.helpers.AppManagerHelper;
import com.rentatro.kms.bridge.helpers.ToolHelper;
import com.rentatro.kms.component.appmanager.appcontent.AppContentHelperTest.ContentServer;
import com.rentatro.kms.component.user.UserController;
import com.selvolin.rzmdfc.AppRun;
import com.selvolin.rzmdfc.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ComponentServiceTest {
    /**
     * Turns every recorded event of that name into its parameter map, in recorded order; an empty
     * list means the name was never sent.
     */
    private static List<HashMap<String, Object>> events(String name) {
        return AppRun.events(name).stream().map(e -> e.params.toHashMap()).toList();
    }

    /**
     * Parses the JSON argument of the index-th script sent to the given appManager callback; the
     * index counts from the start of the run, so 0 is the first callback of that name.
     */
    private static JSONObject sent(String callback, int index) throws Exception {
        return ContentServer.payload(AppRun.scripts("appManager", callback).get(index));
    }

    /**
     * The component's calls send their events, open web pages and links, and set the language.
     */
    @Test
    public void callsReachTheComponentAndTheSystem() throws Exception {
        MainActivity activity = AppRun.start();
        ComponentService service = ComponentService.getInstance();
        // share is expected to emit one SHARE_NATIVE_SHOW_VIEW event with no parameters, keep the
        // same table in UserController and make the component view visible.
        Hashtable<String, String> shared = new Hashtable<>(Map.of("title", "t"));
        service.share(shared);
        assertEquals(List.of(Map.of()), events("SHARE_NATIVE_SHOW_VIEW"));
        assertEquals(shared, UserController.instance().getShareData());
        assertEquals(View.VISIBLE, service.getComponentView().getVisibility());
        // Each auth call maps to one event, and its argument arrives under a key of its own
        // (Channel, loginChannel or UserId); quickLogin carries none.
        service.quickLink("google");
        service.quickUnlink("line");
        service.doThirdLogin("facebook");
        service.quickLogin();
        service.refreshOAuthToken("u7");
        assertEquals(List.of(Map.of("Channel", "google")), events("AUTH_NATIVE_LINK_ACCOUNT"));
        assertEquals(List.of(Map.of("Channel", "line")), events("AUTH_NATIVE_UNLINK_ACCOUNT"));
        assertEquals(List.of(Map.of("loginChannel", "facebook")), events("AUTH_NATIVE_THIRD_QUICK_LOGIN"));
        assertEquals(List.of(Map.of()), events("AUTH_NATIVE_QUICK_LOGIN"));
        assertEquals(List.of(Map.of("UserId", "u7")), events("AUTH_NATIVE_REFRESH_TOKEN"));

        // openWebView only hands the url to the component, as Url in AUTH_NATIVE_WEB_SCENE, while
        // openNativeWebView below shows a native dialog instead.
        service.openWebView(new HashMap<>(Map.of("url", "http://127.0.0.1/news")));
        assertEquals(List.of(Map.of("Url", "http://127.0.0.1/news")), events("AUTH_NATIVE_WEB_SCENE"));
        service.openNativeWebView("http://127.0.0.1/rules", 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's WebView is the first child of its content frame, so the loaded URL is read
        // from that view's shadow.
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/rules", shadowOf(page).getLastLoadedUrl());
        service.gotoWebLink("http://127.0.0.1/shop");
        // gotoWebLink leaves the app: it starts an ACTION_VIEW intent that carries the link as its
        // data.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(List.of(Intent.ACTION_VIEW, "http://127.0.0.1/shop"), List.of(link.getAction(), link.getDataString()));

        // Arguments go in as language, region, script, but the resulting tag puts the script
        // before the region: zh, TW, Hant gives zh-Hant-TW.
        service.setLanguageTag("zh", "TW", "Hant");
        assertEquals("zh-Hant-TW", ToolHelper.getLanguage(""));
        // The ARGB int comes back as a lowercase #rrggbbaa string: alpha 0x80 moves from the first
        // byte to the end, so 0x80FF0000 gives #ff000080.
        service.setBackgroundColor(0x80FF0000);
        assertEquals("#ff000080", service.mBackgroundColor);
    }

    /**
     * Only a change to landscape 90 or 270 is sent to the component, each once.
     */
    @Test
    public void landscapeRotationChangesAreSent() throws Exception {
        // Registers an accelerometer with the shadow sensor manager before the app starts; the
        // readings below are sent to whatever listens to it.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        MainActivity activity = AppRun.start();
        // Even steps send gravity along x and odd steps along y. Traced: the first reading (90)
        // yields nothing, 270 is sent, 0 is not landscape, the next 270 is not sent again, and the
        // final 90 is, giving [270, 90].
        int[] rotations = {Surface.ROTATION_90, Surface.ROTATION_270, Surface.ROTATION_0, Surface.ROTATION_270, Surface.ROTATION_90};
        for (int i = 0; i < rotations.length; i++) {
            shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(rotations[i]);
            // The display rotation is set before each reading, so every sensor event is seen
            // together with the rotation just chosen.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(i % 2 == 0 ? new float[] {9.8f, 0, 0} : new float[] {0, 9.8f, 0}).build());
        }
        assertEquals(List.of(Map.of("angle", 270), Map.of("angle", 90)), events("SYSTEM_NATIVE_ORIENTATION_CHANGED"));
    }

    /**
     * checkUpdate asks the component; downloadWithInstall saves the file, reports it and asks to
     * install it through the download provider, or reports the HTTP failure; the net speed goes
     * each second until stopped.
     */
    @Test
    public void updateDownloadAndNetSpeedReachTheGame() throws Exception {
        ContentServer server = new ContentServer();
        server.files.put("game.apk", "APK-BYTES");
        MainActivity activity = AppRun.start();
        // checkUpdate only forwards to the component, as a single APP_MANAGER_NATIVE_CHECK_UPDATE
        // event.
        AppManagerHelper.checkUpdate("");
        assertEquals(1, AppRun.events("APP_MANAGER_NATIVE_CHECK_UPDATE").size());

        // The JSON names the source URL and the file name. The file is stored under the files
        // directory by that name and reported through downloaderCallBack with state 0 and its
        // path.
        AppManagerHelper.downloadWithInstall("{\"downloadUrl\":\"" + server.url() + "/game.apk\",\"fileName\":\"game.apk\"}");
        assertTrue(AppRun.until(() -> AppRun.scripts("appManager", "downloaderCallBack").size() == 1));
        File saved = new File(activity.getFilesDir(), "game.apk");
        assertEquals(0, sent("downloaderCallBack", 0).getInt("state"));
        assertEquals(saved.getPath(), sent("downloaderCallBack", 0).getString("path"));
        assertEquals("APK-BYTES", Files.readString(saved.toPath()));
        // Idles the main looper so that the install request, which follows the callback, has
        // started before the next started activity is read.
        AppRun.idleFor(100);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(List.of(Intent.ACTION_VIEW, "application/vnd.android.package-archive",
                "content://com.selvolin.rzmdfc.download/game.apk"),
                List.of(install.getAction(), install.getType(), install.getData().toString()));
        // The intent must grant read access to its content URI. The resolver must give the package
        // MIME type and stream the saved bytes, so the provider serves the file just downloaded.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        ContentResolver resolver = activity.getContentResolver();
        assertEquals("application/vnd.android.package-archive", resolver.getType(install.getData()));
        try (InputStream in = resolver.openInputStream(install.getData())) {
            assertEquals("APK-BYTES", new String(in.readAllBytes()));
        }
        // The server answers 404 for a file it does not hold, and this is reported as state 1 with
        // msg HTTP 404.
        AppManagerHelper.downloadWithInstall("{\"downloadUrl\":\"" + server.url() + "/old.apk\",\"fileName\":\"old.apk\"}");
        assertTrue(AppRun.until(() -> AppRun.scripts("appManager", "downloaderCallBack").size() == 2));
        assertEquals(1, sent("downloaderCallBack", 1).getInt("state"));
        assertEquals("HTTP 404", sent("downloaderCallBack", 1).getString("msg"));

        // When watching starts, 1000 bytes have been received. 2048 more arrive before the first
        // one-second tick, giving 2048 / 1024 = 2.0KB/s, and none arrive before the second tick,
        // giving 0B/s.
        ShadowTrafficStats.setTotalRxBytes(1000);
        AppManagerHelper.startWatchNetSpeed("");
        ShadowTrafficStats.setTotalRxBytes(1000 + 2048);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("2.0KB/s", sent("speedCallBack", 0).getString("speed"));
        assertEquals("0B/s", sent("speedCallBack", 1).getString("speed"));
        AppManagerHelper.stopWatchNetSpeed("");
        // After stopWatchNetSpeed, three more seconds pass without a tick, so the count stays at
        // two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(2, AppRun.scripts("appManager", "speedCallBack").size());
    }
}
