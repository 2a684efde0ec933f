/*
 * Gson target for one place read from JSON, using the same keys as PlaceRequest, with _id read
 * into documentId. Every field has a getter whatever its visibility, and there are no setters, so
 * values come only from deserialization or from direct writes to the public fields. Absent keys
 * leave the strings and the array null and the coordinates at 0.0, so code that builds a
 * PlaceRecord from this object must handle those cases.
 */
package com.mimefen.smartdevices.response;

import com.google.gson.annotations.SerializedName;

public class PlaceResponse {

    @SerializedName("_id")
    public String documentId;
    @SerializedName("placeName")
    private String placeName;
    @SerializedName("mapPlaceName")
    private String mapPlaceName;
    /**
     * A missing latitude or longitude reads as 0.0, which cannot be told apart from a real zero
     * coordinate.
     */
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("wifiSSID")
    private String wifiSSID;
    @SerializedName("bluetoothAddress")
    private String bluetoothAddress;
    @SerializedName("placeId")
    private String placeId;
    @SerializedName("placeType")
    private String placeType;
    @SerializedName("area")
    public String area;
    @SerializedName("city")
    public String city;
    @SerializedName("fullAddress")
    public String fullAddress;
    /**
     * Read from a JSON array of strings; getWifiSSIDList returns this same array, not a copy.
     */
    @SerializedName("wifiSSIDList")
    public String[] wifiSSIDList;
    @SerializedName("direction")
    public String direction;

    public String getDocumentId() {
        return documentId;
    }

    public String getPlaceName() {
        return placeName;
    }

    public String getMapPlaceName() {
        return mapPlaceName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getWifiSSID() {
        return wifiSSID;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getPlaceType() {
        return placeType;
    }

    public String getArea() {
        return area;
    }

    public String getCity() {
        return city;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public String[] getWifiSSIDList() {
        return wifiSSIDList;
    }

    public String getDirection() {
        return direction;
    }
}
