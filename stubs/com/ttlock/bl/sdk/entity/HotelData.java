// Stand-in for the TTLock BLE lock SDK (not served here): the hotel-lock settings LockInfo carries.
package com.ttlock.bl.sdk.entity;

public class HotelData {
}
