/*
 * Slider row that shows a device's numeric state, lets the user change it and publishes changes
 * over MQTT. The detailed constructor reads Min, steps and Max from the control's states.
 * setupViews then inflates the layout, wires the drag, plus and minus handlers, and shows the
 * state through updateState. The bar runs from 0 to 100 while device values run up to Max, and
 * stepSize converts between the two. Every change goes through applyValue, which clamps the value,
 * moves the bar and schedules a delayed publish; publishMessage skips a send when a newer change
 * has been stamped since.
 */
package com.mimefen.smartdevices.things.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.mqtt.MqttThingHandler;
import com.mimefen.smartdevices.things.model.AccessoryControl;
import com.mimefen.smartdevices.things.model.StatesPayload;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.things.model.ThingStatus;
import com.mimefen.smartdevices.things.utils.ThingsUtils;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.DateTimeUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

public class CCThingSeekBar extends LinearLayout {
    private AccessoryControl thing;
    private ThingAccessory options;
    private ThingStatus state;
    private Thing device;
    private SeekBar seekBar;
    private ImageView plusButton;
    private ImageView minusButton;
    private TextView valueText;
    /**
     * Last value shown or set, in device units rather than bar percent.
     */
    private int currentValue = 0;
    /**
     * Time of the latest change made by applyValue; publishMessage measures elapsed time from
     * here.
     */
    private long lastSendTime = 0;
    private int minValue;
    private Handler handler;
    private int stepCount;
    private float stepSize = 0;
    private int maxValue;

    public CCThingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public CCThingSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews(context);
    }

    public CCThingSeekBar(Context context, AccessoryControl thing, ThingStatus thingState, ThingAccessory options, Thing device) {
        super(context);
        this.thing = thing;
        this.options = options;
        this.state = thingState;
        this.device = device;

        // Each value of a Min, steps or Max key, matched ignoring case, overwrites its field, so
        // the last one seen wins. A non-numeric value makes parseInt throw NumberFormatException.
        for (StatesPayload sp : thing.getStates()) {
            for (String key: sp.getStates().keySet()) {
                for (String value: sp.getStates().get(key)) {
                    if (key.equalsIgnoreCase("Min")) {
                        minValue = Integer.parseInt(value);
                    }

                    if (key.equalsIgnoreCase("steps")) {
                        stepCount = Integer.parseInt(value);
                    }

                    if (key.equalsIgnoreCase("Max")) {
                        maxValue = Integer.parseInt(value);
                    }
                }
            }
        }

        // Device units per bar percent. With Max 255, stepSize is 2.55, so bar progress 100 maps
        // back to 255.
        stepSize = (float) maxValue / 100;
        AppLogger.getInstance(App.getAppContext()).logError("CCThingSeekBar","number of steps: " + stepCount);

        setupViews(context);
    }


    /**
     * Relies on state, device and the parsed range being set beforehand, as the five-argument
     * constructor does, because updateState and the online checks read them.
     */
    public void setupViews(Context ctx) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.cc_thing_seek_bar, this);
        }

        seekBar = findViewById(R.id.seekBar);
        plusButton = findViewById(R.id.ivPlus);
        minusButton = findViewById(R.id.ivMinus);
        valueText = findViewById(R.id.tvDeviceValue);

        seekBar.setClickable(false);
        seekBar.incrementProgressBy(stepCount);
        plusButton.setOnClickListener(v -> onPlusClicked(v));
        minusButton.setOnClickListener(v -> onMinusClicked(v));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts bar percent to device units by truncation: progress 50 with stepSize
                // 2.55 gives 127.5, which becomes 127. A send starts only when the drag ends.
                int percentageValue = (int) (seekBar.getProgress() * stepSize);

                applyValue(percentageValue);
            }
        });

        this.updateState(state);

        seekBar.setEnabled(device.isOnline());
        plusButton.setClickable(device.isOnline());
        minusButton.setClickable(device.isOnline());
    }

    /**
     * Plus and minus move by one device unit, not one bar percent; applyValue clamps the result at
     * both ends of the range.
     */
    private void onPlusClicked(View v) {
        applyValue(currentValue + 1);
    }

    private void onMinusClicked(View v) {
        applyValue(currentValue - 1);
    }

    /**
     * Maps the device value to bar percent: 127 out of Max 255 is 0.498, shown as progress 49. The
     * state needs a numeric value entry, or requireNonNull or parseInt throws.
     */
    public void updateState(ThingStatus newState) {
        state = newState;
        currentValue = Integer.parseInt(Objects.requireNonNull(ThingsUtils.getFirstStatusEntry(newState).get("value")));
        float percentage = (float) currentValue / maxValue;
        int progressValue = (int) (percentage * 100);
        seekBar.setProgress(progressValue);
        valueText.setVisibility((newState.isValueHidden()) ? View.GONE: View.VISIBLE);

        HashMap<String, String> map = state.getValues().get(0);
        // When the first values map has several entries, each one overwrites the text and the last
        // in HashMap order is what stays.
        for (String key: map.keySet()) {
            valueText.setText(map.get(key));
        }
    }

    /**
     * Clamps the argument into minValue..maxValue and then acts only if the value really changed;
     * the label is refreshed either way.
     */
    private void applyValue(int percentage) {
        if (percentage >= maxValue) { percentage = maxValue; }
        else
            if (percentage <= minValue) { percentage = minValue; }

        if (currentValue != percentage) {
            currentValue = percentage;

            // Inverse of the drag mapping, also truncated: 127 / 2.55 = 49.8 becomes progress 49.
            int p = (int)((int)currentValue/stepSize);
            seekBar.setProgress(p);


            // The change is stamped before its task is scheduled, so a task that is already
            // pending sees this newer change when it runs.
            lastSendTime = DateTimeUtils.currentTimeMillis();
            String topic = thing.getMacId() + "/" + thing.getTopics();
            String payload = ThingsUtils.buildJsonPayload(thing.getIdentifier(),
                            ThingsUtils.getFirstStatusEntry(state).get("key"),
                            String.valueOf(currentValue), device
                    );

            // Created on first use and bound to the main looper, so delayed tasks run on the UI
            // thread.
            if (handler == null) {
                handler = new Handler(App.getAppContext().getMainLooper());
            }
            TopicPublishTask valueDispatchTask = new TopicPublishTask(topic, payload, CCThingSeekBar.this);
            // Each change schedules its own task 400 ms ahead; the task receives this widget, and
            // whether a send happens is decided by publishMessage.
            handler.postDelayed(valueDispatchTask, 400); // wait 400 ms before sending
        }

        valueText.setText(String.format(Locale.ENGLISH, "%d", currentValue));
    }

    /**
     * Publishes only when more than 300 ms have passed since the latest change. For changes at 0
     * ms and 200 ms, a call at 400 ms sees 200 ms elapsed and sends nothing, while a call at 600
     * ms sees 400 ms and publishes.
     */
    public void publishMessage(String topic, String payload) {

        AppLogger.getInstance(App.getAppContext()).logError("CCThingSeekBar", "time difference: " + (DateTimeUtils.currentTimeMillis() - lastSendTime));
        AppLogger.getInstance(App.getAppContext()).logError("CCThingSeekBar", "topic: " + topic + " message: " + payload);

        if (DateTimeUtils.currentTimeMillis() - lastSendTime > 300) {
            AppLogger.getInstance(App.getAppContext()).logError("CCThingSeekBar", "after time validation topic: " + topic + " message: " + payload);

            MqttThingHandler.publishThingMessage(topic, payload);
        }

    }
}
