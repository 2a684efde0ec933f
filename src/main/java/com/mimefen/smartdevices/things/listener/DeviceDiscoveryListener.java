/*
 * Callback that receives a device's new connection state and an accompanying string each time the
 * state changes; ConnectionState names the six states it can report.
 */
package com.mimefen.smartdevices.things.listener;

public interface DeviceDiscoveryListener {
    public static enum ConnectionState{
        FOUND, NOT_FOUND, CONNECTING, NOT_CONNECTED, CONNECTED, CONNECTION_LOSSED;
    }

    public void onConnectionChanged(ConnectionState state, String value);
}
