/*
 * A Runnable that passes a topic and message to a CCThingSeekBar's publishMessage when run, and
 * skips publishing when either is blank.
 */
package com.mimefen.smartdevices.things.ui.widgets;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.utils.AppLogger;

public class TopicPublishTask implements Runnable {

    private String tag = TopicPublishTask.class.getSimpleName();
    private String message = "", topic = "";
    private CCThingSeekBar seekBar;

    TopicPublishTask(String topic, String message, CCThingSeekBar seekBar) {
        this.message = message;
        this.topic = topic;
        this.seekBar = seekBar;
    }

    @Override
    public void run() {
        // Blank means empty after trimming, so "  " is skipped. A non-blank pair is logged at
        // error level and then published.
        if (!topic.trim().isEmpty() && !message.trim().isEmpty()) {
            AppLogger.getInstance(App.getInstance()).logError(tag, "topic: " + topic + " message: " + message);
            seekBar.publishMessage(topic, message);
        }
    }
}
