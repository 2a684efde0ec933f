// Stand-in for the TTLock BLE lock SDK (not served here): the failure side every lock callback shares.
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.LockError;

public interface LockCallback {
    void onFail(LockError error);
}
