/*
 * Holds one full Wi-Fi lock and one partial CPU wake lock, each tagged with a fixed prefix plus
 * the caller's suffix. Each is acquired only when not held and released only when held, so
 * repeated acquires do not stack and a single release frees the lock.
 */
package ru.vellanix.apps.ultima.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.support.annotation.NonNull;

final class LockHelper {

    private static final String CPU_LOCK_TAG = "UltimaCpuLock_";
    private static final String WIFI_LOCK_TAG = "UltimaWifiLock_";

    private final WifiManager.WifiLock mWifiLock;
    private final PowerManager.WakeLock mCpuLock;

    @SuppressLint("WifiManagerPotentialLeak")
    LockHelper(@NonNull Context context, @NonNull String lockTagSuffix) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Construction fails with NullPointerException when either system service is unavailable.
        if (wifiManager == null) {
            throw new NullPointerException();
        }
        mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, WIFI_LOCK_TAG + lockTagSuffix);

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            throw new NullPointerException();
        }
        mCpuLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CPU_LOCK_TAG + lockTagSuffix);
    }

    @SuppressLint("WakelockTimeout")
    void acquireCpuWakeLock() {
        if (!mCpuLock.isHeld()) {
            // Acquired with no timeout, so the lock stays held until releaseCpuWakeLock is called.
            mCpuLock.acquire();
        }
    }

    void acquireWifiLock() {
        if (!mWifiLock.isHeld()) {
            mWifiLock.acquire();
        }
    }

    void releaseCpuWakeLock() {
        if (mCpuLock.isHeld()) {
            mCpuLock.release();
        }
    }

    void releaseWifiLock() {
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }
}
