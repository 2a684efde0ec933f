/*
 * Holds a min and a max behind getters; the fields have package access, so only code in the same
 * package or reflection can set them.
 */
package com.mimefen.smartdevices.things.model.bounds;

public class Bounds{
    int min ;
    int max ;

    public int getMin(){
        return this.min ;
    }

    public int getMax(){
        return this.max ;
    }
}
