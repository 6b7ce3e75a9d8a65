package com.rentatro.kms.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.rentatro.kms.bridge.helpers.ToolHelper;
import com.rentatro.kms.component.auth.AuthController;
import com.rentatro.kms.component.user.UserController;
import com.selvolin.rzmdfc.AppRun;
import com.selvolin.rzmdfc.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ComponentServiceTest {
    private static List<Map<String, Object>> events(String name) {
        List<Map<String, Object>> found = new ArrayList<>();
        AppRun.events(name).forEach(e -> found.add(e.params.toHashMap()));
        return found;
    }

    /**
     * The component's calls send their events, open web pages and links, and set the language.
     */
    @Test
    public void callsReachTheComponentAndTheSystem() throws Exception {
        MainActivity activity = AppRun.start();
        ComponentService service = ComponentService.getInstance();
        Hashtable<String, String> shared = new Hashtable<>(Map.of("title", "t"));
        service.share(shared);
        assertEquals(1, events("SHARE_NATIVE_SHOW_VIEW").size());
        assertEquals(shared, UserController.instance().getShareData());
        assertEquals(View.VISIBLE, service.getComponentView().getVisibility());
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

        service.openWebView(new HashMap<>(Map.of("title", "no url")));
        service.openWebView(new HashMap<>(Map.of("url", "http://127.0.0.1/news")));
        assertEquals(List.of(Map.of("Url", "http://127.0.0.1/news")), events("AUTH_NATIVE_WEB_SCENE"));
        service.openNativeWebView("http://127.0.0.1/rules", 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/rules", shadowOf(page).getLastLoadedUrl());
        service.gotoWebLink("http://127.0.0.1/shop");
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1/shop", link.getDataString());

        service.setLanguageTag("zh", "TW", "Hant");
        assertEquals("zh-Hant-TW", ToolHelper.getLanguage(""));
        assertEquals("zh-Hant-TW", activity.getResources().getConfiguration().getLocales().get(0).toLanguageTag());

        service.setBackgroundColor(0x80FF0000);
        assertEquals("#ff000080", service.mBackgroundColor);
        HashMap<String, String> realName = new HashMap<>(Map.of("age", "20"));
        AuthController.instance().onCheckRealNameSuccess(true, realName);
        assertEquals(realName, service.getRealNameInfo());
    }

    /**
     * Only a change to landscape 90 or 270 is sent to the component, each once.
     */
    @Test
    public void landscapeRotationChangesAreSent() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        MainActivity activity = AppRun.start();
        int[] rotations = {Surface.ROTATION_90, Surface.ROTATION_270, Surface.ROTATION_0, Surface.ROTATION_270, Surface.ROTATION_90};
        for (int i = 0; i < rotations.length; i++) {
            shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(rotations[i]);
            float[] values = i % 2 == 0 ? new float[] {9.8f, 0, 0} : new float[] {0, 9.8f, 0};
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(values).build());
        }
        assertEquals(List.of(Map.of("angle", 270), Map.of("angle", 90)), events("SYSTEM_NATIVE_ORIENTATION_CHANGED"));
    }
}
