/*
 * Maps two schedule cycles to fixed integer codes, Weekly to 1 and Monthly to 2, which getValue
 * returns.
 */
package com.ttlock.bl.sdk.entity;

public enum CycleType {
    Weekly(1),
    Monthly(2);
    private int value;

    CycleType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
