/*
 * One entry of a LockInfo's access list, mapped to JSON keys by Gson. Type and the start and end
 * times are set only in the constructor; name, phone number and data can be changed afterwards.
 */
package com.mimefen.smartdevices.things.model;

import com.google.gson.annotations.SerializedName;

public class AccessDetail {

    @SerializedName("type")
    private String type;

    @SerializedName("name")
    private String name;

    @SerializedName("phoneNumber")
    private String  phoneNumber;

    @SerializedName("data")
    private String  data;

    @SerializedName("startsAt")
    private long startsAt;

    @SerializedName("endsAt")
    private long endsAt;

    /**
     * Gson sets fields by reflection instead of calling this constructor, so a key missing from
     * the JSON leaves a string null and startsAt or endsAt 0.
     */
    public AccessDetail(String type,String name,String phoneNumber,String data,long startsAt,long endsAt) {
        this.type = type;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.data = data;
        this.startsAt = startsAt;
        this.endsAt = endsAt;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getStartsAt() {
        return startsAt;
    }

    public long getEndsAt() {
        return endsAt;
    }
}
