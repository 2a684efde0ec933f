/*
 * Holds one scene configuration: the user, mac_id, place and control it targets, the control's
 * topic, a control_json string and an enabled flag. SceneConfigurationDaoImpl writes these objects
 * to the scene_configuration table and rebuilds them from it, using id as the row key. After
 * construction only id, actionState, controlJson and enabled can change, through their setters.
 */
package com.mimefen.smartdevices.things.model;

import com.google.gson.annotations.SerializedName;

public class SceneConfiguration {
    /**
     * The constructor does not set this, so it stays 0 until setId; the DAO binds an id of 0 as
     * NULL on insert and calls setId with the stored value when it reads rows.
     */
    private int id;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("mac_id")
    private String macId;
    @SerializedName("place_type")
    private String placeType;
    @SerializedName("activity_status")
    private String activityStatus;
    @SerializedName("action_state")
    private String actionState;
    @SerializedName("control_identifier")
    private String controlIdentifier;
    @SerializedName("place_id")
    private String placeId;
    @SerializedName("place_name")
    private String placeName;
    @SerializedName("control_json")
    private String controlJson;
    @SerializedName("control_topic")
    private String controlTopic;
    @SerializedName("accessory_identifier")
    private String accessoryIdentifier;
    /**
     * Stored as the integer 1 or 0 in column is_enable, and any nonzero value reads back as true.
     */
    @SerializedName("is_enable")
    private boolean enabled;

    public SceneConfiguration(String userId, String macId, String placeType, String activityStatus,
                              String actionState, String controlIdentifier, String placeId,
                              String placeName, String controlJson, String controlTopic,
                              String accessoryIdentifier, boolean enabled) {
        this.userId = userId;
        this.macId = macId;
        this.placeType = placeType;
        this.activityStatus = activityStatus;
        this.actionState = actionState;
        this.controlIdentifier = controlIdentifier;
        this.placeId = placeId;
        this.placeName = placeName;
        this.controlJson = controlJson;
        this.controlTopic = controlTopic;
        this.accessoryIdentifier = accessoryIdentifier;
        this.enabled = enabled;
    }

    public String getMacId() {
        return macId;
    }

    public String getPlaceType() {
        return placeType;
    }

    public String getActivityStatus() {
        return activityStatus;
    }

    public String getActionState() {
        return actionState;
    }

    /**
     * A change here reaches the table only when the object is written again through the DAO's
     * insert, whose OR REPLACE overwrites a conflicting row.
     */
    public void setActionState(String actionState) {
        this.actionState = actionState;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getControlIdentifier() {
        return controlIdentifier;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getPlaceName() {
        return placeName;
    }

    public String getControlJson() {
        return controlJson;
    }

    public void setControlJson(String controlJson) {
        this.controlJson = controlJson;
    }

    public String getControlTopic() {
        return controlTopic;
    }

    public String getAccessoryIdentifier() {
        return accessoryIdentifier;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getUserId() {
        return userId;
    }
}
