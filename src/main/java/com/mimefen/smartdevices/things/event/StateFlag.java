/*
 * Exposes one boolean flag; with no constructor or setter here, an instance built with the default
 * constructor reads false.
 */
package com.mimefen.smartdevices.things.event;

public class StateFlag {
    private boolean enabled ;

    public boolean isEnabled(){
        return enabled ;
    }

}
