/*
 * Shows one control as a labelled button and publishes an MQTT command for it when pressed. The
 * model constructor stores the control, status and widget, then initView inflates the layout,
 * wires the click and fills the texts. A press runs sendCommand, which builds a payload from the
 * control's first state payload and the stored status. It publishes at once, or through a
 * confirmation dialog whose buttons call confirmSend or cancelDialog.
 */
package com.mimefen.smartdevices.things.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.mqtt.MqttThingHandler;
import com.mimefen.smartdevices.things.model.AccessoryControl;
import com.mimefen.smartdevices.things.model.StatesPayload;
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.model.ThingStatus;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.viewmodel.ThingsVM;

import java.util.HashMap;
import java.util.Iterator;

public class CCThingButton extends LinearLayout {

	private AccessoryControl thing;
	private ThingAccessory widget;
	private ThingStatus status;
	private Context context;
	private TextView label;
	private Button button;
	private AlertDialog dialog;
	/**
	 * The fields must be set before initView, because bindStatus, called from it, reads the
	 * control.
	 */
	public CCThingButton(Context context, AccessoryControl thnigs, ThingStatus status, ThingAccessory widget) {
		super(context);
		this.thing = thnigs;
		this.widget = widget;
		this.status = status;
		this.context = context;
		initView(context);

	}

	public CCThingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

	}

	public CCThingButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void initView(Context context) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null) {
			inflater.inflate(R.layout.cc_things_button, this);
		}

		button = (Button) this.findViewById(R.id.btn);
		label = (TextView) this.findViewById(R.id.text);

		button.setOnClickListener(view -> onButtonClick(view));

		bindStatus(status);
	}

	private void onButtonClick(View view) {
		sendCommand();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	//update thing status
	public void bindStatus(ThingStatus status) {

		// The status argument is not read, and the status field is not replaced, so later presses
		// still use the status given to the constructor.
		String btnText = "";

		//first state value of the first payload that has one
		for (StatesPayload statesPayload: thing.getStates()) {
			// Only the first key the map's iterator yields is used, with its first value. Payloads
			// with empty maps are skipped, and if none has a key the button text stays empty.
			Iterator<String> keys = statesPayload.getStates().keySet().iterator();
			if (keys.hasNext()) {
				String key = keys.next();
				btnText = statesPayload.getStates().get(key).get(0);
				break;
			}
		}
		button.setText(btnText);
		label.setText(thing.getDisplayName());
		AppLogger.getInstance(App.getContext()).logTagged("ButtonText", btnText + " " + thing.getDisplayName());
	}

	/*
	 FEATURE - Button
	 */
	private void sendCommand() {

		//get thing
		Thing parentThing = ThingsVM.getThing(thing.getMacId());

		//check if online
		ThingsUtils.showOfflineToast(parentThing);

		// build state
		HashMap<String, String> stateMap = ThingsUtils.buildNextState(thing.getStates().get(0).getStates(), status);
		// The offline toast does not end the method, so the command is still built. Only these two
		// entries of buildNextState's result are read: the value placed in the payload and the
		// identifier of the field it goes into.
		String currentState = stateMap.get("current_value");
		String identifier = stateMap.get("control_identifier");

		String payload = ThingsUtils.buildJsonPayload(thing.getIdentifier(), identifier, currentState, parentThing);
		// The topic is the MAC id and the control's topics joined by a slash, e.g. "AB12" and
		// "cmd" give "AB12/cmd".
		String topic = thing.getMacId() + "/" + thing.getTopics();


		// With confirmation, the message is published only from the dialog's confirm action, and
		// cancelling sends nothing.
		if (thing.isConfirmationRequired()) {
			showConfirmDialog(thing.getDisplayName(), currentState, topic, payload);
		} else {
			MqttThingHandler.publishThingMessage(topic, payload);
		}

	}

	//show confirmation dialog
	private void showConfirmDialog(String thingName, String currentState, String topic, String payload) {

		String title = App.getContext().getResources().getString(R.string.DIALOG_MESSAGE_CONTROL_CONFIRMATION);
		String message = title + " " + thingName;

		View.OnClickListener confirmListener = (v) -> confirmSend(topic, payload, v);
		View.OnClickListener cancelListener = (v) -> cancelDialog(v);

		// An earlier dialog is closed first, so repeated presses do not stack dialogs.
		if (dialog != null){
			dialog.dismiss();
		}

		//no context to show the dialog with
		if (context == null){
			return;
		}

		dialog = DialogHelper.createDoubleButtonDialog(context, "Alert", message, cancelListener, confirmListener, "Cancel", currentState);
		dialog.show();
	}

	//send payload
	private void confirmSend(String topic, String payload, View view) {
		// The topic and payload were captured when the dialog was built, so a status change while
		// it is open does not alter what is sent.
		if (dialog != null){
			dialog.dismiss();
		}
		MqttThingHandler.publishThingMessage(topic, payload);
	}

	//close dialog
	private void cancelDialog(View view) {
		if (dialog != null){
			dialog.dismiss();
		}
	}


}
