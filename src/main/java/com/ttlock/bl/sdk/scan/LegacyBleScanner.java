/*
 * Pre-Lollipop scanner built on BluetoothAdapter's startLeScan and stopLeScan, with itself as the
 * LeScanCallback. Each result is wrapped with its RSSI and raw scan record and handed to the
 * callback stored by BleScanner.startScan.
 */
package com.ttlock.bl.sdk.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;
import com.ttlock.bl.sdk.json.Logger;

import java.util.UUID;

public class LegacyBleScanner extends BleScanner implements BluetoothAdapter.LeScanCallback {

    private static boolean debug = true;
    private final BluetoothAdapter bluetoothAdapter;

    public LegacyBleScanner() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Depends on startScan having set scanCallback before this scan began.
        scanCallback.onDeviceFound(new ExtendedBluetoothDevice(device, rssi, scanRecord));
    }

    @Override
    public void startLeScan(UUID[] uuids) {
        Logger.debugIf(toString(), debug);
        bluetoothAdapter.startLeScan(uuids, this);
    }

    @Override
    public void stopScan() {
        try {
            // A stop is tried only while the adapter is on, and any exception is caught and
            // printed, so stopScan never throws.
            if (bluetoothAdapter.isEnabled()) {
                Logger.debugIf(toString(), debug);
                bluetoothAdapter.stopLeScan(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
