/*
 * Plain record of a named start and end time, with no range checks.
 */
package com.ttlock.bl.sdk.entity;

public class TimePeriod {
    public String name;
    public long startTime;
    public long endTime;
}
