/*
 * Static helpers built on one stored application context. initUtility must run before the rest,
 * because getDeviceId and both file methods read that context; it also initializes deviceinfo.
 * writeAssetFile and readAssetFile work as a pair on paths below the app's private files
 * directory, and AppContentFetcher reads its local copies through readAssetFile.
 */
package com.rentatro.kms.component;

import android.content.Context;

import com.belsalix.module.util.deviceinfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Device identity, the app's spm, and text files kept under the app's files directory.
 */
public class DataUtility {
    private static Context mContext;
    private static String mAppSpm = "";

    public static void initUtility(Context context) {
        // The application context is kept instead of the one passed in, so this static field holds
        // no Activity.
        mContext = context.getApplicationContext();
        deviceinfo.getInstance().initDeviceInfo(mContext);
    }

    public static void setAppSpm(String spm) {
        mAppSpm = spm;
    }

    public static String getAppSpm() {
        return mAppSpm;
    }

    /**
     * The v3 device id: a digest of the first identifier found among OAID, GAID, utdid and IMEI.
     */
    public static String getDeviceId() {
        return deviceinfo.getInstance().getDeviceIDv3(mContext);
    }

    /**
     * Writes files/<dir>/<fileName>, replacing what was there.
     */
    public static void writeAssetFile(String dir, String fileName, String content) {
        try {
            File folder = new File(mContext.getFilesDir(), dir);
            // The result of mkdirs is not checked. A folder that could not be made surfaces as an
            // exception from the write, which is only logged, so callers cannot tell that the
            // write failed.
            folder.mkdirs();
            Files.write(new File(folder, fileName).toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.logE(e);
        }
    }

    /**
     * Reads files/<path>; null when it is absent or unreadable.
     */
    public static String readAssetFile(String path) {
        File file = new File(mContext.getFilesDir(), path);
        if (!file.exists()) return null;
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.logE(e);
            return null;
        }
    }
}
