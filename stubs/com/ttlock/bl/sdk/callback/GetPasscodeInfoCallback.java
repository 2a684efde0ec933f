// Stand-in for the TTLock BLE lock SDK (not served here): result of TTLockClient.getPasscodeInfo.
package com.ttlock.bl.sdk.callback;

public interface GetPasscodeInfoCallback extends LockCallback {
    void onGetPasscodeInfoSuccess(String passcodeInfo, long lockTimestamp);
}
