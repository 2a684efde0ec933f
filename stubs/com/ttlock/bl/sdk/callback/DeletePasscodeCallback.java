// Stand-in for the TTLock BLE lock SDK (not served here): result of TTLockClient.deletePasscode.
package com.ttlock.bl.sdk.callback;

public interface DeletePasscodeCallback extends LockCallback {
    void onDeletePasscodeSuccess();
}
