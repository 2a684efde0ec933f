// Stand-in for the TTLock BLE lock SDK (not served here): result of TTLockClient.getAllValidPasscodes.
package com.ttlock.bl.sdk.callback;

public interface GetAllValidPasscodeCallback extends LockCallback {
    void onGetAllValidPasscodeSuccess(String passcodeListJson);
}
