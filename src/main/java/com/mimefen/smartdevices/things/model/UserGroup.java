/*
 * Gson-mapped user group holding a name and three string lists. Only name and userList carry
 * SerializedName keys; secondaryUsers and tertiaryUsers use Gson's default of taking the field
 * name as the JSON key. The lists are stored and returned by reference, and userList is the only
 * list that can be replaced after construction.
 */
package com.mimefen.smartdevices.things.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserGroup {
    @SerializedName("name")
    private String name ;

    @SerializedName("userList")
    private ArrayList<String> userList ;

    private ArrayList<String> secondaryUsers ;

    private ArrayList<String> tertiaryUsers ;

    public UserGroup(String name, ArrayList<String> userList, ArrayList<String> secondaryUsers, ArrayList<String>  tertiaryUsers) {
        this.name = name;
        this.userList = userList;
        this.secondaryUsers = secondaryUsers;
        this.tertiaryUsers = tertiaryUsers;
    }

    public String getName() {
        return name;
    }


    public ArrayList<String> getUserList() {
        return userList;
    }

    public void setUserList(ArrayList<String> userList) {
        this.userList = userList;
    }

    public ArrayList<String> getSecondaryUsers() {
        return secondaryUsers;
    }

    public ArrayList<String> getTertiaryUsers() {
        return tertiaryUsers;
    }
}
