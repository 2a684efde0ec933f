/*
 * Gson wrapper for a "states" object mapping each key to a list of strings; the getter returns the
 * map itself, not a copy.
 */
package com.mimefen.smartdevices.things.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class StatesPayload {
    @SerializedName("states")
    private HashMap<String,ArrayList<String>> states;

    public StatesPayload(HashMap<String, ArrayList<String>> states) {
        this.states = states;
    }

    public HashMap<String, ArrayList<String>> getStates() {
        return states;
    }
}
