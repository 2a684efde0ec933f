/*
 * Wraps one phone number string, set by the constructor and returned by getNumber.
 */
package com.mimefen.smartdevices.ui.events;

public class PhoneNumber {

    String number;

    public String getNumber() {
        return number;
    }

    public PhoneNumber(String number) {
        this.number = number;
    }
}
