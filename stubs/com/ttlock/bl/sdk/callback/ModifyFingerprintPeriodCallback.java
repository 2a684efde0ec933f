// Stand-in for the TTLock BLE lock SDK (not served here): result of TTLockClient.modifyFingerprintValidityPeriod.
package com.ttlock.bl.sdk.callback;

public interface ModifyFingerprintPeriodCallback extends LockCallback {
    void onModifyPeriodSuccess();
}
