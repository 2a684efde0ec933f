// Stand-in for the TTLock BLE lock SDK (not served here): result of TTLockClient.controlLock.
package com.ttlock.bl.sdk.callback;

public interface ControlLockCallback extends LockCallback {
    void onControlLockSuccess(int battery, int lockTime, int uniqueId);
}
