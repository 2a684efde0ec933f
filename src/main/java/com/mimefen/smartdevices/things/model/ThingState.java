/*
 * Gson-mapped state: a single ThresholdRule stored under the JSON key "states", plus trigger and
 * message strings. Every field has a setter.
 */
package com.mimefen.smartdevices.things.model;

import com.google.gson.annotations.SerializedName;

public class ThingState {

    @SerializedName("states")
    private ThresholdRule states;

    @SerializedName("trigger")
    private String  trigger;

    @SerializedName("message")
    private String  message;

    /**
     * The rule argument fills the states field, so "states" in JSON holds one ThresholdRule
     * object.
     */
    public ThingState(ThresholdRule rule,String trigger,String message) {
        this.states = rule;
        this.trigger = trigger;
        this.message = message;
    }

    public ThresholdRule getStates() {
        return states;
    }

    public void setStates(ThresholdRule states) {
        this.states = states;
    }

    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
