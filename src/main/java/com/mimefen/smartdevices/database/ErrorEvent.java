/*
 * Wraps one string, set by the constructor and read back through getValue.
 */
package com.mimefen.smartdevices.database;

public class ErrorEvent {

    String value;

    public ErrorEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
