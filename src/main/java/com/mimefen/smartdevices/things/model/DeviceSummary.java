package com.mimefen.smartdevices.things.model;

/**
 * A thing's online status message as kept in thing_online_status; it is not mapped for Gson.
 */
public class DeviceSummary {
    private int     id;
    private String  macId;
    private String  statusJson;
    private String  topic;
    /**
     * Never set by the constructor or any setter, so getBatteryLevel always returns 0.
     */
    private int     batteryLevel;

    public DeviceSummary(String macId, String statusJson, String topic) {
        this.macId = macId;
        this.statusJson = statusJson;
        this.topic = topic;
    }

    public int getId() {
        return id;
    }

    public String getMacId() {
        return macId;
    }

    public String getStatusJson() {
        return statusJson;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public String getTopic() {
        return topic;
    }
}
