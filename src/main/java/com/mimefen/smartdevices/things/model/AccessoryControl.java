/*
 * Holds one control of an accessory as Gson reads it from JSON, with each field bound to the
 * snake_case key in its @SerializedName. A control carries its identity (mac_id, identifier,
 * accessory_identifier), a single topics string and a list of StatesPayload entries. It also
 * carries display hints such as a name, icon types and two flags. The constructor sets every
 * field, and no method changes one afterwards.
 */
package com.mimefen.smartdevices.things.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AccessoryControl {

    @SerializedName("mac_id")
    private String macId;

    @SerializedName("identifier")
    private String identifier;

    @SerializedName("type")
    private String type;

    @SerializedName("topics")
    private String topics;

    /**
     * The getter hands back this same list object, so a caller that adds or removes entries
     * changes this control's states.
     */
    @SerializedName("states")
    private ArrayList<StatesPayload> states;

    @SerializedName("accessory_identifier")
    private String accessoryIdentifier;

    @SerializedName("display_name")
    private String displayName;

    @SerializedName("icon_type")
    private String iconType;

    /**
     * Read through hasControlImage() rather than a get-prefixed getter; when the JSON lacks the
     * key, the field keeps its default of false.
     */
    @SerializedName("has_control_image")
    private boolean hasControlImage;

    /**
     * The JSON key is is_confirmation_required while the field drops the "is", and
     * isConfirmationRequired() returns it.
     */
    @SerializedName("is_confirmation_required")
    private boolean confirmationRequired;

    @SerializedName("link_icon_type")
    private String linkIconType;

    @SerializedName("link_display_name")
    private String linkDisplayName;

    /**
     * Arguments are stored as given, with no null checks or copies, so the states list stays
     * shared with the caller.
     */
    public AccessoryControl(String macId, String identifier, String type, String topics,
                            ArrayList<StatesPayload> states, String accessoryIdentifier,
                            String displayName, String iconType, boolean hasControlImage,
                            boolean confirmationRequired, String linkIconType, String linkDisplayName) {
        this.macId = macId;
        this.identifier = identifier;
        this.type = type;
        this.topics = topics;
        this.states = states;
        this.accessoryIdentifier = accessoryIdentifier;
        this.displayName = displayName;
        this.iconType = iconType;
        this.hasControlImage = hasControlImage;
        this.confirmationRequired = confirmationRequired;
        this.linkIconType = linkIconType;
        this.linkDisplayName = linkDisplayName;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getType() {
        return type;
    }

    public String getTopics() {
        return topics;
    }

    public ArrayList<StatesPayload> getStates() {
        return states;
    }

    public String getAccessoryIdentifier() {
        return accessoryIdentifier;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIconType() {
        return iconType;
    }

    public boolean hasControlImage() {
        return hasControlImage;
    }

    public boolean isConfirmationRequired() {
        return confirmationRequired;
    }

    public String getMacId() {
        return macId;
    }
}
