/*
 * Gson-mapped place with an id, a type, a display name, coordinates and a flag for whether its
 * location may be edited. Only the name can change after construction. The constructor's parameter
 * names differ from the fields: id goes to placeId, type to placeType and editLocation to
 * canEditLocation.
 */
package com.mimefen.smartdevices.things.model;

import com.google.gson.annotations.SerializedName;

public class PlaceInfo {
    @SerializedName("placeId")
    private String  placeId;

    @SerializedName("placeType")
    private String  placeType;

    @SerializedName("placeName")
    private String  placeName;

    /**
     * A missing coordinate key leaves 0.0 here, which cannot be told apart from a real zero.
     */
    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    /**
     * A missing key gives false, so the location reads as not editable.
     */
    @SerializedName("canEditLocation")
    private boolean canEditLocation;

    public PlaceInfo(String id, String type, String placeName, double latitude, double longitude, boolean editLocation) {
        this.placeId = id;
        this.placeType = type;
        this.placeName = placeName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.canEditLocation = editLocation;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getPlaceType() {
        return placeType;
    }

    public String getPlaceName() {
        return placeName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPlaceId() {
        return placeId;
    }

    public boolean isCanEditLocation() {
        return canEditLocation;
    }
}
