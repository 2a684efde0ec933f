/*
 * Shows one image button per state key of a control and publishes the next value of that key over
 * MQTT when a button is tapped. The model constructor looks up the home thing from the widget's
 * MAC id before initView, because icon loading reads it. buildButtons creates the image views,
 * tags each one with its state template and key, and keeps them in buttonViews. refresh stores a
 * new status and reloads every icon from it. publishControls reads the tapped view's tag together
 * with the status field to pick the value to send.
 */
package com.mimefen.smartdevices.things.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import com.mimefen.smartdevices.utils.ServerUrls;
import com.mimefen.smartdevices.viewmodel.ThingsVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class CCThingButtonArray extends LinearLayout {

	private AccessoryControl thing;
	private ThingAccessory widget;
	private ThingStatus status;
	private LinearLayout container;
	private HashMap<String, ImageView> buttonViews;
	private Thing home;

	public CCThingButtonArray(Context context, AccessoryControl thing, ThingStatus status, ThingAccessory widget) {
		super(context);
		this.thing = thing;
		this.widget = widget;
		this.status = status;
		// This must run before initView, because loadIcon, called while the buttons are created,
		// compares home's MAC id with the control's.
		home = ThingsVM.getThing(widget.getAccessoryMacId());
		initView(context);

	}

	public CCThingButtonArray(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

	}

	public CCThingButtonArray(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void initView(Context context) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null) {
			inflater.inflate(R.layout.cc_things_button_array, this);
		}

		container = (LinearLayout) this.findViewById(R.id.llDropArea);

		// The buttons are built before refresh, because refresh walks buttonViews and needs the
		// map filled.
		buildButtons(thing, status);


		refresh(status);
	}



	public void refresh(ThingStatus status) {

		// The status is stored so that later taps pick the next value against it. The status saved
		// in each view tag is not replaced.
		this.status = status;

		for (String key: buttonViews.keySet()) {
			ImageView view = buttonViews.get(key);
			// The tag is the map built in createButton, and loadIcon reads only its state template
			// entry.
			HashMap viewTags = (HashMap)view.getTag();
			loadIcon(status, view, viewTags);
		}

	}

	private void publishControls(View view) {

		//check if online
		ThingsUtils.showOfflineToast(home);


		String jsonPayload = "";
		HashMap viewTags = (HashMap)view.getTag();
		Set<String> viewKeys = viewTags.keySet();

		for (String key: viewKeys) {

			// Each tag's state template holds a single key equal to buttonKey, so the inner match
			// below succeeds at most once per tap and sets jsonPayload once.
			String stateKey = (String)viewTags.get("buttonKey");
			
			if (key.equalsIgnoreCase(App.getContext().getString(R.string.thingControlStateWidgetIdentifier))) {
				HashMap<String, ArrayList<String>> symbolStates = (HashMap<String, ArrayList<String>>)viewTags.get(key);
				Set<String> symbolkeys = symbolStates.keySet();


				for (String symbolKey: symbolkeys) {

					ArrayList<String> symbolValues = new ArrayList<>(symbolStates.get(symbolKey));

					if (symbolKey.equalsIgnoreCase(stateKey)) {
						// With one option there is nothing to toggle, so that value is sent on
						// every tap.
						if (symbolValues.size() > 1) {
							String currentValue = "";
							// The current value is the status value stored under this button's state key.
							for (HashMap<String, String> statusValue: status.getStatusValues())
							{
								// If several status maps hold this key, the last one seen wins. If
								// none does, currentValue stays empty, the removal below changes
								// nothing, and the first option is sent.
								for (String iKey : statusValue.keySet()) {
									if (iKey.equalsIgnoreCase(stateKey)) {
										currentValue = statusValue.get(iKey);
									}
								}
							}
							// Removing the current value leaves the next option at index 0; for
							// options ["open","close"] and current "open" the next is "close".
							// It is removed from a copy, so the options stored in the tag stay.
							symbolValues.remove(currentValue);
							String nextValue = symbolValues.get(0);
							jsonPayload = ThingsUtils.buildJsonPayload(thing.getIdentifier(), stateKey, nextValue, home);
						} else {
							jsonPayload = ThingsUtils.buildJsonPayload(thing.getIdentifier(), stateKey, symbolValues.get(0), home);
						}
					}
				}
			}
		}
		// An empty payload means no state key matched, so nothing is published, although the
		// offline toast has already run.
		if (!jsonPayload.isEmpty()) {
			String topic = thing.getMacId() + "/" + thing.getTopics();
			AppLogger.getInstance(App.getContext()).logTagged("PublishControlJSON", "JSON " + jsonPayload + " - topic " + topic);
			MqttThingHandler.publishThingMessage(topic, jsonPayload);
		}
	}

	/*
	 This method takes a list of states for array button and build the view according the payload
	 */
	private void buildButtons(AccessoryControl thing, ThingStatus status) {

		// The map is replaced on each build. If two payloads share a key, both views are added to
		// the container but the map keeps only the later one, so refresh reaches only that view.
		buttonViews = new HashMap<>();
		for (StatesPayload statesPayload: thing.getStates()) {
			for (String key: statesPayload.getStates().keySet()) {
				// A one-key copy of the payload is made, so each button's tag carries only its own
				// options.
				HashMap<String, ArrayList<String>> stateTemplate = new HashMap<>();
				stateTemplate.put(key, statesPayload.getStates().get(key));
				ImageView thingInstance = createButton(status, stateTemplate, thing, key);
				buttonViews.put(key, thingInstance);

				container.addView(thingInstance);
				thingInstance.setOnClickListener(view -> onButtonClick(view));

			}
		}

	}

	private void onButtonClick(View view){
		publishControls(view);
	}


	/*
	 This method create a Button object
	 **/
	//TODO - Create a fancier view with a background sized according to the number of buttons
	private ImageView createButton(ThingStatus status, HashMap<String, ArrayList<String>> states, AccessoryControl thing, String key) {

		ImageView button = new ImageView(App.getContext());

		//set layout
		RelativeLayout.LayoutParams rp = createLayoutParams(dpToPx(60), dpToPx(60));
		// 60dp is converted to pixels for both sides: at a density of 2.0 the button is 120 by 120
		// pixels, with 4dp (8-pixel) margins.
		button.setScaleType(ImageView.ScaleType.CENTER_CROP);
		button.setLayoutParams(rp);

		//set tag

		HashMap<String, Object> viewTags = new HashMap<>();
		Resources resources = App.getContext().getResources();
		viewTags.put(resources.getString(R.string.thingStatus), status);
		viewTags.put(resources.getString(R.string.thingControlStateWidgetIdentifier), states);
		viewTags.put(resources.getString(R.string.thingControls), thing);
		// This is a literal key rather than a string resource, and publishControls reads it under
		// the same literal.
		viewTags.put("buttonKey", key);

		button.setTag(viewTags);

		//set default image - while it downloads
		button.setImageResource(R.drawable.ic_thing_place_holder);
		loadIcon(status, button, viewTags);

		return button;
	}

	//download image and set it to imageview
	private void loadIcon(ThingStatus status, ImageView buttonIcon, HashMap<String, Object>viewTags){

		String resourceId = App.getContext().getResources().getString(R.string.thingControlStateWidgetIdentifier);
		HashMap<String, ArrayList<String>> symbolStates = (HashMap<String, ArrayList<String>>)viewTags.get(resourceId);

		// The one-key template is passed, so the result's current_value belongs to this button's
		// key, and it names the icon file.
		HashMap<String, String> symbolState = ThingsUtils.buildNextState(symbolStates, status);
		String currentValue = symbolState.get("current_value");

		//use the home thing if the control belongs to it, else look up the control's own thing
		String url = "";
		// Either way, only the manufacturer is taken from the thing to build the URL prefix.
		if (home.getMacId().equalsIgnoreCase(thing.getMacId())) {
			url = ServerUrls.getThingsApiAddress() + home.getDeviceDescription().getManufacturer() + "/";
		} else {
			Thing t = ThingsVM.getThing(thing.getMacId());
			url = ServerUrls.getThingsApiAddress() + t.getDeviceDescription().getManufacturer() + "/";
		}

		String fullUrl = url + widget.getAccessoryType() + "/" + thing.getIconType() + "/" + currentValue + ".png";
		// Spaces become underscores and the whole URL, host included, is lowercased. For example,
		// icon type "Up Arrow" and value "Open" end the path with "up_arrow/open.png".
		String replaced = fullUrl.replace(" ", "_").toLowerCase();
		Drawable errorDrawable = App.getContext().getDrawable(R.drawable.ic_thing_status_place_holder);

		CCGlide.loadAuthenticatedImage(App.getContext(), replaced, buttonIcon, errorDrawable, 0L);
	}

	/*
	 Utils Method
	 - Set layout parameter
	 - make 'density independent pixel' unit
	 **/
	private static RelativeLayout.LayoutParams createLayoutParams(int w, int h) {
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(w, h);
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		rp.addRule(RelativeLayout.ALIGN_PARENT_END);
		rp.bottomMargin = dpToPx(4);
		rp.rightMargin = dpToPx(4);
		rp.leftMargin = dpToPx(4);
		rp.topMargin = dpToPx(4);
		return rp;
	}

	private static int dpToPx(int dp) {
		// The density-scaled value is rounded: 4dp at a density of 1.5 is 6 pixels, and 60dp at
		// 1.5 is 90.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, App.getContext().getResources().getDisplayMetrics()));
	}

}
