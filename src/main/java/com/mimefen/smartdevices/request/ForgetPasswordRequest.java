/*
 * Gson request body carrying a phone number and password under keys that match their field names.
 */
package com.mimefen.smartdevices.request;

import com.google.gson.annotations.SerializedName;

public class ForgetPasswordRequest {

    @SerializedName("phoneNumber")
    public String phoneNumber;

    @SerializedName("password")
    public String password;

    public ForgetPasswordRequest(String phoneNumber, String password) {
        this.phoneNumber = phoneNumber;
        this.password = password;
    }
}
