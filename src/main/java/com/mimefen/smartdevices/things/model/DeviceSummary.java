package com.mimefen.smartdevices.things.model;

/**
 * Plain holder for device identity shown in summaries; it is not mapped for Gson.
 */
public class DeviceSummary {
    private String  name;
    private String  model;
    private String  serialNumber;
    /**
     * Never set by the constructor or any setter, so getBatteryLevel always returns 0.
     */
    private int     batteryLevel;

    public DeviceSummary(String name, String model, String serialNumber) {
        this.name = name;
        this.model = model;
        this.serialNumber = serialNumber;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
