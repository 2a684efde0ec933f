/*
 * Records one visit: a timestamp, the place's names, coordinates, address parts and type, plus the
 * is_not_tagged_place flag. Gson annotations map each field to a JSON key, for example timeTaken
 * to time_taken. toString builds a short JSON text with only three entries instead of every field.
 */
package com.mimefen.smartdevices.database;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class UserContext  {
    @SerializedName("time")
    public long time = 0;
    @SerializedName("placeName")
    public String placeName = "";
    @SerializedName("latitude")
    public double latitude = 0.0;
    @SerializedName("longitude")
    public double longitude = 0.0;
    @SerializedName("area")
    public String area = "";
    @SerializedName("city")
    public String city = "";
    @SerializedName("fullAddress")
    public String fullAddress = "";
    @SerializedName("mode")
    public String mode = "";
    @SerializedName("time_taken")
    public long timeTaken = 0;
    @SerializedName("mapPlaceName")
    public String mapPlaceName;
    @SerializedName("placeType")
    public String placeType;

    @SerializedName("is_not_tagged_place")
    private boolean notTaggedPlace;


    /**
     * mode and timeTaken are not parameters, so they stay at an empty string and 0 unless a caller
     * writes those public fields directly.
     */
    public UserContext(long time, String placeName, String mapPlaceName, double latitude, double longitude, String placeType, String area, String city, String fullAddress, boolean notTaggedPlace) {
        this.time = time;
        this.placeName = placeName;
        this.mapPlaceName = mapPlaceName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.placeType = placeType;
        this.area = area;
        this.city = city;
        this.fullAddress = fullAddress;
        this.notTaggedPlace = notTaggedPlace;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        // The pattern comes from an app string resource with ":ss" appended, so seconds always
        // appear. The call needs App.getContext() to return a usable context.
        DateFormat dateFormat = new SimpleDateFormat(App.getContext().getString(R.string.MyCogCon_DATETIME_FORMATT) + ":ss");

        JSONObject result = new JSONObject();
        try {
            result.put("PlaceName", placeName);
            // org.json drops a key whose value is null, so a null mapPlaceName leaves that key out
            // of the output.
            result.put("mapPlaceName", mapPlaceName);
            // DateFormat.format treats a Number as epoch milliseconds, so time must be stored in
            // milliseconds.
            result.put("PlaceTime", dateFormat.format(time));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    public boolean isNotTaggedPlace() {
        return notTaggedPlace;
    }

    public void setNotTaggedPlace(boolean notTaggedPlace) {
        this.notTaggedPlace = notTaggedPlace;
    }
}
