/*
 * Bundles selected phone numbers with a title; only the numbers are readable, and
 * getSelectedNumbers returns the stored list itself.
 */
package com.mimefen.smartdevices.ui.events;

import java.util.ArrayList;

public class ContactSelection {

    private ArrayList<String> selectedNumbers;
    private String title;

    public ContactSelection(ArrayList<String> selectedNumbers, String title) {
        this.selectedNumbers = selectedNumbers;
        this.title = title;
    }

    public ArrayList<String> getSelectedNumbers() {
        return selectedNumbers;
    }

}
