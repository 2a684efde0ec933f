// Stand-in for the TTLock BLE lock SDK (not served here): the key version LockRecord carries.
package com.ttlock.bl.sdk.entity;

public class KeyVersion {
}
