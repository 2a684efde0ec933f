/*
 * Holds a process-wide map of string values keyed by string, and runs the device search that
 * refills it. Each put is broadcast as a CacheUpdateEvent on the default EventBus. startSearch
 * sends a UDP search request up to maxRetries times and clears the map before each send.
 */
package com.mimefen.smartdevices.things.utils;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.things.model.CacheUpdateEvent;
import com.mimefen.smartdevices.utils.AppLogger;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class ThingCache {
    private String tag = ThingCache.class.getSimpleName();
    private static ThingCache instance;
    private HashMap<String, String> values = new HashMap<>();
    private Timer timer;
    private int maxRetries = 3;
    private int intervalSeconds = 1;

    public static ThingCache getInstance() {
        if (instance == null) {
            instance = new ThingCache();
        }
        return instance;
    }

    public void clear() {
        if (values != null)
            values.clear();
    }

    /**
     * Recreates the map if it is null. The event is posted after the value is stored, so a
     * subscriber that calls get(key) sees the new value.
     */
    public void put(String key, String value) {
        if (values == null) {
            values = new HashMap<>();
        }
        values.put(key, value);
        EventBus.getDefault().post(new CacheUpdateEvent(key, value));
    }

    public String get(String key) {
        return (values == null) ? null : values.get(key);
    }

    // Sends the device search request every interval until maxRetries is reached
    public void startSearch() {
        if (timer == null) timer = new Timer();
        // A one-element array lets the anonymous task change the count.
        final int[] counter = {0};

        // A cancelled Timer cannot take new tasks, so the old one is cancelled and replaced. This
        // also stops any search that is still running.
        timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                counter[0]++;

                // Clearing before every send means the map holds only what was put since the
                // latest request.
                clear();
                AppLogger.getInstance(App.getInstance()).logTagged("SentForUDPResponse","Sent");
                UdpPublisher.getInstance().publish("{\"cmd\": \"devsearch\",\"method\": \"request\",\"msgid\": \"0123456\",\"data\": {}}", null);

                // With maxRetries 3 and a one-second interval, requests go out at 0, 1 and 2
                // seconds, and the timer is then cancelled.
                if (counter[0] == maxRetries) {
                    stopSearch();
                }
            }
        }, 0, intervalSeconds * 1000);
    }

    public void stopSearch() {
        if (timer != null) timer.cancel();
    }

}
