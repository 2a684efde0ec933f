// Stand-in for the TTLock BLE lock SDK (not served here): result of TTLockClient.deleteFingerprint.
package com.ttlock.bl.sdk.callback;

public interface DeleteFingerprintCallback extends LockCallback {
    void onDeleteFingerprintSuccess();
}
