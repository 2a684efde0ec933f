/*
 * Holds one saved place: its names, address parts, coordinates, Wi-Fi and Bluetooth identifiers
 * and a direction string, all in public, mutable fields. The no-argument constructor fills every
 * field through the full constructor with empty strings, zero coordinates and a fresh empty list,
 * so no field starts null. Equality and hashing use only latitude, longitude, area and placeId, so
 * two records with different names or Wi-Fi data at the same point compare equal.
 */
package com.mimefen.smartdevices.database;

import java.util.ArrayList;

public class PlaceRecord {

    /**
     * Both constructors end in the full constructor, which overwrites these initial values, so
     * passing null there leaves that field null.
     */
    public String placeId = "";
    public String placeName = "";
    public String area = "";
    public String fullAddress = "";
    public String placeType = "";
    public String city = "";
    public String mapPlaceName;
    public double latitude = 0.0;
    public double longitude = 0.0;
    public String wifiSSID = "";
    public String bluetoothAddress = "";
    public ArrayList<String> wifiSSIDList;
    public String direction = "";
    public String documentId;


    /**
     * Arguments follow the column order of my_places. The list is stored as given, not copied.
     */
    public PlaceRecord(String documentId, String placeName, String mapPlaceName, double latitude, double longitude, String wifiSSID, String bluetoothAddress, String placeId, String placeType, String area, String city, String fullAddress, ArrayList<String> wifiSSIDList, String direction) {
        this.placeName = placeName;
        this.area = area;
        this.mapPlaceName = mapPlaceName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.fullAddress = fullAddress;
        this.placeType = placeType;
        this.placeId = placeId;
        this.wifiSSID = wifiSSID;
        this.bluetoothAddress = bluetoothAddress;
        this.direction = direction;
        this.wifiSSIDList = wifiSSIDList;
        this.documentId = documentId;
    }

    public PlaceRecord() {
        this("", "", "", 0.0, 0.0, "", "", "", "", "", "", "",new ArrayList<>(),"");
    }

    public String getPlaceName() {
        return placeName;
    }

    public String getArea() {
        return area;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPlaceType() {
        return placeType;
    }

    public String getPlaceId() {
        return placeId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // isAssignableFrom also accepts subclasses of PlaceRecord, so a subclass instance can
        // equal a plain record.
        if (!PlaceRecord.class.isAssignableFrom(obj.getClass())) {
            return false;
        }
        PlaceRecord that = (PlaceRecord) obj;
        // Doubles compare with ==, so 0.0 equals -0.0 while NaN never equals itself. area and
        // placeId are dereferenced on this side, so this record must hold non-null values for
        // them.
        return (this.latitude == that.latitude && this.longitude == that.longitude && this.area.equals(that.area) && this.placeId.equals(that.placeId));
    }

    @Override
    public int hashCode() {
        // Adding 0.0 turns -0.0 into 0.0, so coordinates equal under == hash alike.
        int result = Double.valueOf(latitude + 0.0).hashCode();
        // Each field is folded in as result times 31 plus its hash: latitude hash h1 and longitude
        // hash h2 give 31*h1+h2, and area and placeId are then folded in the same way.
        result = 31 * result + Double.valueOf(longitude + 0.0).hashCode();
        // The null checks map a missing area or placeId to 0 instead of throwing.
        result = 31 * result + (area == null ? 0 : area.hashCode());
        result = 31 * result + (placeId == null ? 0 : placeId.hashCode());
        return result;
    }
}
