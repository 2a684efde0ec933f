/*
 * Single-method callback that passes one boolean status to onResponse.
 */
package com.mimefen.smartdevices.callback;

public interface LoginCallback {
    void onResponse(boolean status);
}
