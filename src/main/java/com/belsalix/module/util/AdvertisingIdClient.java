/*
 * Binds to the Play services advertising-id service and waits on a future that the connection
 * callback completes with the binder. It then makes one raw binder transaction to read the id as a
 * string. Once binding has succeeded, the finally block always unbinds, whether the read returns
 * or throws.
 */
package com.belsalix.module.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id from Google Play services' advertising-id service.
 */
public class AdvertisingIdClient {
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /**
     * Blocks until the service answers, so it must not run on the main thread. Throws when the
     * service is absent or does not answer within ten seconds.
     */
    public static String getGoogleAdId(Context context) throws Exception {
        // This check comes first because onServiceConnected is delivered on the main thread.
        // Waiting there would block the very callback that completes the future, so the wait could
        // only time out.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("getGoogleAdId must not run on the main thread");
        }
        CompletableFuture<IBinder> binder = new CompletableFuture<>();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder.complete(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        // bindService returns false when no service matches the action in that package. Nothing is
        // bound then, so it throws before the try and never reaches unbindService.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("advertising-id service not found");
        }
        try {
            // A timeout throws TimeoutException out of the method; the finally below still
            // unbinds.
            IBinder service = binder.get(10, TimeUnit.SECONDS);
            if (service == null) {
                throw new IOException("advertising-id service not found");
            }
            return readId(service);
        } finally {
            context.unbindService(connection);
        }
    }

    private static String readId(IBinder service) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_INTERFACE);
            // Sends only the interface token as the first call. readException rethrows any
            // exception the service wrote back before the id string is read.
            service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
