/*
 * Gson request body for registration, holding user name, phone number, password and email, each
 * serialized under the key that matches its field name. Nothing here checks the values.
 */
package com.mimefen.smartdevices.request;

import com.google.gson.annotations.SerializedName;

public class RegisterRequest {

    @SerializedName("userName")
    public String userName;

    @SerializedName("phoneNumber")
    public String phoneNumber;

    @SerializedName("password")
    public String password;

    @SerializedName("email")
    public String email;

    public RegisterRequest(String userName, String phoneNumber, String password, String email) {
        this.userName = userName;
        this.phoneNumber = phoneNumber;
        this.password = password;
        this.email = email;
    }

}
