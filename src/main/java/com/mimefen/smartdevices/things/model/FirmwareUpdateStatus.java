/*
 * Firmware update progress for one device, used both as a Gson model and as the row type of the
 * firmware_update_status table. JSON keys and column names are the same, so
 * FirmwareUpdateStatusDaoImpl maps each column to the field of the same key. Fields have no
 * setters; a new state means a new object.
 */
package com.mimefen.smartdevices.things.model;

import com.google.gson.annotations.SerializedName;

public class FirmwareUpdateStatus {

    /**
     * The key that FirmwareUpdateStatusDaoImpl searches, observes and deletes by.
     */
    @SerializedName("mac_id")
    private String macId;

    @SerializedName("build_number")
    private int buildNumber;

    @SerializedName("version")
    private String version;

    @SerializedName("status")
    private String  status;

    /**
     * Stored as given; no range is checked here.
     */
    @SerializedName("percentage")
    private int percentage;

    @SerializedName("message")
    private String message;

    @SerializedName("timeStamp")
    private long timeStamp;

    /**
     * Argument order matches the column order FirmwareUpdateStatusDaoImpl reads, from mac_id
     * through timeStamp.
     */
    public FirmwareUpdateStatus(String macId,
                                int buildNumber,
                                String version,
                                String status,
                                int percentage,
                                String message,
                                long timeStamp) {
        this.macId = macId;
        this.buildNumber = buildNumber;
        this.version = version;
        this.status = status;
        this.percentage = percentage;
        this.message = message;
        this.timeStamp = timeStamp;
    }

    public String getMacId() {
        return macId;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    public String getVersion() {
        return version;
    }

    public String getStatus() {
        return status;
    }

    public int getPercentage() {
        return percentage;
    }

    public String getMessage() {
        return message;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
