/*
 * Shows one accessory as a tappable card with its image and a label, using the cc_things_toggle
 * layout. The label is the control's display name, or the accessory's name when it has exactly one
 * status. Each tap computes the control's next state from the bound status and publishes it over
 * MQTT on the control's topic.
 */
package com.mimefen.smartdevices.things.utils;

import android.content.Context;
import android.support.v7.widget.CardView;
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

public class CCThingImageView extends LinearLayout {

    private ThingAccessory thing;
    private Thing state;
    private ThingStatus thingStatus;
    private AccessoryControl control;
    private Context context;

    private ImageView deviceImage;
    private TextView deviceType;

    private CardView container;

    public CCThingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public CCThingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    /**
     * Stores the control, status and accessory before setupViews, which binds the status at once;
     * the context field is set only here.
     */
    public CCThingImageView(Context context, AccessoryControl control, ThingStatus status, ThingAccessory accessory) {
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

    /**
     * Binding happens only when a status was given; until bindStatus is called, the image and
     * label keep the layout's defaults.
     */
    public void setupViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.cc_things_toggle, this);
        }

        deviceImage = findViewById(R.id.ivDeviceImage);
        deviceType = findViewById(R.id.tvDeviceType);
        container = findViewById(R.id.cardViewContainer);

        container.setOnClickListener(this::onCardClick);
        if (thingStatus != null) {
            bindStatus(thingStatus);
        }
    }

    private void onCardClick(View view) {
        sendControl();
    }

    /**
     * Can be called again with a fresh status: it replaces the stored status, looks up the Thing
     * for its MAC id again, and reloads the image.
     */
    public void bindStatus(ThingStatus thingStatus) {
        this.thingStatus = thingStatus;
        state = ThingsVM.getThing(thingStatus.getMacId());

        String status = control.getDisplayName();
        if (thing != null) {

            if (thing.getStatusList().size() == 1)
                status = thing.getThingName();

            String url = ThingsUtils.buildImageUrl(thing, thingStatus);
            CCGlide.loadAuthenticatedBitmap(App.getInstance(), url, deviceImage, App.getInstance().getResources().getDrawable(R.drawable.ic_thing_place_holder, null), 0);
        }

        deviceType.setText(status);
    }

    /**
     * Unlike the toggle, the payload carries the Thing found by the control's own MAC id rather
     * than the one from the bound status. The first states payload of the control and the current
     * status give the next control identifier and value, and the topic is "macId/topics".
     */
    private void sendControl() {

        ThingsUtils.showOfflineToast(state);

        Thing mac = ThingsVM.getThing(control.getMacId());

        HashMap<String, ArrayList<String>> states = ((StatesPayload)control.getStates().get(0)).getStates();
        HashMap<String, String> controlMap = ThingsUtils.buildNextState(states, thingStatus);

        String controlIdentifier = controlMap.get("control_identifier");
        String controlState = controlMap.get("current_value");
        String identifier = control.getIdentifier();
        String payload = ThingsUtils.buildJsonPayload(identifier, controlIdentifier, controlState, mac);

        String url = control.getMacId() + "/" + control.getTopics();

        AppLogger.getInstance(App.getInstance()).logTagged("controlHandler", "CCThingImageView " + url + " " + payload);

        MqttThingHandler.publishThingMessage(url, payload);
    }
}
