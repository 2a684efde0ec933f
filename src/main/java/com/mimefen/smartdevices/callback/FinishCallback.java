package com.mimefen.smartdevices.callback;

/**
 * Signals completion only; it carries no result or error.
 */
public interface FinishCallback {
    void onDone();
}
