/*
 * Lazily created singleton that picks a scanner by Android version, ModernBleScanner from Lollipop
 * on and LegacyBleScanner before it. startScan stores the callback, then asks the subclass to scan
 * for the single service UUID, and the subclass reports each device through scanCallback. The
 * scanning flag and scanHandler are set here and kept for subclasses.
 */
package com.ttlock.bl.sdk.scan;

import android.os.Build;

import com.ttlock.bl.sdk.core.ScanHandler;
import com.ttlock.bl.sdk.json.Logger;

import java.util.UUID;

public abstract class BleScanner {
    protected static String serviceUuid = "00001910-0000-1000-8000-00805f9b34fb";
    protected static  UUID[] serviceUuids = new UUID[]{UUID.fromString(serviceUuid)};
    private static boolean debug = true;
    protected ScanCallback scanCallback;
    private static BleScanner instance;
    protected boolean scanning;

    public static BleScanner getInstance() {
        if (instance != null) return instance;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            instance = new ModernBleScanner();
        } else {
            instance = new LegacyBleScanner();
        }
        return instance;
    }

    public void setScanHandler(ScanHandler scanHandler) {
        this.scanHandler = scanHandler;
    }

    protected ScanHandler scanHandler;

    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    public void startScan(ScanCallback scanCallback) {
        Logger.debugIf("scanCallback:" + scanCallback, debug);
        Logger.debugIf(Thread.currentThread().toString(), debug);
        // The callback must be stored before startLeScan, since a subclass may report a device as
        // soon as scanning starts.
        this.scanCallback = scanCallback;
        startLeScan(serviceUuids);
    }

    public abstract void startLeScan(UUID[] uuids);
    public abstract void stopScan();
}
