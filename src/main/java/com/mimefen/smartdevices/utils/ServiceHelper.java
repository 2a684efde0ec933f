package com.mimefen.smartdevices.utils;

import com.mimefen.smartdevices.location.LocationServiceManager;
import com.mimefen.smartdevices.mqtt.MqttConnectionManager;

/**
 * Restarts the background connections the app depends on.
 */
public class ServiceHelper {
    private static String tag = "CCServiceHandler";
    public static void resetServices() {
        //connect mqtt
        MqttConnectionManager.getInstance().connect();
        //start location service
        LocationServiceManager.getInstance();
    }
}
