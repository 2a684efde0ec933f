// Stand-in for the TTLock BLE lock SDK (not served here): locks found by TTLockClient.startScanLock.
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;

public interface ScanLockCallback extends LockCallback {
    void onScanLockSuccess(ExtendedBluetoothDevice device);
}
