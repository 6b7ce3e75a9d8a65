/*
 * Robolectric tests of device identification. ToolHelper's device id must equal deviceinfo's v3 id
 * built from the utdid. getDeviceInfo's map must carry the ids and the hardware, display and
 * network details. A single deviceinfo then walks through its id sources: the utdid alone, then a
 * Google advertising id served by a fake binder, then an OAID from MdidSdkHelper, then an IMEI.
 * Each step checks which value feeds the v3 id, the sign and the v2 id.
 */
package com.belsalix.module.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Parcel;
import android.telephony.TelephonyManager;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.rentatro.kms.bridge.helpers.ToolHelper;
import com.selvolin.rzmdfc.AppRun;
import com.ta.utdid2.device.UTDevice;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.NetworkInterface;
import java.util.Map;

/**
 * Device info and ToolHelper's device calls: device ids through the native library, OAID, the
 * Google advertising id and the device details.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    /** Lets the Google advertising-id service answer the given id. */
    private static void advertisingIdService(Application app, String id) {
        // The binder answers any transaction by checking the advertising-id interface token, then
        // writing "no exception" followed by the id string. This is the reply a caller of that
        // service reads.
        Binder binder = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                reply.writeNoException();
                reply.writeString(id);
                return true;
            }
        };
        // Robolectric routes bindService for this intent and package to the binder, so code that
        // binds the advertising-id service receives it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), binder);
    }

    @Test
    public void toolHelperAnswersAStableDeviceIdAndTheDeviceInfos() throws Exception {
        AppRun.start();
        Context app = RuntimeEnvironment.getApplication();

        // No OAID or advertising id is set up here, so the id must come from the utdid type.
        String id = ToolHelper.getDeviceId("");
        assertEquals(deviceinfo.getInstance().getV3DeviceIDFromJNI(deviceinfo.type_utdid, UTDevice.getUtdid(app)), id);
        // A second call must answer the same id, so the id is stable across calls.
        assertEquals(id, ToolHelper.getDeviceId(""));
        JSONObject infos = new JSONObject(ToolHelper.getDeviceInfos(""));
        // The infos JSON has exactly two keys: deviceName from Build.DEVICE and deviceModel from
        // Build.BOARD.
        assertEquals(2, infos.length());
        assertEquals(Build.DEVICE, infos.getString("deviceName"));
        assertEquals(Build.BOARD, infos.getString("deviceModel"));
    }

    @Test
    public void deviceInfoMapHoldsIdsAndDetails() throws Exception {
        AppRun.start();
        Context app = RuntimeEnvironment.getApplication();
        // The map is expected to report this LTE network type as "17", as checked below.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);

        Map<String, String> info = deviceinfo.getDeviceInfo(app);
        String utdid = UTDevice.getUtdid(app);
        assertEquals(utdid, info.get("utdid"));
        // No OAID provider answers here, so the oaid field is empty rather than missing.
        assertEquals("", info.get("oaid"));
        assertEquals(deviceinfo.getInstance().getDeviceSignFromJNI(deviceinfo.type_utdid, utdid), info.get("device_sign"));
        assertEquals("Android", info.get("os_name"));
        assertEquals("3", info.get("os_type"));
        // Each supported ABI is followed by a comma, so for example x86 and arm64-v8a give
        // "x86,arm64-v8a,".
        assertEquals(String.join(",", Build.SUPPORTED_ABIS) + ",", info.get("cpu_abi"));
        assertEquals(app.getResources().getDisplayMetrics().widthPixels + "x"
                + app.getResources().getDisplayMetrics().heightPixels, info.get("display_info"));
        assertEquals("17", info.get("telephony_network"));
        // Without a wlan0 interface the fixed address is expected. Otherwise the MAC must be
        // uppercase hex pairs joined by colons.
        if (NetworkInterface.getByName("wlan0") == null) {
            assertEquals("02:00:00:00:00:00", info.get("mac_address"));
        } else {
            assertTrue(info.get("mac_address").matches("[0-9A-F]{2}(:[0-9A-F]{2})*"));
        }
    }

    @Test
    public void idsFollowOaidGaidUtdidImeiAndV2TakesImeiFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh instance rather than getInstance, so no advertising id or OAID is stored in it
        // yet.
        deviceinfo device = new deviceinfo();
        String utdid = UTDevice.getUtdid(app);
        assertEquals(device.getV3DeviceIDFromJNI(deviceinfo.type_utdid, utdid), device.getDeviceIDv3(app));
        assertEquals(device.getDeviceSignFromJNI(deviceinfo.type_utdid, utdid), device.getDeviceSign(app));
        // With no IMEI, advertising id or OAID, the v2 id takes an empty first value together with
        // the utdid.
        assertEquals(device.getV2DeviceIDFromJNI("", utdid), device.getDeviceIDv2(app));
        // The original id stays the utdid throughout; it is checked again after the OAID and IMEI
        // are added.
        assertEquals(utdid, device.getOriginalDeviceID(app));

        advertisingIdService(app, "G1");
        device.initDeviceInfo(app);
        String gaidSign = device.getDeviceSignFromJNI(deviceinfo.type_gaid, "G1");
        // The advertising id arrives asynchronously, so the test polls until the sign switches to
        // the gaid type with "G1".
        assertTrue(AppRun.until(() -> gaidSign.equals(device.getDeviceSign(app))));
        assertEquals(device.getV3DeviceIDFromJNI(deviceinfo.type_gaid, "G1"), device.getDeviceIDv3(app));
        assertEquals(device.getV2DeviceIDFromJNI("G1", utdid), device.getDeviceIDv2(app));

        // The helper answers O1 as the OAID. The finally resets it so later code sees no OAID.
        MdidSdkHelper.setIdentifiers("O1", "V1", "A1");
        try {
            device.initDeviceInfo(app);
        } finally {
            MdidSdkHelper.setIdentifiers(null, null, null);
        }
        // After this init the OAID takes over from the advertising id for the v3 id, the sign and
        // the v2 id.
        assertEquals(device.getV3DeviceIDFromJNI(deviceinfo.type_oaid, "O1"), device.getDeviceIDv3(app));
        assertEquals(device.getDeviceSignFromJNI(deviceinfo.type_oaid, "O1"), device.getDeviceSign(app));
        assertEquals(device.getV2DeviceIDFromJNI("O1", utdid), device.getDeviceIDv2(app));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("I1");
        // With the phone-state permission and an IMEI, the v2 id takes "I1" ahead of "O1", while
        // the v3 id keeps the OAID.
        assertEquals(device.getV2DeviceIDFromJNI("I1", utdid), device.getDeviceIDv2(app));
        assertEquals(device.getV3DeviceIDFromJNI(deviceinfo.type_oaid, "O1"), device.getDeviceIDv3(app));
        assertEquals(utdid, device.getOriginalDeviceID(app));

        // The derivation depends only on its inputs: a new instance gives the same result.
        // Changing the type, the value, or v3 id versus sign each changes the result.
        String oaidId = device.getV3DeviceIDFromJNI(deviceinfo.type_oaid, "x");
        assertEquals(oaidId, new deviceinfo().getV3DeviceIDFromJNI(deviceinfo.type_oaid, "x"));
        assertNotEquals(oaidId, device.getV3DeviceIDFromJNI(deviceinfo.type_gaid, "x"));
        assertNotEquals(oaidId, device.getDeviceSignFromJNI(deviceinfo.type_oaid, "x"));
        assertNotEquals(oaidId, device.getV3DeviceIDFromJNI(deviceinfo.type_oaid, "y"));
    }
}
