/*
 * Pairs a list of strings with a label; the getter returns the stored ArrayList itself, so changes
 * a caller makes to it show up here.
 */
package com.mimefen.smartdevices.things.event;

import java.util.ArrayList;

public class ListWithLabel {
    private ArrayList<String> items ;
    private String label ;

    public ListWithLabel(ArrayList<String> items, String label) {
        this.items = items;
        this.label = label;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public String getLabel() {
        return label;
    }
}
