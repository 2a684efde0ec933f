/*
 * Gson target for a login reply: token, user name and email, plus profilePicVersion and
 * dateOfBirth as longs. Keys missing from the JSON leave the strings null and the longs at 0,
 * because Gson only sets fields that are present.
 */
package com.mimefen.smartdevices.response;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @SerializedName("token")
    public String token;
    @SerializedName("userName")
    public String userName;
    @SerializedName("email")
    public String email;
    @SerializedName("profilePicVersion")
    private long profilePicVersion;
    @SerializedName("dateOfBirth")
    private long dateOfBirth;

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public long getProfilePicVersion() {
        return profilePicVersion;
    }

    public long getDateOfBirth() {
        return dateOfBirth;
    }
}
