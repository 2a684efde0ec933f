/*
 * Gson request body with the same fields as PlaceRecord, where documentId is serialized as _id.
 * Gson reads fields directly, so private and public fields serialize alike and the mixed
 * visibility only limits Java access. The Wi-Fi list is a String array here, while PlaceRecord
 * keeps an ArrayList, so callers convert between the two.
 */
package com.mimefen.smartdevices.request;

import com.google.gson.annotations.SerializedName;

public class PlaceRequest {

    /**
     * Only this field is renamed in JSON; every other key equals its field name.
     */
    @SerializedName("_id")
    private String documentId;
    @SerializedName("placeName")
    private String placeName;
    @SerializedName("mapPlaceName")
    private String mapPlaceName;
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
    @SerializedName("wifiSSIDList")
    public String[] wifiSSIDList;
    @SerializedName("direction")
    public String direction;

    /**
     * Parameters follow the order of PlaceRecord's full constructor except that the Wi-Fi list is
     * an array. The array is stored as given, so later changes to the caller's array show up in
     * the serialized body.
     */
    public PlaceRequest(String documentId, String placeName, String mapPlaceName, double latitude, double longitude, String wifiSSID, String bluetoothAddress, String placeId, String placeType, String area, String city, String fullAddress, String[] wifiSSIDList, String direction) {
        this.documentId = documentId;
        this.placeName = placeName;
        this.mapPlaceName = mapPlaceName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.wifiSSID = wifiSSID;
        this.bluetoothAddress = bluetoothAddress;
        this.placeId = placeId;
        this.placeType = placeType;
        this.area = area;
        this.city = city;
        this.fullAddress = fullAddress;
        this.wifiSSIDList = wifiSSIDList;
        this.direction = direction;
    }
}
