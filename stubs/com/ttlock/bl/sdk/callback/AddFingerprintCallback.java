// Stand-in for the TTLock BLE lock SDK (not served here): progress and result of TTLockClient.addFingerprint.
package com.ttlock.bl.sdk.callback;

public interface AddFingerprintCallback extends LockCallback {
    void onEnterAddMode(int totalCount);

    void onCollectFingerprint(int currentCount);

    void onAddFingerprintFinished(long fingerprintNumber);
}
