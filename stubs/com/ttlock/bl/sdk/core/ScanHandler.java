// Stand-in for the TTLock BLE lock SDK (not served here): the scan handler BleScanner holds.
package com.ttlock.bl.sdk.core;

public class ScanHandler {
}
