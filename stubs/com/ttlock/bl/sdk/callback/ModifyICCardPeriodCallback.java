// Stand-in for the TTLock BLE lock SDK (not served here): result of TTLockClient.modifyICCardValidityPeriod.
package com.ttlock.bl.sdk.callback;

public interface ModifyICCardPeriodCallback extends LockCallback {
    void onModifyPeriodSuccess();
}
