// Stand-in for the TTLock BLE lock SDK (not served here): a scanned lock with what its advertisement says.
package com.ttlock.bl.sdk.api;

import android.bluetooth.BluetoothDevice;

/**
 * Reads the advertisement's AD structures (length, type, data). The local name (type 0x09) gives
 * the name; in the manufacturer data (type 0xFF) the byte after the 2-byte company id holds the
 * lock's state flags, where SETTING_MODE_FLAG means the lock is not yet added and can be set up.
 */
public class ExtendedBluetoothDevice {

    static final int SETTING_MODE_FLAG = 0x04;

    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;
    private String name;
    private boolean settingMode;

    public ExtendedBluetoothDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        parseScanRecord();
    }

    private void parseScanRecord() {
        if (scanRecord == null) {
            return;
        }
        int i = 0;
        while (i < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            int start = i + 2;
            int dataLength = length - 1;
            if (type == 0x09) {
                name = new String(scanRecord, start, dataLength);
            } else if (type == 0xFF && dataLength >= 3) {
                settingMode = (scanRecord[start + 2] & SETTING_MODE_FLAG) != 0;
            }
            i += length + 1;
        }
    }

    public String getAddress() {
        return device.getAddress();
    }

    public String getName() {
        return name != null ? name : device.getName();
    }

    public boolean isSettingMode() {
        return settingMode;
    }

    @Override
    public String toString() {
        return "ExtendedBluetoothDevice{name='" + getName() + "', address='" + getAddress()
                + "', rssi=" + rssi + ", settingMode=" + settingMode + '}';
    }
}
