/*
 * Holds one string; the constructor replaces the empty default with its argument, even when that
 * argument is null.
 */
package com.mimefen.smartdevices.things.event;

public class TextValue {
    private String text = "" ;
    public TextValue(String text ) {
        this.text = text ;
    }
    public String getText(){
        return text ;
    }
}
