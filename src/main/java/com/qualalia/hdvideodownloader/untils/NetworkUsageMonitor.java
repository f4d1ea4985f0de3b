/*
 * Polls the app's received-byte counter once a second on the main thread and writes the change
 * since the previous poll into the TextView as a download speed. startMonitoring records a
 * baseline and schedules the first tick; each tick reposts itself, so updates continue until
 * stopMonitoring removes the pending callback.
 */
package com.qualalia.hdvideodownloader.untils;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the app's download speed in a TextView, refreshed once a second while monitoring runs.
 */
public class NetworkUsageMonitor {
    private static final long INTERVAL_MS = 1000;

    private final TextView textView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int uid = Process.myUid();
    private long lastRxBytes;

    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            long rxBytes = readRxBytes();
            // The difference over one interval is shown as bytes per second; for example, counters
            // of 1,000,000 then 1,500,000 give 500,000, shown as "488.3 KB/s".
            long diff = rxBytes - lastRxBytes;
            lastRxBytes = rxBytes;
            // A counter reset (or unsupported stats) would give a negative value; show 0 instead.
            if (diff < 0) {
                diff = 0;
            }
            textView.setText("↓ " + formatSpeed(diff));
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public NetworkUsageMonitor(Context context, TextView textView) {
        this.textView = textView;
    }

    public void startMonitoring() {
        // Removing first keeps a second start from running two update loops.
        handler.removeCallbacks(updateRunnable);
        // Taking a fresh baseline means the first tick counts only bytes received after start, not
        // the process's whole history.
        lastRxBytes = readRxBytes();
        handler.postDelayed(updateRunnable, INTERVAL_MS);
    }

    public void stopMonitoring() {
        handler.removeCallbacks(updateRunnable);
    }

    private long readRxBytes() {
        // Prefers this app's own uid counter, falls back to the device-wide total, and uses 0 when
        // neither is supported.
        long bytes = TrafficStats.getUidRxBytes(uid);
        if (bytes == TrafficStats.UNSUPPORTED) {
            bytes = TrafficStats.getTotalRxBytes();
        }
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes;
    }

    private static String formatSpeed(long bytesPerSecond) {
        // Units step at 1024: 500 gives "500.0 B/s", 2048 gives "2.0 KB/s" and 3,145,728 gives
        // "3.0 MB/s".
        if (bytesPerSecond < 1024) {
            return String.format(Locale.US, "%.1f B/s", (double) bytesPerSecond);
        } else if (bytesPerSecond < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB/s", bytesPerSecond / 1024.0);
        } else {
            return String.format(Locale.US, "%.1f MB/s", bytesPerSecond / (1024.0 * 1024.0));
        }
    }
}
