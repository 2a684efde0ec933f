/*
 * Holds one thing as Gson reads it. It carries identity (id, mac_id, server_id), type and
 * timestamps, a PlaceInfo state and a list of ThingAccessory entries. It also carries admin and
 * user-access lists, online and registration flags, model, version and build data, a LockInfo and
 * a map of custom string fields. The constructor sets every field, and setters exist for a subset
 * including action, state, accessories, online status, room name and connectivity timestamp.
 * Getters return the stored lists and maps themselves, so a caller's edits to them show through
 * this Thing.
 */
package com.mimefen.smartdevices.things.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class Thing {

    @SerializedName("id")
    private String id;

    @SerializedName("mac_id")
    private String macId;

    @SerializedName("server_id")
    private String serverId;

    @SerializedName("action")
    private String action;

    @SerializedName("type")
    private String type;

    /**
     * Held as a long like connectivityTimestamp; the value is stored as read, with no unit
     * conversion here.
     */
    @SerializedName("time_stamp")
    private long timeStamp;

    private PlaceInfo state;

    @SerializedName("thing_accessories")
    private ArrayList<ThingAccessory> thingAccessories;

    @SerializedName("admins")
    private ArrayList<String> admins;

    @SerializedName("user_access")
    private ArrayList<UserGroup> userAccess;

    @SerializedName("is_online")
    private boolean online;

    /**
     * Also unannotated, so its key follows the field name deviceDescription; the constructor
     * receives it through the parameter named description.
     */
    private DeviceDescription deviceDescription;

    @SerializedName("is_registered")
    private boolean registered;

    @SerializedName("is_newly_added")
    private boolean newlyAdded;

    @SerializedName("can_change_thing_type")
    private boolean canChangeThingType;

    @SerializedName("is_linkable_thing")
    private boolean linkable;

    @SerializedName("model")
    private String model;

    @SerializedName("version")
    private String version;

    @SerializedName("initial_model")
    private String initialModel;

    @SerializedName("initial_version")
    private String initialVersion;

    @SerializedName("build_number")
    private int buildNumber;

    @SerializedName("group_by")
    private String groupBy;

    @SerializedName("room_name")
    private String roomName;

    @SerializedName("hardware_connected_ssid")
    private String hardwareConnectedSsid;

    /**
     * A float, so a JSON value of 1.1 is held as the nearest float, 1.10000002, and an exact
     * comparison of getSubVersion() with the double literal 1.1 is false.
     */
    @SerializedName("sub_version")
    private float subVersion;

    @SerializedName("connectivity_timestamp")
    private long connectivityTimestamp;

    /**
     * The key is spelled SDK_version, upper case unlike the other keys, and the annotation must
     * keep that exact spelling.
     */
    @SerializedName("SDK_version")
    private int sdkVersion;

    @SerializedName("password")
    private String password;

    /**
     * Unannotated like state and deviceDescription, so its key comes from the field name security.
     */
    private LockInfo security;

    /**
     * The JSON key customField, singular and camelCase, maps to this string-to-string map, which
     * stays null when the key is absent.
     */
    @SerializedName("customField")
    private HashMap<String, String> customFields;

    /**
     * Arguments are stored as given and in declaration order, with description going to
     * deviceDescription and no null checks or copies. Several adjacent parameters share a type,
     * such as the four booleans registered, newlyAdded, canChangeThingType and linkable, so
     * swapping two of them still compiles.
     */
    public Thing(String id, String macId, String serverId, String action, String type,
                 long timeStamp, PlaceInfo state, ArrayList<ThingAccessory> thingAccessories,
                 ArrayList<String> admins, ArrayList<UserGroup> userAccess, boolean online,
                 DeviceDescription description, boolean registered, boolean newlyAdded,
                 boolean canChangeThingType, boolean linkable, String model, String version,
                 String initialModel, String initialVersion, int buildNumber, String groupBy,
                 String roomName, String hardwareConnectedSsid, float subVersion,
                 long connectivityTimestamp, int sdkVersion, String password, LockInfo security,
                 HashMap<String, String> customFields) {
        this.id = id;
        this.macId = macId;
        this.serverId = serverId;
        this.action = action;
        this.type = type;
        this.timeStamp = timeStamp;
        this.state = state;
        this.thingAccessories = thingAccessories;
        this.admins = admins;
        this.userAccess = userAccess;
        this.online = online;
        this.deviceDescription = description;
        this.registered = registered;
        this.newlyAdded = newlyAdded;
        this.canChangeThingType = canChangeThingType;
        this.linkable = linkable;
        this.model = model;
        this.version = version;
        this.initialModel = initialModel;
        this.initialVersion = initialVersion;
        this.buildNumber = buildNumber;
        this.groupBy = groupBy;
        this.roomName = roomName;
        this.hardwareConnectedSsid = hardwareConnectedSsid;
        this.subVersion = subVersion;
        this.connectivityTimestamp = connectivityTimestamp;
        this.sdkVersion = sdkVersion;
        this.password = password;
        this.security = security;
        this.customFields = customFields;
    }

    public String getId() {
        return id;
    }

    public String getMacId() {
        return macId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public PlaceInfo getState() {
        return state;
    }

    public void setState(PlaceInfo state) {
        this.state = state;
    }

    /**
     * Returns the stored list itself, which is null until set; edits through it change this Thing.
     */
    public ArrayList<ThingAccessory> getThingAccessories() {
        return thingAccessories;
    }

    public void setThingAccessories(ArrayList<ThingAccessory> thingAccessories) {
        this.thingAccessories = thingAccessories;
    }

    public ArrayList<String> getAdmins() {
        return admins;
    }

    public void setAdmins(ArrayList<String> admins) {
        this.admins = admins;
    }

    public ArrayList<UserGroup> getUserAccess() {
        return userAccess;
    }

    public void setUserAccess(ArrayList<UserGroup> userAccess) {
        this.userAccess = userAccess;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public DeviceDescription getDeviceDescription() {
        return deviceDescription;
    }

    public boolean isRegistered() {
        return registered;
    }

    public boolean isNewlyAdded() {
        return newlyAdded;
    }

    public void setNewlyAdded(boolean newlyAdded) {
        this.newlyAdded = newlyAdded;
    }

    /**
     * Named without a get or is prefix. Gson reads fields, not getters, so the name matters only
     * to callers.
     */
    public boolean canChangeThingType() {
        return canChangeThingType;
    }

    public boolean isLinkable() {
        return linkable;
    }

    public String getModel() {
        return model;
    }

    public String getVersion() {
        return version;
    }

    public String getInitialModel() {
        return initialModel;
    }

    public String getInitialVersion() {
        return initialVersion;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(int buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getGroupBy() {
        return groupBy;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getHardwareConnectedSsid() {
        return hardwareConnectedSsid;
    }

    public void setHardwareConnectedSsid(String hardwareConnectedSsid) {
        this.hardwareConnectedSsid = hardwareConnectedSsid;
    }

    public float getSubVersion() {
        return subVersion;
    }

    public long getConnectivityTimestamp() {
        return connectivityTimestamp;
    }

    public void setConnectivityTimestamp(long connectivityTimestamp) {
        this.connectivityTimestamp = connectivityTimestamp;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public String getPassword() {
        return password;
    }

    public LockInfo getSecurity() {
        return security;
    }

    /**
     * Returns the live map, or null when the JSON had no customField key.
     */
    public HashMap<String, String> getCustomFields() {
        return customFields;
    }

    /** True once the thing's place and accessories are loaded, so its accessories can be edited. */
    public boolean isReady() {
        return state != null && thingAccessories != null;
    }
}
