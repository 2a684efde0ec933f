/*
 * Shows one level-controlled accessory as an image, a name, a "Level N" label and a seek bar with
 * plus and minus buttons. The full constructor reads Min, Max and steps from the level control's
 * state payloads, then setupViews inflates the layout, wires the listeners and binds the level
 * status and the main status. Seek bar progress is the level times stepSize, and currentLevel
 * keeps the level last shown or sent. Level changes are published over MQTT by sendLevel on the
 * level control's topic, and tapping the image publishes the next state of the main control
 * through sendControl.
 */
package com.mimefen.smartdevices.things.utils;

import android.content.Context;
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
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CCGlide;
import com.mimefen.smartdevices.viewmodel.ThingsVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class CCThingFan extends LinearLayout {

    private ThingAccessory thing;
    /**
     * Thing looked up in ThingsVM by the MAC id of whichever status was bound last; the online
     * check and the sendControl payload use it.
     */
    private Thing state;
    private ThingStatus thingStatus;
    private ThingStatus levelStatus;
    private AccessoryControl control;
    private AccessoryControl levelControl;
    private Context context;

    private ImageView deviceImage;
    private TextView deviceType;
    private TextView deviceValue;
    private SeekBar levelBar;
    /**
     * Progress units per level, set in bindLevelStatus as 100 divided by the control's step count
     * with integer division: 4 steps gives 25, so level 3 is progress 75, and 3 steps gives 33.
     */
    private int stepSize;

    private ImageView plusButton;
    private ImageView minusButton;
    /**
     * Compared before sending, so releasing the slider on the level already shown publishes
     * nothing.
     */
    private int currentLevel = 0;

    public CCThingFan(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupViews();
    }

    public CCThingFan(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupViews();
    }

    /**
     * Parsed from the level control's states; updateBulbAlpha divides by it.
     */
    private int steps = 0;
    private int minValue;
    private int maxValue;

    /**
     * Keeps both controls and both statuses, fills the level limits from the level control, and
     * only then builds the views, because setupViews binds both statuses straight away.
     */
    public CCThingFan(Context context, AccessoryControl controlMac, AccessoryControl controlLevel, ThingStatus status, ThingStatus levelStatus, ThingAccessory accessory) {
        super(context);
        control = controlMac;
        levelControl = controlLevel;
        this.thing = accessory;
        this.thingStatus = status;
        this.levelStatus = levelStatus;
        this.context = context;

        // Each payload maps a key to a list of strings. Min, Max and steps are matched
        // case-insensitively, the last value in a list wins, and a key that never appears leaves
        // its field at 0. A non-numeric value makes Integer.parseInt throw NumberFormatException
        // out of the constructor.
        List<StatesPayload> payloads = controlLevel.getStates();

        for (StatesPayload payload: payloads) {

            for (String key: payload.getStates().keySet()) {

                ArrayList<String> values = payload.getStates().get(key);

                for (String value: values) {
                    if (key.equalsIgnoreCase("Min")) {
                        minValue = Integer.parseInt(value);

                    }
                    if (key.equalsIgnoreCase("Max")) {
                        maxValue = Integer.parseInt(value);

                    }
                    if (key.equalsIgnoreCase("steps")) {
                        steps = Integer.parseInt(value);
                    }
                }

            }

        }


        setupViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Inflates cc_thing_fan into this layout, finds the child views, attaches the button and
     * slider listeners, binds the level status and then the main status, and enables the controls
     * only while the Thing is online.
     */
    public void setupViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.cc_thing_fan, this);
        }

        deviceImage = findViewById(R.id.ivDeviceImage);
        deviceType = findViewById(R.id.tvDeviceType);
        deviceValue = findViewById(R.id.tvDeviceValue);
        levelBar = findViewById(R.id.seekBar);
        plusButton = findViewById(R.id.ivPlus);
        minusButton = findViewById(R.id.ivMinus);
        deviceValue = findViewById(R.id.tvDeviceValue);
        levelBar.setClickable(false);

        plusButton.setOnClickListener(this::increaseLevel);
        minusButton.setOnClickListener(this::decreaseLevel);

        levelBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Integer division rounds the progress down to a level: progress 60 with stepSize
                // 25 gives level 2.
                int rawValue = seekBar.getProgress();
                int value = rawValue / stepSize;

                AppLogger.getInstance(App.getInstance()).logTagged("CheckForSlidingValue", "Sliding Value " + value + " - " + currentLevel);

                // clamp the slider to the allowed level range
                if (value >= minValue && value <= maxValue) {
                    if (value != currentLevel) {
                        currentLevel = value;
                        sendLevel(currentLevel);
                    }
                } else {
                    // Below the minimum the level snaps to minValue, is sent only if it differs
                    // from currentLevel, and the thumb moves back to the minimum's progress.
                    if (value < minValue) {
                        value = minValue;
                        if (minValue != currentLevel)
                            sendLevel(minValue);
                        currentLevel = minValue;
                        seekBar.setProgress(minValue * stepSize);
                    }

                    // Above the maximum the level becomes maxValue and is sent only if it differs;
                    // the thumb position is left where the user released it.
                    if (value > maxValue) {

                        if (maxValue != currentLevel)
                            sendLevel(maxValue);
                        currentLevel = maxValue;
                    }
                }




               deviceValue.setText("Level " + currentLevel);
            }
        });

        // Both binds reassign state, so it ends as the Thing for the main status's MAC id.
        bindLevelStatus(levelStatus);
        bindThingStatus(thingStatus);

        levelBar.setEnabled(state.isOnline());
        plusButton.setClickable(state.isOnline());
        minusButton.setClickable(state.isOnline());

        if (control != null)
            deviceImage.setOnClickListener(this::onDeviceImageClick);
    }

    /**
     * Raises the level by one and publishes it if it stays within maxValue; otherwise it drops
     * back to maxValue without sending. With max 5 and level 5 it goes to 6, returns to 5, and
     * only the label is rewritten.
     */
    private void increaseLevel(View view) {
        ThingsUtils.playActionAnimation(context, plusButton);

        currentLevel += 1;

        if (currentLevel <= maxValue) {
            levelBar.setProgress(currentLevel * stepSize);
            sendLevel(currentLevel);
        } else {
            currentLevel = maxValue;
        }

        deviceValue.setText("Level " + currentLevel);
    }

    /**
     * Mirror of increaseLevel: at minValue 1 and level 1 it goes to 0, returns to 1, and nothing
     * is published.
     */
    private void decreaseLevel(View view) {
        ThingsUtils.playActionAnimation(context, minusButton);
        currentLevel = currentLevel - 1;

        if (currentLevel >= minValue) {
            levelBar.setProgress(currentLevel * stepSize);
            sendLevel(currentLevel);
        } else {
            currentLevel =  minValue;
        }



        deviceValue.setText("Level " + currentLevel);
    }

    private void onDeviceImageClick(View view) {
        sendControl();
    }

    /**
     * The label is the status name unless the accessory has exactly one status, when the
     * accessory's own name is used. The image is loaded through CCGlide with a placeholder, and
     * the bulb opacity is recomputed from the stored level status.
     */
    public void bindThingStatus(ThingStatus thingStatus) {
        this.thingStatus = thingStatus;
        state = ThingsVM.getThing(thingStatus.getMacId());

        String status = thingStatus.getStatusName();
        if (thing != null) {

            if (thing.getStatusList().size() == 1)
                status = thing.getThingName();

            String url = ThingsUtils.buildImageUrl(thing, thingStatus);
            CCGlide.loadAuthenticatedImage(App.getInstance(), url, deviceImage, App.getInstance().getResources().getDrawable(R.drawable.ic_thing_place_holder, null), 1);
        }

        deviceType.setText(status);

        updateBulbAlpha(levelStatus);

    }

    /**
     * Only for accessories of type "bulb": opacity is the first value of the first status entry
     * divided by steps, so value 2 with 4 steps gives 0.5. A result of 0 becomes full opacity so
     * an off bulb stays visible. A parse failure is logged and leaves the alpha unchanged.
     */
    public void updateBulbAlpha(ThingStatus levelStatus) {
        if ( !thing.getAccessoryType().equalsIgnoreCase("bulb"))
            return;

        if (levelStatus.getValues().size() == 0)
            return;

        HashMap<String, String> payload = levelStatus.getValues().get(0);
        Set<String> keys = payload.keySet();

        Iterator iterator = keys.iterator();
        if (!iterator.hasNext())
            return;

        try {
            int currentValue = Integer.parseInt(payload.get(iterator.next()));

            float alpha = Float.parseFloat("" + currentValue) / Float.parseFloat("" + steps);

            AppLogger.getInstance(App.getInstance()).logError("CCThingFan", "alpha value calculated: " + alpha + " steps: " + steps + " currentValue: " + currentValue);

            if (alpha == 0)
                alpha = 1;

            AppLogger.getInstance(App.getInstance()).logError("CCThingFan", "after alpha value calculated " + alpha);

            deviceImage.setAlpha(alpha);

        } catch (Exception e) {
            AppLogger.getInstance(App.getInstance()).logDebug("CCThingFan", "Non-Fatal Exception on updateAlphaValue(): " + e);
        }

    }

    /**
     * Sets stepSize before anything else because the progress and currentLevel below depend on it;
     * a step count of 0 throws ArithmeticException. With "value" = "3" and stepSize 25, progress
     * becomes 75 and currentLevel 3. A first entry without a "value" key throws
     * NullPointerException from requireNonNull.
     */
    public void bindLevelStatus(ThingStatus levelStatus) {
        this.levelStatus = levelStatus;
        state = ThingsVM.getThing(levelStatus.getMacId());

        stepSize = 100 / ThingsUtils.getSteps(levelControl);

        HashMap<String, String> payload = ThingsUtils.getFirstStatusEntry(levelStatus);
        Integer value = Integer.parseInt(Objects.requireNonNull(payload.get("value"))) * stepSize;
        currentLevel = value/stepSize;
        levelBar.incrementProgressBy(stepSize);
        levelBar.setProgress(value);
        deviceValue.setVisibility(levelStatus.isValueHidden() ? GONE : VISIBLE);



        HashMap<String, String> map = levelStatus.getValues().get(0);

        Set<String> keys = map.keySet();

        // HashMap order is unspecified, so only the "value" entry is used for the label.
        for (String key :keys)
            if (key.equals("value"))
                deviceValue.setText("Level " + map.get(key));


        updateBulbAlpha(levelStatus);
    }

    /**
     * The next main-control state comes from ThingsUtils.buildNextState, using the first states
     * payload of the control and the current main status, and goes to the topic "macId/topics".
     */
    private void sendControl() {
        ThingsUtils.showOfflineToast(state);
        ThingsUtils.playActionAnimation(context, deviceImage);

        HashMap<String, ArrayList<String>> states = ((StatesPayload)control.getStates().get(0)).getStates();
        HashMap<String, String> controlMap = ThingsUtils.buildNextState(states, thingStatus);

        String controlIdentifier = controlMap.get("control_identifier");
        String controlState = controlMap.get("current_value");
        String identifier = control.getIdentifier();

        String payload = ThingsUtils.buildJsonPayload(identifier, controlIdentifier, controlState, state);
        String url = control.getMacId() + "/" + control.getTopics();

        MqttThingHandler.publishThingMessage(url, payload);
    }

    /**
     * Publishes a level as its decimal string. The control name is the "key" field of the first
     * level status entry, and the payload carries the Thing found by the level control's MAC id.
     */
    private void sendLevel(int value) {

        ThingsUtils.showOfflineToast(state);

        Thing mac = ThingsVM.getThing(levelControl.getMacId());
        HashMap<String, String> map = ThingsUtils.getFirstStatusEntry(levelStatus);
        String identifier = levelControl.getIdentifier();
        String controlName = map.get("key");
        String controlValue = String.valueOf(value);
        String url = levelControl.getMacId() + "/" + levelControl.getTopics();

        String payload = ThingsUtils.buildJsonPayload(identifier, controlName, controlValue, mac);

        MqttThingHandler.publishThingMessage(url, payload);
    }
}
