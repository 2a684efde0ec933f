/*
 * Callback with no arguments and no result, run when the holder calls invoke.
 */
package com.mimefen.smartdevices.things.listener;

public interface Action {
    void invoke();
}
