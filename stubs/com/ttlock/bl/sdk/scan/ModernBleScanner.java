// Stand-in for the TTLock BLE lock SDK (not served here): the API 21+ scanner over Android's BluetoothLeScanner.
package com.ttlock.bl.sdk.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.ParcelUuid;

import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ModernBleScanner extends BleScanner {

    private final BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner leScanner;

    private final android.bluetooth.le.ScanCallback leScanCallback = new android.bluetooth.le.ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            BluetoothDevice device = result.getDevice();
            scanCallback.onDeviceFound(new ExtendedBluetoothDevice(device, result.getRssi(),
                    record != null ? record.getBytes() : null));
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    };

    public ModernBleScanner() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void startLeScan(UUID[] uuids) {
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return;
        }
        leScanner = bluetoothAdapter.getBluetoothLeScanner();
        if (leScanner == null) {
            return;
        }
        List<ScanFilter> filters = new ArrayList<>();
        for (UUID uuid : uuids) {
            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
        }
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        leScanner.startScan(filters, settings, leScanCallback);
        scanning = true;
    }

    @Override
    public void stopScan() {
        try {
            if (leScanner != null && bluetoothAdapter.isEnabled()) {
                leScanner.stopScan(leScanCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        scanning = false;
    }
}
