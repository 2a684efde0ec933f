/*
 * Gson request body for login: phone number and password plus provider, time zone and app version,
 * each under a key matching its field name. appVersion is an int, so it serializes as a JSON
 * number.
 */
package com.mimefen.smartdevices.request;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {

    @SerializedName("phoneNumber")
    public String phoneNumber;

    @SerializedName("password")
    public String password;

    @SerializedName("provider")
    public String provider;
    @SerializedName("timeZone")
    public String timeZone;
    @SerializedName("appVersion")
    public int appVersion;

    public LoginRequest(String phoneNumber, String password, String provider, String timeZone, int appVersion) {
        this.phoneNumber = phoneNumber;
        this.password = password;
        this.provider = provider;
        this.timeZone = timeZone;
        this.appVersion = appVersion;
    }

}
