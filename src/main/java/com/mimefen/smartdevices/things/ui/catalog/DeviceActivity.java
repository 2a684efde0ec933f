package com.mimefen.smartdevices.things.ui.catalog;

/**
 * One scene shortcut on the things tab: its label, the place type and activity status sent to the
 * scene configuration screen, and its icon.
 */
public class DeviceActivity {

    private String label;
    private String placeType;
    private String activityStatus;
    private int iconResource;

    public DeviceActivity(String label, String placeType, String activityStatus, int iconResource) {
        this.label = label;
        this.placeType = placeType;
        this.activityStatus = activityStatus;
        this.iconResource = iconResource;
    }

    public String getLabel() {
        return label;
    }

    public String getDisplayName() {
        return label;
    }

    public String getPlaceType() {
        return placeType;
    }

    public String getActivityStatus() {
        return activityStatus;
    }

    public int getIconResource() {
        return iconResource;
    }
}
