package com.mimefen.smartdevices.things.event;

import java.util.HashMap;

/**
 * Event posted on EventBus for a device's connectivity or status message. The identifier is the
 * status key (the mac id for connectivity), the data holds mac_id, status_key, status_value or
 * isOnline and timeStamp, and the type is one of the thingOnlineEventBusType* strings.
 */
public class ThingEvent {
    private String identifier;
    private HashMap<String, String> data;
    private String accessoryIdentifier;
    private String type;

    /**
     * The map is kept by reference, and getData returns that same map.
     */
    public ThingEvent(String identifier, HashMap<String, String> data, String accessoryIdentifier, String type) {
        this.identifier = identifier;
        this.data = data;
        this.accessoryIdentifier = accessoryIdentifier;
        this.type = type;
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * getStatusKey and getStatusId are other names for the identifier.
     */
    public String getStatusKey() {
        return identifier;
    }

    public String getStatusId() {
        return identifier;
    }

    public HashMap<String, String> getData() {
        return data;
    }

    public String getAccessoryIdentifier() {
        return accessoryIdentifier;
    }

    /**
     * Another name for getAccessoryIdentifier.
     */
    public String getAccessoryId() {
        return accessoryIdentifier;
    }

    public String getType() {
        return type;
    }

    public String getEventType() {
        return type;
    }
}
