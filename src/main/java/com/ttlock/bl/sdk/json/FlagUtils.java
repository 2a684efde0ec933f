/*
 * Reports whether value shares any bit with flag; hasFlag(6, 2) is true and hasFlag(6, 9) is
 * false.
 */
package com.ttlock.bl.sdk.json;

public class FlagUtils {

    public static boolean hasFlag(int value, int flag) {
        return (value & flag) != 0;
    }
}
