/*
 * Plain record of a named start and end time, with no range checks.
 */
package com.ttlock.bl.sdk.entity;

public class ValidityPeriod {
    public String name;
    public long startTime;
    public long endTime;
}
