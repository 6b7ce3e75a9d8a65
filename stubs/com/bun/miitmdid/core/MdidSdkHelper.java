package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Stand-in for the OAID SDK over the device's identifier service, which a phone maker's system
 * provides. This host has none unless setIdentifiers says what the device holds; then the
 * listener hears the ids before InitSdk returns.
 */
public class MdidSdkHelper {
    public static final int INIT_OK = 0;
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1;

    private static String[] identifiers;

    public static synchronized void setIdentifiers(String oaid, String vaid, String aaid) {
        identifiers = oaid == null && vaid == null && aaid == null ? null : new String[]{oaid, vaid, aaid};
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final String[] ids;
        synchronized (MdidSdkHelper.class) {
            ids = identifiers;
        }
        if (ids == null) {
            listener.onSupport(false, null);
            return INIT_ERROR_DEVICE_NOSUPPORT;
        }
        listener.onSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return ids[0];
            }

            @Override
            public String getVAID() {
                return ids[1];
            }

            @Override
            public String getAAID() {
                return ids[2];
            }
        });
        return INIT_OK;
    }
}
