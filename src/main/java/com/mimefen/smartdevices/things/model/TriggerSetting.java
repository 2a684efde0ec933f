/*
 * Gson-mapped trigger configuration: a message, an enable flag and a trigger value kept as a
 * string. Every field has a setter, so the object is edited in place.
 */
package com.mimefen.smartdevices.things.model;

import com.google.gson.annotations.SerializedName;

public class TriggerSetting {
    @SerializedName("message")
    private String  message;

    /**
     * The JSON key is is_enable; a missing key leaves the trigger disabled.
     */
    @SerializedName("is_enable")
    private boolean isEnable;

    @SerializedName("trigger_value")
    private String  triggerValue;

    public TriggerSetting(String message,boolean isEnable,String triggerValue) {
        this.message = message;
        this.isEnable = isEnable;
        this.triggerValue = triggerValue;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public String getTriggerValue() {
        return triggerValue;
    }

    public void setTriggerValue(String triggerValue) {
        this.triggerValue = triggerValue;
    }
}
