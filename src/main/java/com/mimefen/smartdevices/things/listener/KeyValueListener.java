/*
 * Callback taking a string key and an untyped value, which the implementer has to cast itself.
 */
package com.mimefen.smartdevices.things.listener;

public interface KeyValueListener {
    void onValue(String key, Object value);
}
