/*
 * Keeps a lazily created singleton table of topics awaiting an acknowledgement, keyed by the first
 * two topic segments and stamped with the DateTimeUtils.logAndGetUnixSeconds value at save time.
 * Each save also posts a KickOutRunnable for that key on the main looper four seconds later.
 * removeTopic drops an entry by its exact key, and isTimedOut reports whether a stored stamp is
 * more than 3 behind the current value.
 */
package com.mimefen.smartdevices.mqtt.ack;

import android.os.Handler;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.mqtt.KickOutRunnable;
import com.mimefen.smartdevices.utils.DateTimeUtils;
import com.mimefen.smartdevices.utils.AppLogger;

import java.util.HashMap;

public class MqttAckTracker {
    private static MqttAckTracker instance = null;

    private HashMap<String, Long> ackTimestamps = new HashMap<>();
    private Handler handler;

    private MqttAckTracker() { }

    public static MqttAckTracker getInstance(){
        if(instance == null){
            instance = new MqttAckTracker();
        }

        return instance;
    }

    public void saveTopic(String topic, String message){
        AppLogger.getInstance(App.getInstance()).logError("MqttAckUtils", "topic saving on ack table: " + topic + " message: " + message);
        String[] splittedTopic = topic.split("/");
        // A topic such as "a/b/c" is stored as "a/b". A topic with no "/" throws here, before the
        // try block, so the caller sees the exception.
        topic = splittedTopic[0] + "/" + splittedTopic[1];

        try {
            ackTimestamps.put(topic, DateTimeUtils.logAndGetUnixSeconds());
            if (handler == null) {
                // Bound to the main looper, so saves from a Timer thread (publishSequentially)
                // also arm the kick-out check.
                handler = new Handler(App.getInstance().getMainLooper());
            }
            handler.postDelayed(new KickOutRunnable(topic), 4000);
        }catch(Exception ex){
        	AppLogger.getInstance(App.getInstance()).logError("MqttAckUtils", "Non-Fatal Exception at: " + ex);
        }
    }

    public void removeTopic(String topic){
        AppLogger.getInstance(App.getInstance()).logError("MqttAckUtils", "topic removing on ack table: " + topic);
        ackTimestamps.remove(topic);
    }

    public Boolean isTimedOut(String key){
        if(ackTimestamps.get(key) != null){
            // A stored zero counts as the current time, so that entry never times out. An absent
            // key also returns false.
            Long tt = ackTimestamps.get(key) == 0 ? DateTimeUtils.logAndGetUnixSeconds() : ackTimestamps.get(key);

            if ((DateTimeUtils.logAndGetUnixSeconds() - tt) > 3) {
                return true;
            }
        }

        return false;
    }
}
