/*
 * Wraps a list of strings; the constructor replaces the empty initial ArrayList with its argument,
 * so passing null leaves items null.
 */
package com.mimefen.smartdevices.things.event;

import java.util.ArrayList;

public class StringList {
    private ArrayList<String> items = new ArrayList<>();
    public StringList(ArrayList<String> items){
        this.items = items ;
    }

    public ArrayList<String> getItems() {
        return items;
    }
}
