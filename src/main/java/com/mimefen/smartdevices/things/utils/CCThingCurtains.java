/*
 * Shows a curtain control as a device image with type and value texts, plus a row of small image
 * buttons, one per state key. Tapping a button publishes the next value of its key over MQTT. The
 * model constructor keeps the context and looks up the home thing, then initView finds the child
 * views, builds the buttons into the drop area and calls update with empty texts. update stores a
 * new status, refreshes home from it, reloads each button icon and sets the image and texts. A tap
 * plays an animation, and sendCommand builds the payload from the view's tag and the stored
 * status.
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
import com.mimefen.smartdevices.utils.ServerUrls;
import com.mimefen.smartdevices.viewmodel.ThingsVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/*
	Curtain Buttons CCView
 **/

public class CCThingCurtains extends LinearLayout {

	private AccessoryControl thing;
	private ThingAccessory widget;
	private ThingStatus status;
	private LinearLayout container;
	private HashMap<String, ImageView> curtainViews;
	private Thing home;
	private Context context;
	private LinearLayout dropArea;
	private ImageView deviceImage;
	private TextView typeText;
	private TextView valueText;

	public CCThingCurtains(Context context, AccessoryControl thing, ThingStatus status, ThingAccessory widget) {
		super(context);
		this.thing = thing;
		this.widget = widget;
		this.status = status;
		this.context = context;
		// home and the other fields are set before initView, because icon loading during button
		// creation reads them and initView reads context for the inflater.
		home = ThingsVM.getThing(widget.getAccessoryMacId());
		initView();
	}

	public CCThingCurtains(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CCThingCurtains(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public void initView() {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null) {
			inflater.inflate(R.layout.cc_things_curtains, this);
		}

		deviceImage = (ImageView) this.findViewById(R.id.ivDeviceImage);
		typeText = (TextView) this.findViewById(R.id.tvDeviceType);
		container = (LinearLayout) this.findViewById(R.id.llContainer);
		valueText = (TextView) this.findViewById(R.id.tvDeviceValue);
		// The buttons go into dropArea. container is looked up, but this class adds nothing to it.
		dropArea = (LinearLayout) this.findViewById(R.id.llDropArea);

		buildCurtains(thing, status);

		// An empty value and text make update fall back to the status image and the status's own
		// value.
		update(status, "", "");
	}

	public void update(ThingStatus status, String value, String valueText) {

		this.status = status;
		// home follows the MAC id of the latest status, which may differ from the widget's MAC id
		// used in the constructor.
		home = ThingsVM.getThing(status.getMacId());

		for (String key: curtainViews.keySet()) {
			ImageView view = curtainViews.get(key);
			HashMap viewTags = (HashMap)view.getTag();
			loadIcon(status, view, viewTags);
		}

		String thingSubtype = status.getSubtype();

		//set image
		if (widget != null) {
			// A widget with exactly one status entry shows its thing name instead of the status
			// subtype.
			if(widget.getStatusList().size() == 1){
				thingSubtype = widget.getThingName();
			}

			String url = ThingsUtils.buildImageUrl(widget, status);
			if (!value.isEmpty()) {
				String[] urlParts = url.split("/");
				urlParts[urlParts.length - 1] = value + ".png";
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < urlParts.length; i++) {
					if (i == urlParts.length - 1) {
						sb.append(urlParts[i]);
					} else {
						sb.append(urlParts[i]);
						sb.append("/");
					}
				}
				CCGlide.loadAuthenticatedBitmap(App.getContext(), "" + sb, deviceImage, App.getContext().getResources().getDrawable(R.drawable.ic_thing_place_holder, null), 0L);
			} else {
				// Without a value, the image is chosen from the widget and status alone.
				ThingsUtils.loadStatusImage(deviceImage, widget, status);
			}
		}

		typeText.setText(thingSubtype);
		// This needs at least one status map, and only the first is used for the value text.
		HashMap<String, String> states = status.getStatusValues().get(0);
		// The parameter valueText shadows the field, so the TextView is reached through
		// this.valueText.
		if (valueText.isEmpty()) {
			//get status
			for (String key : states.keySet()) {
				// Each value of the first map is set in turn, so the text ends as the last value
				// the map's iterator yields.
				this.valueText.setText(states.get(key));
			}
		} else {
			this.valueText.setText(valueText);
		}

	}

	/*
	 This method takes a list of states for curtain button and build the view according the payload
	 */
	private void buildCurtains(AccessoryControl thing, ThingStatus status) {

		// The map is replaced on each build. If two payloads share a key, both views are added but
		// only the later one is kept here, so update reloads only that view's icon.
		curtainViews = new HashMap<>();
		for (StatesPayload statesPayload: thing.getStates()) {
			for (String key: statesPayload.getStates().keySet()) {
				HashMap<String, ArrayList<String>> stateTemplate = new HashMap<>();
				// A one-key copy is made, so each button's tag carries only its own options.
				stateTemplate.put(key, statesPayload.getStates().get(key));
				ImageView thingInstance = createCurtainButton(status, stateTemplate, thing, key);
				curtainViews.put(key, thingInstance);
				dropArea.addView(thingInstance);
				//on click command
				thingInstance.setOnClickListener(view -> onCurtainClick(view));

			}
		}
	}

	private void onCurtainClick(View view) {
		sendCommand(view);
	}

