/*
 * Row of the thing_version table and Gson model: group_by is the key ThingVersionDaoImpl looks
 * rows up by, stored with a build number and a version string. Fields are fixed after
 * construction.
 */
package com.mimefen.smartdevices.things.model;

import com.google.gson.annotations.SerializedName;

public class ThingVersion {
    @SerializedName("group_by")
    private String groupBy;

    /**
     * A missing key leaves 0 here.
     */
    @SerializedName("build_number")
    private int buildNumber;

    @SerializedName("version")
    private String version;

    public ThingVersion(String groupBy, int buildNumber, String version) {
        this.groupBy = groupBy;
        this.buildNumber = buildNumber;
        this.version = version;
    }

    public String getGroupBy() {
        return groupBy;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    public String getVersion() {
        return version;
    }
}
