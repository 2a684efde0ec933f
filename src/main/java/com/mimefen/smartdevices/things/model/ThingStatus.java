package com.mimefen.smartdevices.things.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A single status of an accessory, built by the MQTT parsers and kept by Gson inside the thing's
 * accessories JSON. The identifier is the status key (e.g. "power", matched against the
 * "powerStatus" topic); the values are one-entry maps from value key to current value.
 */
public class ThingStatus {

    @SerializedName("identifier")
    private String identifier;

    @SerializedName("display_name")
    private String displayName;

    /**
     * Each entry is a one-entry map from value key to value. The list is null when the JSON lacks
     * the key.
     */
    @SerializedName("status_values")
    private ArrayList<HashMap<String, String>> statusValues;

    /**
     * "accessoryIdentifier/topicName", e.g. "relay1/powerStatus".
     */
    @SerializedName("topics")
    private String topics;

    @SerializedName("accessory_identifier")
    private String accessoryIdentifier;

    @SerializedName("mac_id")
    private String macId;

    /**
     * True when the status has an image per value, so the value goes into the image URL and its
     * text is not shown.
     */
    @SerializedName("has_status_image")
    private boolean hasStatusImage;

    @SerializedName("icon_type")
    private String iconType;

    @SerializedName("link_icon_type")
    private String linkIconType;

    @SerializedName("link_display_name")
    private String linkDisplayName;

    /**
     * Place type of the thing, set by the lists that group statuses by place.
     */
    @SerializedName("place_type")
    private String placeType;

    public ThingStatus(String identifier, String displayName, ArrayList<HashMap<String, String>> statusValues,
                       String topics, String accessoryIdentifier, String macId, boolean hasStatusImage,
                       String iconType, String linkIconType, String linkDisplayName) {
        this.identifier = identifier;
        this.displayName = displayName;
        this.statusValues = statusValues;
        this.topics = topics;
        this.accessoryIdentifier = accessoryIdentifier;
        this.macId = macId;
        this.hasStatusImage = hasStatusImage;
        this.iconType = iconType;
        this.linkIconType = linkIconType;
        this.linkDisplayName = linkDisplayName;
    }

    // The status key, under the names the callers use for it.

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return identifier;
    }

    public String getStatusId() {
        return identifier;
    }

    public String getStatusKey() {
        return identifier;
    }

    public String getControlIdentifier() {
        return identifier;
    }

    public String getControlKey() {
        return identifier;
    }

    public String getItemKey() {
        return identifier;
    }

    /**
     * getType, getStatusType and getCategory also return the status key, not a separate type.
     */
    public String getType() {
        return identifier;
    }

    public String getStatusType() {
        return identifier;
    }

    public String getCategory() {
        return identifier;
    }

    // The display name.

    public String getDisplayName() {
        return displayName;
    }

    public String getLabel() {
        return displayName;
    }

    public String getStatusName() {
        return displayName;
    }

    /**
     * Returns the display name.
     */
    public String getSubtype() {
        return displayName;
    }

    // The accessory the status belongs to.

    public String getAccessoryIdentifier() {
        return accessoryIdentifier;
    }

    public String getAccessoryId() {
        return accessoryIdentifier;
    }

    public String getAccessoryKey() {
        return accessoryIdentifier;
    }

    /**
     * getThingId, getThingKey and getItemType return the accessory identifier, not the mac id.
     */
    public String getThingId() {
        return accessoryIdentifier;
    }

    public String getThingKey() {
        return accessoryIdentifier;
    }

    public String getItemType() {
        return accessoryIdentifier;
    }

    public String getMacId() {
        return macId;
    }

    public String getAccessoryMacId() {
        return macId;
    }

    /**
     * Returns the list itself, so edits through it change this status.
     */
    public ArrayList<HashMap<String, String>> getStatusValues() {
        return statusValues;
    }

    public void setStatusValues(ArrayList<HashMap<String, String>> statusValues) {
        this.statusValues = statusValues;
    }

    public ArrayList<HashMap<String, String>> getValues() {
        return statusValues;
    }

    /**
     * Another name for setStatusValues, which writes the same field.
     */
    public void setValues(ArrayList<HashMap<String, String>> statusValues) {
        this.statusValues = statusValues;
    }

    public boolean isValueAppended() {
        return hasStatusImage;
    }

    public boolean isValueHidden() {
        return hasStatusImage;
    }

    public void setPlaceType(String placeType) {
        this.placeType = placeType;
    }

    /**
     * Another name for setPlaceType.
     */
    public void setLocation(String placeType) {
        this.placeType = placeType;
    }

    @Override
    public String toString() {
        // For logs: mac id, accessory and status key, then the values. Null parts print as "null".
        return "ThingStatus{" + macId + "/" + accessoryIdentifier + "/" + identifier + " " + statusValues + "}";
    }
}
