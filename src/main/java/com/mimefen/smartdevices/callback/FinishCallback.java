package com.mimefen.smartdevices.callback;

/**
 * Signals completion only; it carries no result or error. onTabSwitched is called when the
 * splash screen was reopened for a tab switch.
 */
public interface FinishCallback {
    void onDone();

    void onTabSwitched();
}
