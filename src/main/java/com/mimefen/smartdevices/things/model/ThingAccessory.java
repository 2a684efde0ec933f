/*
 * Holds one accessory of a thing as Gson reads it: its MAC id and identifier, its name and type,
 * status and control lists, linking MAC ids and flags, and a ThingState notification. Two pairs of
 * accessors are aliases over one field each, with the image name over accessoryType and the
 * display name over thingName. A write through one name is therefore seen through the other.
 * isDefault likewise only reads canChangeType.
 */
package com.mimefen.smartdevices.things.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ThingAccessory {

    @SerializedName("accessory_mac_id")
    private String accessoryMacId;

    @SerializedName("identifier")
    private String identifier;

    @SerializedName("thing_name")
    private String thingName;

    /**
     * Both lists come from JSON and are returned as the same objects, and each AccessoryControl in
     * controlsList carries its own list of states.
     */
    @SerializedName("status_list")
    private ArrayList<ThingStatus> statusList;

    @SerializedName("controls_list")
    private ArrayList<AccessoryControl> controlsList;

    @SerializedName("accessory_type")
    private String accessoryType;

    @SerializedName("is_linking_available")
    private boolean linkingAvailable;

    /**
     * Two MAC ids, one under linking_mac_id and one under remove_linking_mac_id. Both are plain
     * strings kept as read and are null when their key is absent.
     */
    @SerializedName("linking_mac_id")
    private String linkingMacId;

    @SerializedName("remove_linking_mac_id")
    private String removeLinkingMacId;

    @SerializedName("is_linkable_thing")
    private boolean linkable;

    @SerializedName("can_change_type")
    private boolean canChangeType;

    @SerializedName("notification")
    private ThingState notification;

    /**
     * Stores every argument as given, sharing both lists with the caller.
     */
    public ThingAccessory(String accessoryMacId, String identifier, String thingName,
                          ArrayList<ThingStatus> statusList, ArrayList<AccessoryControl> controlsList,
                          String accessoryType, boolean linkingAvailable, String linkingMacId,
                          String removeLinkingMacId, boolean linkable, boolean canChangeType,
                          ThingState notification) {
        this.accessoryMacId = accessoryMacId;
        this.identifier = identifier;
        this.thingName = thingName;
        this.statusList = statusList;
        this.controlsList = controlsList;
        this.accessoryType = accessoryType;
        this.linkingAvailable = linkingAvailable;
        this.linkingMacId = linkingMacId;
        this.removeLinkingMacId = removeLinkingMacId;
        this.linkable = linkable;
        this.canChangeType = canChangeType;
        this.notification = notification;
    }

    public String getThingName() {
        return thingName;
    }

    public void setThingName(String thingName) {
        this.thingName = thingName;
    }

    public ArrayList<ThingStatus> getStatusList() {
        return statusList;
    }

    public ArrayList<AccessoryControl> getControlsList() {
        return controlsList;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getAccessoryMacId() {
        return accessoryMacId;
    }

    public String getAccessoryType() {
        return accessoryType;
    }

    public void setAccessoryType(String accessoryType) {
        this.accessoryType = accessoryType;
    }

    public String getLinkingMacId() {
        return linkingMacId;
    }

    public String getRemoveLinkingMacId() {
        return removeLinkingMacId;
    }

    public boolean canChangeType() {
        return canChangeType;
    }

    public ThingState getNotification() {
        return notification;
    }

    /**
     * True for an accessory whose type the user picks from the default device types (its type can
     * change); its image name and display name are then derived from its statuses at registration.
     */
    public boolean isDefault() {
        return canChangeType;
    }

    /** The image name is the accessory type: the image URLs and the type spinner use it. */
    public String getImageName() {
        return accessoryType;
    }

    /**
     * Writes accessoryType, so setImageName("x") followed by getAccessoryType() returns "x".
     */
    public void setImageName(String imageName) {
        this.accessoryType = imageName;
    }

    /** The display name is the accessory's name as the user sees and edits it. */
    public String getDisplayName() {
        return thingName;
    }

    /**
     * Writes thingName, so setDisplayName("Lamp") makes getThingName() return "Lamp".
     */
    public void setDisplayName(String displayName) {
        this.thingName = displayName;
    }
}
