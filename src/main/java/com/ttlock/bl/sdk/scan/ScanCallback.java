/*
 * Receives each device a BleScanner scan finds, wrapped with its signal data.
 */
package com.ttlock.bl.sdk.scan;

import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;

public interface ScanCallback {
    void onDeviceFound(ExtendedBluetoothDevice extendedBluetoothDevice);
}
