// Stand-in for the TTLock BLE lock SDK (not served here): result of TTLockClient.modifyPasscode.
package com.ttlock.bl.sdk.callback;

public interface ModifyPasscodeCallback extends LockCallback {
    void onModifyPasscodeSuccess();
}
