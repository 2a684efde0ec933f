/*
 * Gson-mapped rule made of an integer min and max range, a step count, a unit and a trigger value.
 * Each SerializedName annotation ties a field to its JSON key, for example triggerValue to
 * trigger_value, so a field can be renamed safely but changing an annotation changes the JSON
 * format. Values are stored exactly as given, with no range check across min, max and steps.
 */
package com.mimefen.smartdevices.things.model;

import com.google.gson.annotations.SerializedName;

public class ThresholdRule {

    @SerializedName("min")
    private int minValue ;
    @SerializedName("max")
    private int maxValue ;
    /**
     * Unlike min and max, the trigger value is held as text.
     */
    @SerializedName("trigger_value")
    private String triggerValue ;
    @SerializedName("steps")
    private int steps ;
    @SerializedName("unit")
    private  String unit;

    public ThresholdRule(int minValue, int maxValue, String triggerValue, int steps, String unit) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.triggerValue = triggerValue;
        this.steps = steps;
        this.unit = unit;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public String getTriggerValue() {
        return triggerValue;
    }

    public void setTriggerValue(String triggerValue) {
        this.triggerValue = triggerValue;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
