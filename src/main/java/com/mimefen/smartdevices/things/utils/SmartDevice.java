package com.mimefen.smartdevices.things.utils;

/**
 * A device found on the LAN (UDP announcement, UPnP scan or BLE lock scan), in the shape of the
 * upnp_device_data table, which keys devices by IP address: that address is the device's id in the
 * discovery list, so its UDP and SSDP replies make one row.
 */
public class SmartDevice {

    private long createdAt;
    private String ipAddress;
    private String friendlyName;
    private String serialNumber;
    private String modelName;
    private String modelNumber;
    private String manufacturer;
    private String manufacturerUrl;
    private String thingId;
    private String version;
    private int buildNumber;
    private String modelPrefix;
    private boolean updating;
    private long lastSeen;

    public SmartDevice(long createdAt, String ipAddress, String friendlyName, String serialNumber, String modelName,
                       String modelNumber, String manufacturer, String manufacturerUrl, String thingId, String version,
                       int buildNumber, String modelPrefix, boolean updating, long lastSeen) {
        this.createdAt = createdAt;
        this.ipAddress = ipAddress;
        this.friendlyName = friendlyName;
        this.serialNumber = serialNumber;
        this.modelName = modelName;
        this.modelNumber = modelNumber;
        this.manufacturer = manufacturer;
        this.manufacturerUrl = manufacturerUrl;
        this.thingId = thingId;
        this.version = version;
        this.buildNumber = buildNumber;
        this.modelPrefix = modelPrefix;
        this.updating = updating;
        this.lastSeen = lastSeen;
    }

    public String getId() {
        return ipAddress;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getManufacturerUrl() {
        return manufacturerUrl;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getThingId() {
        return thingId;
    }

    public String getMacId() {
        return thingId;
    }

    public String getVersion() {
        return version;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    public String getModelPrefix() {
        return modelPrefix;
    }

    public boolean isUpdating() {
        return updating;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public long getLastSeen() {
        return lastSeen;
    }
}
