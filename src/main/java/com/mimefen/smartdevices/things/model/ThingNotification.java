/*
 * Pairs a MAC id with a map from string keys to TriggerSetting; ThingNotificationDaoImpl stores
 * that map as text produced by JsonUtils in a single column.
 */
package com.mimefen.smartdevices.things.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ThingNotification {
    @SerializedName("mac_id")
    private String macId;

    @SerializedName("accessory_map")
    private HashMap<String, TriggerSetting> accessoryMap;

    public ThingNotification(String macId, HashMap<String, TriggerSetting> accessoryMap) {
        this.macId = macId;
        this.accessoryMap = accessoryMap;
    }

    public String getMacId() {
        return macId;
    }

    public HashMap<String, TriggerSetting> getAccessoryMap() {
        return accessoryMap;
    }
}
