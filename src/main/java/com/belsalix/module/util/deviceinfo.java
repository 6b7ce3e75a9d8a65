/*
 * Gathers device identifiers and hardware, OS and network details, and turns a chosen identifier
 * into derived IDs and a signature through three native methods. A single shared instance holds
 * the OAID and Google advertising ID. initDeviceInfo starts both lookups, which fill those fields
 * later from a callback and a background thread, so calls made before they finish fall back to the
 * UTDID and then the telephony device ID. getDeviceInfo collects the identifiers and device
 * details into one string map. The native library is loaded when the class is first initialized,
 * before any native method can run.
 */
package com.belsalix.module.util;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ta.utdid2.device.UTDevice;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class deviceinfo {

    /**
     * Holds the last value returned by getUtdid; it is refreshed on each call and read nowhere
     * else in this class.
     */
    private String strUtdid;
    /**
     * Set only from the OAID callback and null until then; getOAID turns null into an empty
     * string.
     */
    private String strOAID;
    /**
     * Written by the background thread started in initDeviceInfo and read from callers' threads,
     * so volatile makes the written value visible to them.
     */
    private volatile String strGAID;


    /**
     * Codes passed as the first argument to the native methods to tell which kind of identifier
     * follows.
     */
    public static int type_utdid = 0;
    public static int type_uuid = 1;
    public static int type_oaid = 2;
    public static int type_gaid = 3;

    private static deviceinfo mInstance;

    static {
        // Runs once when the class is initialized, so the native methods below are bound before
        // any instance can call them.
        try {
            System.loadLibrary("native-lib");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily creates the single shared instance whose OAID and GAID fields getDeviceInfo and the
     * ID methods read.
     */
    public static deviceinfo getInstance() {
        if(mInstance == null) {
            mInstance = new deviceinfo();
        }
        return mInstance;
    }

    public void initDeviceInfo(Context context) {
        try
        {
            // Probes for the MSA identifier interface; if that class is absent, forName throws,
            // the catch below runs and no OAID lookup is started.
            Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            new OAIDHelper(new OAIDHelper.AppIdsUpdater() {

                @Override
                public void onOAIDValid(String oaid) {
                    // Runs when the helper reports a valid OAID; until then getOAID returns an
                    // empty string and the ID methods skip the OAID.
                    strOAID = oaid;
                }

                @Override
                public void onAAIDValid(String aaid) {

                }

                @Override
                public void onVAIDValid(String vaid) {


                }

                @Override
                public void onIdsValid(String ids) {

                }
            }).getDeviceIds(context, true, false, false);
        }
        catch (Exception e) {
            e.printStackTrace();

        }
        finally {

            // The Google advertising id is always fetched in the background, whether or not the OAID lookup worked
            try {
                // A one-thread executor keeps the advertising ID call, which may block, off the
                // caller's thread.
                ExecutorService executorService = Executors.newSingleThreadExecutor();

                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            strGAID = AdvertisingIdClient.getGoogleAdId(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                // shutdown accepts no new tasks but lets the queued fetch finish, after which the
                // thread ends.
                executorService.shutdown();

            } catch (Exception e) {

            }

        }

    }

    /**
     * Picks the first non-empty value of the UTDID and the telephony device ID, returning null
     * when both are empty; OAID and GAID play no part here.
     */
    public String getOriginalDeviceID(Context context) {

        String strUtdidTemp = this.getUtdid(context);

        if(!strUtdidTemp.isEmpty()) {
            return strUtdidTemp;
        }

        String strUUIDTemp = this.getUUId(context);

        if(!strUUIDTemp.isEmpty()) {
            return strUUIDTemp;
        }
        else {
            return null;
        }
    }

    /**
     * Chooses one identifier in the order OAID, GAID, UTDID, device ID and passes it with its type
     * code to the native V3 routine. For example, with no OAID and a GAID set, the native call
     * gets type_gaid and the GAID. Returns null only when all four are empty. The UTDID is fetched
     * up front even when an earlier source wins.
     */
    public String getDeviceIDv3(Context context) {
        String strUtdidTemp = this.getUtdid(context);
        String strOAIDTemp = this.getOAID(context);
        String strGAIDTemp = this.getGAID(context);

        if(strOAIDTemp != null && !strOAIDTemp.isEmpty()) {
            return getV3DeviceIDFromJNI(type_oaid, strOAIDTemp);
        }
        else if (strGAIDTemp != null && !strGAIDTemp.isEmpty()) {
            return getV3DeviceIDFromJNI(type_gaid, strGAIDTemp);
        }
        else if(!strUtdidTemp.isEmpty()) {
            return getV3DeviceIDFromJNI(type_utdid, strUtdidTemp);
        }
        else {
            String strUUidTemp = this.getUUId(context);

            if(!strUUidTemp.isEmpty()) {
                return getV3DeviceIDFromJNI(type_uuid, strUUidTemp);
            }
            else {
                return null;
            }
        }
    }

    /**
     * Uses the same order as getDeviceIDv3 but reads the fields directly, so the UTDID is fetched
     * only when neither OAID nor GAID is set yet.
     */
    public String getDeviceSign(Context context) {
        if(strOAID != null && !strOAID.isEmpty()) {
            return getDeviceSignFromJNI(type_oaid, strOAID);
        }
        else if(strGAID != null && !strGAID.isEmpty()) {
            return getDeviceSignFromJNI(type_gaid, strGAID);
        }

        String strUtdidTemp = this.getUtdid(context);

        if(!strUtdidTemp.isEmpty()) {
            return getDeviceSignFromJNI(type_utdid, strUtdidTemp);
        }
        else {
            String strUUidTemp = this.getUUId(context);

            if(!strUUidTemp.isEmpty()) {
                return getDeviceSignFromJNI(type_uuid, strUUidTemp);
            }
            else {
                return null;
            }
        }
    }

    /**
     * The device ID wins whenever it is non-empty. Only when it is empty are the OAID and then the
     * GAID used instead, and if both of those are empty too, the empty device ID string is passed
     * on. The UTDID always goes as the second argument.
     */
    public String getDeviceIDv2(Context context) {
        String strUUIDTemp = this.getUUId(context);

        if(strUUIDTemp.isEmpty() && strOAID != null && !strOAID.isEmpty()) {
            return getV2DeviceIDFromJNI(strOAID ,this.getUtdid(context));
        }
        else if(strUUIDTemp.isEmpty() && strGAID != null && !strGAID.isEmpty()) {
            return getV2DeviceIDFromJNI(strGAID ,this.getUtdid(context));
        }
        else {
            return getV2DeviceIDFromJNI(strUUIDTemp ,this.getUtdid(context));
        }
    }

    /**
     * Delegates to the UTDevice library, caches the result in strUtdid, and returns an empty
     * string if the call throws.
     */
    public  String getUtdid(Context context) {
        try {

            strUtdid = UTDevice.getUtdid(context);

            return strUtdid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the telephony device ID, such as an IMEI. A null context or any exception leaves it
     * empty. A null result or the literal text null also becomes an empty string, so callers test
     * isEmpty rather than null.
     */
    public String getUUId(Context context ) {
        String imei = "";
        if (context != null)
        {
            try
            {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null)
                {
                    context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                }
                imei = telephonyManager.getDeviceId();


            } catch (Exception e)
            {

            }
        }

        if(imei == null || "null".equals(imei)) {
            return "";
        }
        else {
            return imei;
        }
    }

    /**
     * Stores the empty string in the field itself, so later null checks on strOAID see empty until
     * the callback sets a real value.
     */
    public String getOAID(Context context) {
        if (strOAID == null) {
            strOAID = "";
        }
        return strOAID;
    }

    /**
     * Leaves the field to the background fetch, so a lookup while it runs cannot overwrite its id.
     */
    public String getGAID(Context context) {
        String gaid = strGAID;
        return gaid == null ? "" : gaid;
    }

    /**
     * Builds a fresh map on each call from the shared instance. Entries go in the order listed, so
     * an exception in a later getter leaves only the keys put before it. Numeric values are stored
     * as their decimal text.
     */
    public static HashMap<String, String> getDeviceInfo(Context context) {
        HashMap<String, String> mHashMap = new HashMap<>();

        try {
            mHashMap.put("utdid", deviceinfo.getInstance().getUtdid(context) );
            mHashMap.put("uuid", deviceinfo.getInstance().getUUId(context) );
            mHashMap.put("oaid", deviceinfo.getInstance().getOAID(context) );
            mHashMap.put("gaid", deviceinfo.getInstance().getGAID(context) );
            // Uses the fields as they stand, so before the OAID and GAID lookups complete, the
            // signature comes from the UTDID or the device ID.
            mHashMap.put("device_sign", deviceinfo.getInstance().getDeviceSign(context) );
            mHashMap.put("device_name", deviceinfo.getDeviceName() );
            mHashMap.put("device_brand", deviceinfo.getDeviceBrand() );
            mHashMap.put("device_model", deviceinfo.getDeviceModel() );
            mHashMap.put("device_display_model", deviceinfo.getDeviceDisplayModel() );
            mHashMap.put("cpu_abi", deviceinfo.getCPUAbi() );
            mHashMap.put("display_info", deviceinfo.getDisplayInfo(context) );
            mHashMap.put("os_name", deviceinfo.getOSName() );
            mHashMap.put("os_version", deviceinfo.getOSVersion() );
            mHashMap.put("os_api", deviceinfo.getOSAPIVersion() );
            mHashMap.put("mac_address", deviceinfo.getMacAddress() );
            mHashMap.put("telephony_network", String.valueOf( deviceinfo.getNetworkType(context)));
            mHashMap.put("telephony_operator", deviceinfo.getSimOperator(context) );
            mHashMap.put("connectivity_wifi", String.valueOf( deviceinfo.getWifiConnectivity()) );
            mHashMap.put("os_type", String.valueOf( deviceinfo.getOSType() ));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return mHashMap;
    }



    /**
     * Return the language code of the default locale.
     *
     * @return language code, e.g. zh or en
     */

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceDisplayModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * Returns the board name from Build.BOARD, which is what the device_model key carries.
     */
    public static String getDeviceModel() {
        return Build.BOARD;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Joins the supported ABIs, most preferred first, each followed by a comma. For example,
     * arm64-v8a and armeabi-v7a give arm64-v8a,armeabi-v7a, with the trailing comma kept.
     */
    public static String getCPUAbi() {
        String[] strABIListTemp = Build.SUPPORTED_ABIS;
        StringBuilder stringBuilder = new StringBuilder();

        for(String strTemp : strABIListTemp) {
            stringBuilder.append(strTemp).append(',');
        }

        return stringBuilder.toString();
    }

    /**
     * Formats the pixel size from the current display metrics as width x height; for example, 1080
     * and 2400 give 1080x2400. A null context gives null.
     */
    public static String getDisplayInfo(Context context) {

        int width = 0;
        int height = 0;

        if(context != null) {

            width = context.getResources().getDisplayMetrics().widthPixels;
            height = context.getResources().getDisplayMetrics().heightPixels;

            return String.valueOf(width).concat("x").concat(String.valueOf(height));
        }
        else {
            return null;
        }
    }

    public static String getOSName() {
        return "Android";
    }

    public static String getOSVersion() {
        return String.valueOf(Build.VERSION.RELEASE);
    }

    public static String getOSAPIVersion() {
        return String.valueOf( Build.VERSION.SDK_INT );
    }

    /**
     * Looks only at the interface named wlan0, compared ignoring case, and writes its hardware
     * address as upper-case hex pairs joined by colons. Returns null if that interface has no
     * address, and the fixed fallback string if no such interface exists or listing fails.
     */
    public static String getMacAddress() {

        ArrayList<NetworkInterface> networkInterfaceArrayList;
        byte[] hardwareAddressByteArray;


        try {
            networkInterfaceArrayList = Collections.list(NetworkInterface.getNetworkInterfaces());

            for(NetworkInterface networkInterfaceTemp : networkInterfaceArrayList) {

                if(networkInterfaceTemp.getName().equalsIgnoreCase("wlan0")) {

                    hardwareAddressByteArray = networkInterfaceTemp.getHardwareAddress();

                    if(hardwareAddressByteArray == null) {
                        return null;
                    }

                    StringBuilder stringBuilderTemp = new StringBuilder();

                    for(byte hardwareAddress : hardwareAddressByteArray) {
                        // Each byte adds two hex digits and a colon. %X on a Byte prints negatives
                        // as unsigned, so bytes 0x02 and 0xAB give 02:AB: before the last colon is
                        // removed.
                        stringBuilderTemp.append(String.format("%02X:", hardwareAddress));
                    }

                    if ( stringBuilderTemp.length() > 0 ) {
                        stringBuilderTemp.deleteCharAt( stringBuilderTemp.length() - 1 );
                    }

                    return stringBuilderTemp.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "02:00:00:00:00:00";
    }

    /**
     * Maps the telephony network type constant onto the class's own codes from 0 to 17; for
     * example, NETWORK_TYPE_LTE gives 17 and NETWORK_TYPE_GSM gives 1. A SecurityException or any
     * type not listed gives 0. Other exceptions, such as from a null context, reach the caller.
     */
    public static int getNetworkType(Context context) {
        int networkType = 0;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            networkType = telephonyManager.getNetworkType();
        } catch (SecurityException e) {
            return 0;
        }
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return 2;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return 3;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return 8;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return 5;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return 6;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return 7;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 4;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return 10;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return 11;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return 13;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 14;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return 15;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 17;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return 16;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 12;
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 1;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 9;
            default:
                return 0;
        }
    }

    /**
     * Returns the SIM operator's display name as reported by the telephony service; nothing here
     * catches an exception.
     */
    public static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimOperatorName();
    }

    /**
     * A fixed code, the same on every device, stored under os_type.
     */
    public static int getOSType() {
        return 3;
    }

    public static boolean getWifiConnectivity() {
        return true;
    }

    /**
     * Implemented in native-lib; type is one of the type_ codes and identifier is the chosen ID
     * string.
     */
    public native String getV3DeviceIDFromJNI(int type, String identifier);
    public native String getDeviceSignFromJNI(int type, String identifier);
    /**
     * Takes two strings instead of a type code: the chosen identifier and the UTDID.
     */
    public native String getV2DeviceIDFromJNI(String identifier, String utdid);
}
