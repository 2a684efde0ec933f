// Stand-in for the TTLock BLE lock SDK (not served here): result of TTLockClient.createCustomPasscode.
package com.ttlock.bl.sdk.callback;

public interface CreateCustomPasscodeCallback extends LockCallback {
    void onCreateCustomPasscodeSuccess(String passcode);
}
