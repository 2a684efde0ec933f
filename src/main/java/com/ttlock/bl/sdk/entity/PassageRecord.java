/*
 * Plain record with public fields: name, type, count, start time, end time and status.
 */
package com.ttlock.bl.sdk.entity;

public class PassageRecord {

    public String name;
    public String type;
    public int count;
    public long startTime;
    public long endTime;

    public int status;
}
