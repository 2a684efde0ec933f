/*
 * Mutable static strings used as logging labels.
 */
package com.ttlock.bl.sdk.log;

public class Constants {
    public static String brand = "ACMELOCK";
    public static String defaultTag = "IGKX" + "PIG";
    /**
     * Copies brand's value at class load, so later changes to brand leave this unchanged.
     */
    public static String defaultBrand = brand;
    public static String callbackName = "ttlock_callback";
}
