/*
 * Holds a label and a value string, exposed through getters only.
 */
package com.mimefen.smartdevices.ui.events;

public class LabelValue {

    String label;
    String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
