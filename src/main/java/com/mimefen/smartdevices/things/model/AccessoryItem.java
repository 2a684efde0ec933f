/*
 * Gson-mapped row of an accessory list, carrying the accessory it belongs to, a title, its own
 * identifier and a type. isHeader flags rows that are headers rather than items, and isSelected is
 * the only field that can change after construction.
 */
package com.mimefen.smartdevices.things.model;

import com.google.gson.annotations.SerializedName;

public class AccessoryItem {
    @SerializedName("accessoryIdentifier")
    private String accessoryIdentifier;

    @SerializedName("title")
    private String title;

    @SerializedName("identifier")
    private String identifier;

    /**
     * A missing "isHeader" key leaves this false, so the row reads as a normal item.
     */
    @SerializedName("isHeader")
    private boolean isHeader;

    @SerializedName("isSelected")
    private boolean isSelected;

    @SerializedName("type")
    private String type;

    public AccessoryItem(String accessoryIdentifier,
                         String title,
                         String identifier,
                         boolean isHeader,
                         boolean isSelected,
                         String type) {
        this.accessoryIdentifier = accessoryIdentifier;
        this.title = title;
        this.identifier = identifier;
        this.isHeader = isHeader;
        this.isSelected = isSelected;
        this.type = type;
    }

    public String getAccessoryIdentifier() {
        return accessoryIdentifier;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Changes only this object; nothing here writes the new selection back anywhere.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getType() {
        return type;
    }
}
