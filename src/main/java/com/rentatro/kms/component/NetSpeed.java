/*
 * Main-thread poller over TrafficStats. Starting records the device's total received bytes. A
 * runnable then reposts itself every second, reports the difference since the last read as text
 * through the callback, and stores the new total. Only one task exists at a time, because starting
 * first stops any previous one.
 */
package com.rentatro.kms.component;

import android.app.Activity;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/**
 * Once a second, reports the bytes received since the last report as a download rate, under
 * NET_SPEED, until stopped.
 */
public class NetSpeed {
    public static final int NET_SPEED = 101010;

    private static NetSpeed mInstance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable mTask;
    private long mLastBytes;

    public static NetSpeed getInstance() {
        if (mInstance == null) {
            mInstance = new NetSpeed();
        }
        return mInstance;
    }

    public void startWatchNetSpeed(Activity activity, ComponentCallback callback) {
        stopWatchNetSpeed();
        mLastBytes = receivedBytes();
        mTask = new Runnable() {
            @Override
            public void run() {
                long bytes = receivedBytes();
                // Clamped at 0 in case the counter goes down between reads. For example, readings
                // of 1,000,000 and then 1,002,048 bytes give 2048, reported as "2.0KB/s".
                long rate = Math.max(0, bytes - mLastBytes);
                mLastBytes = bytes;
                if (callback != null) {
                    callback.onNetSpeedCallback(NET_SPEED, formatSpeed(rate));
                }
                // The task reposts itself, so it keeps running until stopWatchNetSpeed removes it.
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(mTask, 1000);
    }

    public void stopWatchNetSpeed() {
        if (mTask != null) {
            handler.removeCallbacks(mTask);
            mTask = null;
        }
    }

    private static long receivedBytes() {
        long bytes = TrafficStats.getTotalRxBytes();
        // On a device with no counter, every read is 0, so every report is "0B/s".
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes;
    }

    /**
     * 512 gives "512B/s", 2048 gives "2.0KB/s", 3145728 gives "3.0MB/s".
     */
    static String formatSpeed(long bytesPerSecond) {
        if (bytesPerSecond < 1024) return bytesPerSecond + "B/s";
        // Just below 1 MB, 1048575 gives 1023.999 KB, which %.1f rounds to "1024.0KB/s".
        if (bytesPerSecond < 1024 * 1024) return String.format(Locale.US, "%.1fKB/s", bytesPerSecond / 1024.0);
        return String.format(Locale.US, "%.1fMB/s", bytesPerSecond / (1024.0 * 1024.0));
    }
}
