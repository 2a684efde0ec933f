/*
 * Single-method callback that hands a true or false outcome to onResult.
 */
package com.mimefen.smartdevices.callback;

public interface LocationRefreshListener {
    void onResult(boolean result);
}
