/*
 * Gson-mapped lock record: a lockData string, a locId and a list of AccessDetail entries. locId is
 * a boxed Integer, so it stays null when the JSON omits it; the access list is the only field that
 * can be replaced, and its getter returns the list itself, so changes made through it change this
 * object.
 */
package com.mimefen.smartdevices.things.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LockInfo {

    @SerializedName("lockData")
    private String lockData;

    @SerializedName("locId")
    private Integer  locId;

    @SerializedName("accessDetails")
    private ArrayList<AccessDetail> accessDetails;

    public LockInfo(String lockData, Integer locId, ArrayList<AccessDetail> accessDetails) {
        this.lockData = lockData;
        this.locId = locId;
        this.accessDetails = accessDetails;
    }

    public String getLockData() {
        return lockData;
    }

    public Integer getLocId() {
        return locId;
    }

    public ArrayList<AccessDetail> getAccessDetails() {
        return accessDetails;
    }

    public void setAccessDetails(ArrayList<AccessDetail> details) {
        this.accessDetails = details;
    }
}