	private void sendCommand(View view){

		//check if online
		ThingsUtils.showOfflineToast(home);

		//play animation
		ThingsUtils.playActionAnimation(context, view);

		// The offline toast does not stop the tap: the animation has already started and the
		// command is still built and sent.
		String jsonPayload = "";
		HashMap viewTags = (HashMap)view.getTag();
		Set<String> viewKeys = viewTags.keySet();
		//loop through view tag
		for (String key: viewKeys) {
			//get button key
			String stateKey = (String)viewTags.get("buttonKey");
			// Only the tag's state template entry matters. It holds one key, the button's own, so
			// at most one payload is built per tap.
			if (key.equalsIgnoreCase(App.getContext().getString(R.string.thingControlStateWidgetIdentifier))) {
				HashMap<String, ArrayList<String>> symbolStates = (HashMap<String, ArrayList<String>>)viewTags.get(key);
				Set<String> symbolkeys = symbolStates.keySet();

				//loop through states keys
				for (String symbolKey: symbolkeys) {

					ArrayList<String> symbolValues = new ArrayList<>(symbolStates.get(symbolKey));

					//check if the key is from this specific button
					if (symbolKey.equalsIgnoreCase(stateKey)) {
						//If states has more than one value, check the current state to get the next value
						if (symbolValues.size() > 1) {
							String currentValue = "";
							for (HashMap<String, String> statusValue: status.getStatusValues())
							{
								//get current state to remove it from the options
								for (String iKey : statusValue.keySet()) {
									if (iKey.equalsIgnoreCase(stateKey)) {
										// If several status maps hold this key, the last one seen
										// wins. If none does, nothing is removed below and the
										// first option is sent.
										currentValue = statusValue.get(iKey);
									}
								}
							}
							// The current value is removed from a copy, so the options held in
							// the tag stay for the next click.
							symbolValues.remove(currentValue);
							//next value
							String nextValue = symbolValues.get(0);
							jsonPayload = ThingsUtils.buildJsonPayload(thing.getIdentifier(), stateKey, nextValue, home);
						} else {
							//single state
							jsonPayload = ThingsUtils.buildJsonPayload(thing.getIdentifier(), stateKey, symbolValues.get(0), home);
						}
					}
				}
			}
		}
		// An empty payload means no key matched, so nothing is published, although the toast and
		// animation have already run.
		if (!jsonPayload.isEmpty()) {
			//topic for mqtt
			String topic = thing.getMacId() + "/" + thing.getTopics();
			AppLogger.getInstance(App.getContext()).logTagged("PublishControlJSON", "JSON " + jsonPayload + " - topic " + topic);
			MqttThingHandler.publishThingMessage(topic, jsonPayload);
		}

	}

	/*
	 This method create a Button object
	 **/
	//TODO - Create a fancier view with a background sized according to the number of buttons
	private ImageView createCurtainButton(ThingStatus status, HashMap<String, ArrayList<String>> states, AccessoryControl control, String buttonKey) {

		ImageView curtain = new ImageView(App.getContext());

		//set layout
		RelativeLayout.LayoutParams rp = createLayoutParams(dpToPx(35), dpToPx(35));
		// The button is 35dp square with 8dp margins: at a density of 3.0 that is 105 pixels with
		// 24-pixel margins.
		curtain.setScaleType(ImageView.ScaleType.CENTER_CROP);
		curtain.setLayoutParams(rp);

		//set tag

		HashMap<String, Object> viewTags = new HashMap<>();
		Resources resources = App.getContext().getResources();
		viewTags.put(resources.getString(R.string.thingStatus), status);
		viewTags.put(resources.getString(R.string.thingControlStateWidgetIdentifier), states);
		viewTags.put(resources.getString(R.string.thingControls),control);
		// sendCommand reads this same literal key to find which state the button controls.
		viewTags.put("buttonKey", buttonKey);

		curtain.setTag(viewTags);
		curtain.setImageResource(R.drawable.ic_thing_place_holder);
		loadIcon(status, curtain, viewTags);

		return curtain;
	}

	//download image and set it to imageview
	private void loadIcon(ThingStatus status, ImageView imageView, HashMap<String, Object>viewTags){

		String resourceId = App.getContext().getResources().getString(R.string.thingControlStateWidgetIdentifier);
		HashMap<String, ArrayList<String>> symbolStates = (HashMap<String, ArrayList<String>>)viewTags.get(resourceId);

		// current_value from the button's one-key template names the icon file.
		HashMap<String, String> symbolState = ThingsUtils.buildNextState(symbolStates, status);
		String currentValue = symbolState.get("current_value");

		//use the home thing if the control belongs to it, else look up the control's own thing
		String url = "";
		// home is read as update last set it, so after a status from another MAC id the lookup
		// branch below is taken.
		if (home.getMacId().equalsIgnoreCase(thing.getMacId())) {
			url = ServerUrls.getThingsApiAddress() + home.getDeviceDescription().getManufacturer() + "/";
		} else {
			Thing t = ThingsVM.getThing(thing.getMacId());
			url = ServerUrls.getThingsApiAddress() + t.getDeviceDescription().getManufacturer() + "/";
		}

		String fullUrl = url + widget.getAccessoryType() + "/" + thing.getIconType() + "/" + currentValue + ".png";
		// Spaces become underscores and the whole URL is lowercased; e.g. value "Half Open" gives
		// the file "half_open.png".
		String replaced = fullUrl.replace(" ", "_").toLowerCase();
		Drawable errorDrawable = App.getContext().getDrawable(R.drawable.ic_thing_status_place_holder);

		CCGlide.loadAuthenticatedImage(App.getContext(), replaced, imageView, errorDrawable, 0L);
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
		rp.bottomMargin = dpToPx(8);
		rp.rightMargin = dpToPx(8);
		rp.leftMargin = dpToPx(8);
		rp.topMargin = dpToPx(8);
		return rp;
	}

	private static int dpToPx(int dp) {
		// The density-scaled value is rounded: 8dp at a density of 2.625 is exactly 21 pixels, and
		// 35dp at 2.625 is 91.875, which rounds to 92.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, App.getContext().getResources().getDisplayMetrics()));
	}

}
