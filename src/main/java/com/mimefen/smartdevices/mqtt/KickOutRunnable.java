/*
 * Runnable that, when the ack tracker reports its topic as timed out, stops tracking that topic
 * and publishes a non-retained {"isKickOut":true} message to "<topic>/kickOut".
 */
package com.mimefen.smartdevices.mqtt;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.mqtt.ack.MqttAckTracker;
import com.mimefen.smartdevices.utils.AppLogger;

public class KickOutRunnable implements Runnable {
    private String topic;

    public KickOutRunnable(String topic) {
        this.topic = topic;
    }

    @Override
    public void run() {
        if (MqttAckTracker.getInstance().isTimedOut(topic)) {
            MqttAckTracker.getInstance().removeTopic(topic);
            // Sent through publishRetained, so the message is dropped when MQTT is not connected.
            MqttConnectionManager.getInstance().publishRetained(topic + "/kickOut", "{\"isKickOut\":true}", false);
            AppLogger.getInstance(App.getContext()).logError("MqttAckUtils", "publish message kickout: topic: " + topic);
        }
    }
}
