// Stand-in for the TTLock BLE lock SDK (not served here): result of TTLockClient.deleteICCard.
package com.ttlock.bl.sdk.callback;

public interface DeleteICCardCallback extends LockCallback {
    void onDeleteICCardSuccess();
}
