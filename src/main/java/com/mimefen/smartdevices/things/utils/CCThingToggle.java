/*
 * Shows one accessory as a row with its image, a label and an optional value text, using the
 * cc_things_toggle layout. The label is the status name, or the accessory's name when it has
 * exactly one status, and the value is taken from the status's first entry. When a control is
 * given, tapping the row computes the next state from the bound status and publishes it over MQTT
 * on the control's topic.
 */
package com.mimefen.smartdevices.things.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Set;

public class CCThingToggle extends LinearLayout {

    private ThingAccessory thing;
    private Thing state;
    private ThingStatus thingStatus;
    private AccessoryControl control;
    private Context context;

    private ImageView deviceImage;
    private TextView deviceType;
    private TextView deviceValue;

    private LinearLayout container;

    public CCThingToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupViews();
    }

    public CCThingToggle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupViews();
    }

    /**
     * Stores the control, status and accessory before setupViews, which both wires the click and
     * binds the status from these fields.
     */
    public CCThingToggle(Context context, AccessoryControl control, ThingStatus status, ThingAccessory accessory) {
        super(context);
        this.control = control;
        this.thing = accessory;
        this.thingStatus = status;
        this.context = context;

        setupViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setupViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.cc_things_toggle, this);
        }

        deviceImage = findViewById(R.id.ivDeviceImage);
        deviceType = findViewById(R.id.tvDeviceType);
        container = findViewById(R.id.llContainer);
        deviceValue = findViewById(R.id.tvDeviceValue);

        // Without a control the row only displays state and ignores taps.
        if (control != null)
            container.setOnClickListener(this::onContainerClick);
        if (thingStatus != null)
            bindStatus(thingStatus);
    }

    private void onContainerClick(View view) {
        sendControl();
    }

    /**
     * Can be called again with a fresh status: it replaces the stored status, looks up the Thing
     * for its MAC id again, reloads the image and rewrites the texts.
     */
    public void bindStatus(ThingStatus thingStatus) {
        this.thingStatus = thingStatus;
        state = ThingsVM.getThing(thingStatus.getMacId());

        String status = thingStatus.getStatusName();
        if (thing != null) {

            if (thing.getStatusList().size() == 1)
                status = thing.getThingName();

            String url = ThingsUtils.buildImageUrl(thing, thingStatus);
            AppLogger.getInstance(App.getInstance()).logError("CCThingToggle", "imageUrlForStatus: " + url);
            CCGlide.loadAuthenticatedImage(App.getInstance(), url, deviceImage, App.getInstance().getResources().getDrawable(R.drawable.ic_thing_place_holder, null), 1);
        }

        deviceType.setText(status);
        deviceValue.setVisibility(thingStatus.isValueHidden() ? GONE : VISIBLE);

        HashMap<String, String> map = thingStatus.getValues().get(0);

        Set<String> keys = map.keySet();

        // Each key overwrites the text, so the value shown is that of the last key iterated; for a
        // single-key entry that is its only value.
        for (String key :keys)
                deviceValue.setText(map.get(key));

        // Keeps the isValueHidden choice above and also hides the value whenever the text is blank.
        deviceValue.setVisibility(thingStatus.isValueHidden() || deviceValue.getText().toString().trim().isEmpty() ? GONE : VISIBLE);
    }

    /**
     * The payload carries the Thing found by the bound status's MAC id. The first states payload
     * of the control and the current status give the next control identifier and value, and the
     * topic is "macId/topics".
     */
    private void sendControl() {
        ThingsUtils.showOfflineToast(state);
        ThingsUtils.playActionAnimation(context, container);

        HashMap<String, ArrayList<String>> states = ((StatesPayload)control.getStates().get(0)).getStates();
        String url = control.getMacId() + "/" + control.getTopics();

        HashMap<String, String> controlMap = ThingsUtils.buildNextState(states, thingStatus);
        String controlIdentifier = controlMap.get("control_identifier");
        String controlState = controlMap.get("current_value");
        String identifier = control.getIdentifier();
        String payload = ThingsUtils.buildJsonPayload(identifier, controlIdentifier, controlState, state);

        MqttThingHandler.publishThingMessage(url, payload);
    }
}
