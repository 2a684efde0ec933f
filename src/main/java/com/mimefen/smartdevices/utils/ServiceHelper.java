package com.mimefen.smartdevices.utils;

import android.content.Intent;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.location.LocationServiceManager;
import com.mimefen.smartdevices.mqtt.MqttConnectionManager;
import com.mimefen.smartdevices.services.AudioManagerService;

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
        //start Wi-Fi presence (stopped again at logout by ProfileDetailsVM)
        App.getInstance().startService(new Intent(App.getInstance(), AudioManagerService.class));
    }
}
