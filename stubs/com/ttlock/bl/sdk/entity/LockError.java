// Stand-in for the TTLock BLE lock SDK (not served here): the errors a lock call reports to onFail.
package com.ttlock.bl.sdk.entity;

/**
 * Only these nine errors exist here, far fewer than in the TTLock SDK's own LockError.
 */
public enum LockError {
    BLUETOOTH_OFF("Bluetooth is off", "Turn Bluetooth on and try again"),
    SERVICE_NOT_PREPARED("Bluetooth service not prepared", "prepareBTService was not called before this operation"),
    LOCK_IS_BUSY("Lock is busy", "The lock is still handling another operation"),
    LOCK_DATA_INVALID("Invalid lock data", "The lock data is empty or does not belong to this lock"),
    LOCK_NOT_FOUND("Lock not found", "No lock answers at this address"),
    INVALID_PARAM("Invalid parameter", "The start time must be before the end time"),
    PASSCODE_INVALID("Invalid passcode", "A passcode has 4 to 9 digits"),
    PASSCODE_EXIST("Passcode already exists", "The lock already holds this passcode"),
    RECORD_NOT_EXIST("Record does not exist", "The lock holds no such fingerprint, card or passcode");

    private final String errorMsg;
    private final String description;

    LockError(String errorMsg, String description) {
        this.errorMsg = errorMsg;
        this.description = description;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return name() + ": " + errorMsg;
    }
}
