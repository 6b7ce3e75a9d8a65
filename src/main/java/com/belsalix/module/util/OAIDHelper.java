/*
 * Stores which ids are wanted and starts the identifier SDK with itself as the listener. In
 * onSupport it reports each wanted, non-empty id to the updater one by one, then once more as a
 * combined text. The wanted flags are fields, so a second getDeviceIds call before the first
 * answer arrives changes what that answer reports.
 */
package com.belsalix.module.util;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Asks the device's identifier service (the OAID SDK) for the ids the caller wants and hands each
 * non-empty one to the AppIdsUpdater. A device without the service hands on nothing.
 */
public class OAIDHelper implements IIdentifierListener {
    private final AppIdsUpdater mUpdater;
    private boolean mGetOAID;
    private boolean mGetVAID;
    private boolean mGetAAID;

    public OAIDHelper(AppIdsUpdater updater) {
        mUpdater = updater;
    }

    public void getDeviceIds(Context context, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID) {
        mGetOAID = isGetOAID;
        mGetVAID = isGetVAID;
        mGetAAID = isGetAAID;
        // A non-OK init code is only logged; it is never returned to the caller.
        int code = MdidSdkHelper.InitSdk(context, false, this);
        if (code != MdidSdkHelper.INIT_OK) {
            Log.d("OAIDHelper", "identifier service unavailable: " + code);
        }
    }

    @Override
    public void onSupport(boolean isSupport, IdSupplier supplier) {
        if (!isSupport || supplier == null || mUpdater == null) return;
        StringBuilder ids = new StringBuilder();
        if (mGetOAID && notEmpty(supplier.getOAID())) {
            mUpdater.onOAIDValid(supplier.getOAID());
            ids.append("OAID:").append(supplier.getOAID()).append('\n');
        }
        if (mGetVAID && notEmpty(supplier.getVAID())) {
            mUpdater.onVAIDValid(supplier.getVAID());
            ids.append("VAID:").append(supplier.getVAID()).append('\n');
        }
        if (mGetAAID && notEmpty(supplier.getAAID())) {
            mUpdater.onAAIDValid(supplier.getAAID());
            ids.append("AAID:").append(supplier.getAAID()).append('\n');
        }
        // Runs whenever the service supports ids, even if none matched. Each found id adds a line
        // such as OAID:value followed by a newline, so the text is empty when nothing matched.
        mUpdater.onIdsValid(ids.toString());
    }

    private static boolean notEmpty(String id) {
        return id != null && !id.isEmpty();
    }

    public interface AppIdsUpdater {
        void onOAIDValid(String oaid);

        void onAAIDValid(String aaid);

        void onVAIDValid(String vaid);

        void onIdsValid(String ids);
    }
}
