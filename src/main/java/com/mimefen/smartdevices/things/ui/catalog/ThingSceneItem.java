/*
 * Holds one scene entry: a display name, a place type, an activity status of any type, a subtitle
 * and an enabled flag. Only the constructor sets the fields, and getters expose every field except
 * the subtitle.
 */
package com.mimefen.smartdevices.things.ui.catalog;

public class ThingSceneItem {


    private String displayName;
    private String placeType;
    /**
     * Typed as Object, so a caller must cast it back to whatever type it stored.
     */
    private Object activityStatus;

    private String subtitle;
    private boolean enabled;


    public ThingSceneItem(String displayName, String placeType,Object activityStatus,
                          String subtitle,boolean enabled) {
        this.displayName = displayName;
        this.placeType = placeType;
        this.activityStatus = activityStatus;
        this.subtitle = subtitle;
        this.enabled = enabled;

    }


    public String getDisplayName() {
        return displayName;
    }

    public String getPlaceType() {
        return placeType;
    }

    public Object getActivityStatus() {
        return activityStatus;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
