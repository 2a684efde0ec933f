/*
 * Plain holder, with no Gson mapping, that ties a thing's id and name to its ThingAccessory
 * config, AccessoryControl location and ThingStatus. Every field is set once in the constructor;
 * config has no getter.
 */
package com.mimefen.smartdevices.things.model;

public class ThingRecord {

    private String thingId;
    private String thingName;
    private ThingAccessory config;
    private AccessoryControl location;
    private ThingStatus status;

    public ThingRecord(String id,String name, ThingAccessory config, AccessoryControl location, ThingStatus status) {
        this.thingId = id;
        this.thingName = name;
        this.config = config;
        this.location = location;
        this.status = status;
    }

    public String getThingName() {
        return thingName;
    }

    public AccessoryControl getLocation() {
        return location;
    }

    public String getThingId() {
        return thingId;
    }

    public ThingStatus getStatus() {
        return status;
    }
}
