// Stand-in for the TTLock BLE lock SDK (not served here): progress and result of TTLockClient.addICCard.
package com.ttlock.bl.sdk.callback;

public interface AddICCardCallback extends LockCallback {
    void onEnterAddMode();

    void onAddICCardSuccess(long cardNumber);
}
