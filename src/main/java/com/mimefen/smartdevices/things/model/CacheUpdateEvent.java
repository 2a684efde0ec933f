package com.mimefen.smartdevices.things.model;

/**
 * Event posted on EventBus when ThingCache stores a device's IP address under its thing id.
 */
public class CacheUpdateEvent {
    private String macId;
    private String ipAddress;

    /**
     * getMacId is the only accessor. The IP address is stored on the event without a getter.
     */
    public CacheUpdateEvent(String macId, String ipAddress) {
        this.macId = macId;
        this.ipAddress = ipAddress;
    }

    public String getMacId() {
        return macId;
    }
}
