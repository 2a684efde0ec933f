/*
 * Turns smart-device control definitions (AccessoryControl, StatesPayload) and live status values
 * (ThingStatus) into Android views, and maps scene, device and room names to drawable resources.
 * createControlLayout builds a single control row: it reads the first status entry, switches on
 * the control type, and calls private factories that create the widget, give it a generated id and
 * tag it with a map of identifiers, so the name label can be placed START_OF it.
 * buildControlsLayout builds a whole screen in three passes, over statuses, then leftover
 * controls, then accessory notifications. It packs half-width widgets two to a weighted row and
 * returns the view tree together with a widget map. The other static helpers derive next or close
 * states, JSON command payloads, status image URLs and dp-to-pixel sizes.
 */
package com.mimefen.smartdevices.things.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.model.AccessoryControl;
import com.mimefen.smartdevices.things.model.StatesPayload;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.things.model.ThingNotification;
import com.mimefen.smartdevices.things.model.ThingRecord;
import com.mimefen.smartdevices.things.model.ThingStatus;
import com.mimefen.smartdevices.things.model.TriggerSetting;
import com.mimefen.smartdevices.things.ui.widgets.CCThingSeekBar;
import com.mimefen.smartdevices.things.ui.widgets.CCThingTTLockFingerprint;
import com.mimefen.smartdevices.things.ui.widgets.CCThingTTLockICCard;
import com.mimefen.smartdevices.things.ui.widgets.CCThingTTLockPasscode;
import com.mimefen.smartdevices.things.ui.widgets.CCThingTT_LOCK;
import com.mimefen.smartdevices.things.ui.widgets.CCThingTT_UNLOCK;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CCGlide;
import com.mimefen.smartdevices.utils.ServerUrls;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;
import com.mimefen.smartdevices.viewmodel.ThingNotificationVM;
import com.mimefen.smartdevices.viewmodel.ThingsVM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Has no fields and only static methods, so calls share nothing except the application context
 * from App.getAppContext() and the data read from the view models.
 */
public class ThingsUtils {

    /**
     * Collects one "key"/"value" pair from the control's own state definitions, not from a live
     * status. For each StatesPayload it takes the first key the map's iterator yields and that
     * key's first listed value. Because the outer loop keeps going, a later payload overwrites an
     * earlier one: [{power:[ON,OFF]}, {mode:[AUTO]}] gives key=mode, value=AUTO. An empty value
     * list throws after "key" is stored; the exception is logged and the partial map, holding
     * "key" but no "value", is returned. Null states are logged the same way and give an empty
     * map.
     */
    public static HashMap<String, String> getControlStatus(AccessoryControl control) {
        HashMap<String, String> status = new HashMap<>();
        try {
            for (StatesPayload payload : control.getStates()) {
                Iterator<String> iterator = payload.getStates().keySet().iterator();
                while (iterator.hasNext()) {
                    String identifier = iterator.next();
                    // HashMap iteration order is not insertion order, so when a payload has
                    // several keys, the "first" key is whichever one the iterator yields first.
                    status.put("key", identifier);
                    ArrayList<String> values = payload.getStates().get(identifier);
                    status.put("value", values.get(0));
                    // Leaves only the inner loop, so just one key is read from each payload before
                    // moving on to the next payload.
                    break;
                }
            }
        } catch (Exception e) {
            // Failures are logged at debug level and swallowed; the caller gets whatever was
            // filled in before the failure.
            AppLogger.getInstance(App.getAppContext()).logDebug("ThingsUtils", "Non-Fatal Exception at getCurrentStatus: " + e);
        }
        return status;
    }

    /**
     * Method to create layout.
     *
     * @param control accessoryControl
     * @param status  thingStatus {@link ThingStatus}
     * @return HashMap.
     */
    public static HashMap<String, Object> createControlLayout(AccessoryControl control, ThingStatus status) {
        // Result map: "relative_layout" always holds the container, plus at most one entry named
        // after the widget ("toggle", "button", "switch", "seek_bar", "button_array" or
        // "image_view") when the type matched and the widget was built.
        HashMap<String, Object> hashMap = new HashMap<>();

        // Outer row that holds both the name label and the widget; every branch adds into it, and
        // an unmatched control type leaves it empty.
        RelativeLayout container = new RelativeLayout(App.getAppContext());
        container.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        // Shared label params; each widget branch adds START_OF with that widget's generated id,
        // so the label fills the width up to the widget instead of overlapping it.
        RelativeLayout.LayoutParams nameLayoutParameters = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        nameLayoutParameters.addRule(RelativeLayout.CENTER_VERTICAL);
        nameLayoutParameters.addRule(RelativeLayout.ALIGN_PARENT_START);
        nameLayoutParameters.bottomMargin = dpToPx(4);
        nameLayoutParameters.topMargin = dpToPx(4);
        TextView tvControl = createNameLabel(control);

        // Stays empty when no status is given, so the "key" and "value" lookups below return null.
        HashMap<String, String> currentState = new HashMap<>();
        if (status != null) {
            // getFirstStatusEntry keeps the first key of the last non-empty status map, so with
            // several status maps the widget reflects the last one.
            currentState = getFirstStatusEntry(status);
        }

        // Tag map attached to the created widget. It holds the current status key as
        // "action_identifier" when one is known, plus the control object and its identifier, so
        // code that holds only the view can recover which control and state it represents.
        HashMap<String, Object> hashMap1 = new HashMap<>();
        if (currentState.containsKey("key")) {
            hashMap1.put("action_identifier", currentState.get("key"));
        }
        hashMap1.put("control_object", control);
        hashMap1.put("control_identifier", control.getIdentifier());

        // Matching is exact and case-sensitive ("seekBar", "buttonArray", "imageView"); any other
        // type adds nothing to the container, not even the label.
        switch (control.getType()) {
            case "toggle": {
                // currentState has no "value" when status is null or empty. This passes null into
                // the toggle helper.
                ToggleButton toggleButton = createToggleButton(currentState.get("value"));
                // Each call builds a new tag map, so no two widgets share one.
                toggleButton.setTag(hashMap1);
                container.addView(toggleButton);
                // The generated id set in createToggleButton is what makes this START_OF rule
                // resolvable.
                nameLayoutParameters.addRule(RelativeLayout.START_OF, toggleButton.getId());
                tvControl.setLayoutParams(nameLayoutParameters);
                container.addView(tvControl);
                hashMap.put("toggle", toggleButton);
                break;
            }
            case "button": {
                // createButton leaves the payload's states map as the button's tag; its toString
                // is kept below as "control_hashMap" before the tag is replaced.
                Button button = createButton(control);
                String tag = button.getTag().toString();
                // Unlike the other branches, the button reads its action from the control
                // definition. "action_identifier" here overwrites the status-derived key with the
                // first state key of the definition, and "action_state" becomes that key's first
                // listed value.
                HashMap<String, String> currentStatus = getControlStatus(control);
                hashMap1.put("control_hashMap", tag);
                hashMap1.put("action_identifier", currentStatus.get("key"));
                hashMap1.put("action_state", currentStatus.get("value"));

                // Replaces the states-map tag from createButton with the full tag map.
                button.setTag(hashMap1);
                container.addView(button);
                nameLayoutParameters.addRule(RelativeLayout.START_OF, button.getId());
                tvControl.setLayoutParams(nameLayoutParameters);
                container.addView(tvControl);
                hashMap.put("button", button);
                break;
            }
            case "switch": {
                // The switch starts checked only when the status value is exactly "ON"; a
                // lowercase "on" counts as off here.
                Switch switchProperty = createSwitch(currentState.get("value"));
                switchProperty.setTag(hashMap1);
                container.addView(switchProperty);
                nameLayoutParameters.addRule(RelativeLayout.START_OF, switchProperty.getId());
                tvControl.setLayoutParams(nameLayoutParameters);
                container.addView(tvControl);
                hashMap.put("switch", switchProperty);
                break;
            }
            case "seekBar": {
                // Label and seek bar are stacked vertically in their own layout, so this branch
                // adds no START_OF rule.
                LinearLayout layoutSeekBar = new LinearLayout(App.getAppContext());
                layoutSeekBar.setOrientation(LinearLayout.VERTICAL);
                layoutSeekBar.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

                SeekBar seekBar = createSeekBar();
                // getSteps returns 1 unless a state payload defines "steps", and the integer
                // division turns that count into a percent per step on the default 0 to 100 bar.
                // Example: steps 4 gives stepValue 25, and a status value "2" gives progress 50.
                // Steps 3 gives 33, so the top step reaches 99 rather than 100.
                int steps = getSteps(control);
                int stepValue = 100 / steps;
                // The status value must be an integer string; it is treated as a step index and
                // scaled by stepValue.
                Integer value = Integer.parseInt(currentState.get("value")) * stepValue;
                seekBar.incrementProgressBy(stepValue);
                seekBar.setProgress(value);

                // "steps" holds the per-step increment (25 in the example above), not the number
                // of steps.
                hashMap1.put("steps", stepValue);
                // Storing the label in the seek bar's tag gives code that holds only the seek bar
                // a reference to its label.
                hashMap1.put("tvControl", tvControl);
                seekBar.setTag(hashMap1);

                tvControl.setLayoutParams(nameLayoutParameters);
                layoutSeekBar.addView(tvControl);
                layoutSeekBar.addView(seekBar);
                container.addView(layoutSeekBar);
                hashMap.put("seek_bar", seekBar);
                break;
            }
            case "buttonArray":
                // Null when the control has no control image; the label then gets no START_OF rule
                // and fills the row.
                RelativeLayout imagesView = buildButtonArrayLayout(control, status);
                if (imagesView != null) {
                    container.addView(imagesView);
                    nameLayoutParameters.addRule(RelativeLayout.START_OF, imagesView.getId());
                }
                tvControl.setLayoutParams(nameLayoutParameters);
                container.addView(tvControl);
                HashMap<String, Object> tempHash = new HashMap<>();
                // The row's tag is the list of ImageViews built in createImageViewRow. A new empty
                // list is used when no row was built, so the "image_views" entry is never null.
                tempHash.put("image_views", imagesView != null ? imagesView.getTag() : new ArrayList<ImageView>());
                hashMap.put("button_array", tempHash);
                break;
            case "imageView":
                // Only the first StatesPayload drives the image. With no payloads nothing is
                // added, so the returned map lacks "image_view" and the container stays empty.
                if (control.getStates().size() > 0) {
                    StatesPayload imageViewPayload = control.getStates().get(0);
                    ImageView imageView;
                    imageView = createStatusImage(status, imageViewPayload.getStates(), control);
                    container.addView(imageView);
                    nameLayoutParameters.addRule(RelativeLayout.START_OF, imageView.getId());
                    tvControl.setLayoutParams(nameLayoutParameters);
                    container.addView(tvControl);
                    hashMap.put("image_view", imageView);
                }
                break;
        }

        // Added for every control type, unmatched ones included, so callers can always attach the
        // row.
        hashMap.put("relative_layout", container);
        return hashMap;
    }

    /**
     * Scans every payload and keeps the last "steps" value found; payloads without it leave the
     * value unchanged. Example: [{power:[ON]}, {steps:["5"]}] returns 5. A non-numeric or empty
     * "steps" list throws; the exception is logged and the value found so far is returned, which
     * is 1 if none was found.
     */
    public static int getSteps(AccessoryControl control) {
        int value = 1;
        try {
            for (StatesPayload payload : control.getStates()) {
                if (payload.getStates().containsKey("steps")) {
                    value = Integer.parseInt(payload.getStates().get("steps").get(0));
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance(App.getAppContext()).logDebug("ThingsUtils", "Non-Fatal Exception: " + Arrays.toString(e.getStackTrace()));
        }
        return value;

    }

    /**
     * Returns null when the control has no control image, and createControlLayout checks for that
     * before adding the row.
     */
    private static RelativeLayout buildButtonArrayLayout(AccessoryControl control, ThingStatus status) {
        if (control.hasControlImage()) {
            return createImageViewRow(control, status);
        }
        return null;
    }

    /**
     * Builds one 40dp ImageView for every state key of every payload, in a horizontal strip inside
     * an end-aligned wrapper. The ImageView list is set as the wrapper's tag before the loop;
     * because it is the same list object, the tag ends up holding every view added below. The
     * wrapper gets a generated id so the name label can be placed START_OF it. Example: payloads
     * with one key and with two keys give three images.
     */
    private static RelativeLayout createImageViewRow(AccessoryControl control, ThingStatus status) {
        RelativeLayout rootView = new RelativeLayout(App.getAppContext());
        rootView.setLayoutParams(createDefaultLayoutParams());
        rootView.setId(View.generateViewId());
        LinearLayout layoutImageViews = new LinearLayout(App.getAppContext());
        layoutImageViews.setOrientation(LinearLayout.HORIZONTAL);
        layoutImageViews.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        ArrayList<ImageView> imageViews = new ArrayList<>();
        rootView.setTag(imageViews);

        for (StatesPayload payload : control.getStates()) {
            Iterator<String> iterator = payload.getStates().keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Each image gets a one-entry map holding only its own key and values, so each
                // image's tag identifies a single state.
                HashMap<String, ArrayList<String>> state = new HashMap<>();
                state.put(key, payload.getStates().get(key));
                ImageView imageView = createStatusImage(status, state, control);
                imageViews.add(imageView);
                layoutImageViews.addView(imageView);
            }
        }
        rootView.addView(layoutImageViews);
        return rootView;
    }

    /**
     * Creates a fixed 40dp square image aligned to the parent's end, showing the placeholder
     * drawable on the bg_things_image background; nothing here loads the picture for the status.
     * Its tag map is keyed by three string resources and carries the status (possibly null), the
     * state map the image belongs to and the control.
     */
    private static ImageView createStatusImage(ThingStatus status, HashMap<String, ArrayList<String>> stateIdentifier, AccessoryControl control) {
        ImageView imageView = new ImageView(App.getAppContext());
        RelativeLayout.LayoutParams layoutParams = createImageLayoutParams(dpToPx(40), dpToPx(40));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(layoutParams);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(App.getAppContext().getResources().getString(R.string.thingStatus), status);
        hashMap.put(App.getAppContext().getResources().getString(R.string.thingControlStateWidgetIdentifier), stateIdentifier);
        hashMap.put(App.getAppContext().getResources().getString(R.string.thingControls), control);
        imageView.setTag(hashMap);
        imageView.setImageResource(R.drawable.ic_thing_place_holder);
        imageView.setBackground(App.getAppContext().getResources().getDrawable(R.drawable.bg_things_image));
        return imageView;
    }

    /**
     * Searches the status maps in list order and returns the value from the first map that
     * contains the key; that value can be null if the map stores null. Returns "" for a null
     * status or when no map has the key, so callers can test the result with isEmpty().
     */
    public static String getStatusValue(ThingStatus status, String key) {
        if (status == null) {
            return "";
        }

        for (HashMap<String, String> hashMap : status.getStatusValues()) {
            if (hashMap.containsKey(key)) {
                return hashMap.get(key);
            }
        }
        return "";
    }

    /**
     * Fixed-size params that place the view at the parent's end, centred vertically, with 2dp side
     * gaps between neighbouring images and 4dp above and below.
     */
    private static RelativeLayout.LayoutParams createImageLayoutParams(int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.bottomMargin = dpToPx(4);
        params.rightMargin = dpToPx(2);
        params.leftMargin = dpToPx(2);
        params.topMargin = dpToPx(4);
        return params;
    }

    /**
     * Wrap-content params that place the view at the parent's end, centred vertically, with 4dp
     * top and bottom margins. Each call returns a new object, so callers such as createButton can
     * change the height without affecting other widgets.
     */
    private static RelativeLayout.LayoutParams createDefaultLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.bottomMargin = dpToPx(4);
        params.topMargin = dpToPx(4);
        return params;
    }

    /**
     * Places the given layout before a new switch inside a new wrapper and returns both, under
     * "switch" and "relative_layout". The passed layout's own layout params are replaced. It must
     * not already have a parent, because Android's addView rejects a child that has one. The
     * switch starts unchecked.
     */
    public static HashMap<String, View> wrapWithSwitch(RelativeLayout relativeLayout) {
        RelativeLayout wrapper = new RelativeLayout(App.getAppContext());
        // "OFF" makes createSwitch return an unchecked switch; the next line then replaces the
        // thumb drawable that createSwitch had tinted.
        Switch aSwitch = createSwitch("OFF");
        aSwitch.setThumbDrawable(App.getAppContext().getDrawable(R.drawable.bg_switch_thumb));
        wrapper.addView(aSwitch);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // START_OF refers to the switch's generated id, keeping the wrapped layout before it with
        // an 8dp gap.
        layoutParams.addRule(RelativeLayout.START_OF, aSwitch.getId());
        layoutParams.setMarginEnd(dpToPx(8));

        relativeLayout.setLayoutParams(layoutParams);
        wrapper.addView(relativeLayout);
        HashMap<String, View> hashMap = new HashMap<>();
        hashMap.put("switch", aSwitch);
        hashMap.put("relative_layout", wrapper);
        return hashMap;
    }

    /**
     * The labels and the initial checked state come from parseStateWords. Example: "lock" gives
     * text-on LOCK, text-off UNLOCK and checked true; "UNLOCK" gives the same labels, unchecked.
     */
    private static ToggleButton createToggleButton(String statusValue) {
        RelativeLayout.LayoutParams params = createDefaultLayoutParams();
        int id = View.generateViewId();
        ToggleButton button = new ToggleButton(App.getAppContext());
        // The parser returns an empty map for words it does not recognise or a missing value. In
        // that case "state" is null, and the button starts unchecked.
        HashMap<String, String> stateWords = parseStateWords(statusValue == null ? "" : statusValue);
        // Both labels are null for words the parser does not recognise.
        String trueValue = stateWords.get("true");
        String falseValue = stateWords.get("false");
        String isChecked = stateWords.get("state");

        button.setTextOff(falseValue);
        button.setTextOn(trueValue);
        // Only the exact string "true" from the parser checks the button.
        button.setChecked("true".equals(isChecked));
        button.setId(id);
        button.setLayoutParams(params);
        return button;
    }

    /**
     * Returns the value of the first key in the first non-empty status map, skipping empty maps,
     * and "" when there is none. A null status throws inside the try; the exception is logged and
     * "" is returned as well. Example: [{}, {power:ON}] returns "ON".
     */
    public static String getFirstStatusValue(ThingStatus status) {
        String value = "";
        try {
            for (HashMap<String, String> payload : status.getStatusValues()) {
                Iterator<String> iterator = payload.keySet().iterator();
                while (iterator.hasNext()) {
                    String identifier = iterator.next();
                    return payload.get(identifier);
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance(App.getAppContext()).logDebug("ThingsUtils", "Non-Fatal Exception at getCurrentStatus: " + e);
        }
        return value;
    }

    /**
     * Unlike getFirstStatusValue, this does not stop at the first map. The break leaves only the
     * inner loop, so each non-empty map overwrites the result and the pair comes from the last
     * non-empty map. Example: [{power:ON}, {speed:3}] gives key=speed, value=3. With no entries,
     * or a null status, the map is empty and get("value") returns null.
     */
    public static HashMap<String, String> getFirstStatusEntry(ThingStatus status) {
        HashMap<String, String> map = new HashMap<>();
        try {
            for (HashMap<String, String> payload : status.getStatusValues()) {
                Iterator<String> iterator = payload.keySet().iterator();
                while (iterator.hasNext()) {
                    String identifier = iterator.next();
                    map.put("key", identifier);
                    map.put("value", payload.get(identifier));
                    break;
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance(App.getAppContext()).logDebug("ThingsUtils", "Non-Fatal Exception at getCurrentStatus: " + e);
        }
        return map;
    }

    /**
     * The button text is the first value of the first key in the first payload that has any key,
     * and the tag is that payload's states map. Example: [{press:[PUSH]}] gives the text "PUSH".
     * The height is fixed at 40dp on top of the default end-aligned params.
     */
    private static Button createButton(AccessoryControl control) {
        RelativeLayout.LayoutParams params = createDefaultLayoutParams();
        params.height = dpToPx(40);
        String identifier = "";
        HashMap<String, ArrayList<String>> state = new HashMap<>();
        for (StatesPayload payload : control.getStates()) {
            Iterator<String> iterator = payload.getStates().keySet().iterator();
            // Assigned before the key check, so if every payload is empty the tag is the last
            // payload's empty map and the text stays "".
            state = payload.getStates();
            if (iterator.hasNext()) {
                String key = iterator.next();
                identifier = payload.getStates().get(key).get(0);
                break;
            }
        }

        int id = View.generateViewId();
        Button button = new Button(App.getAppContext());
        button.setLayoutParams(params);
        button.setId(id);
        button.setText(identifier);
        button.setTextSize(13);
        button.setTag(state);

        button.setTextColor(App.getAppContext().getResources().getColor(R.color.white));
        button.setBackground(App.getAppContext().getResources().getDrawable(R.drawable.bg_things_button));
        return button;
    }

    /**
     * Checked only for the exact string "ON". The thumb is tinted with switchThumbEnableColor when
     * on and with switchThumbDisableColor otherwise. statusValue must not be null, because equals
     * is called on it.
     */
    private static Switch createSwitch(String statusValue) {
        RelativeLayout.LayoutParams params = createDefaultLayoutParams();
        int id = View.generateViewId();
        Switch aSwitch = new Switch(App.getAppContext());
        aSwitch.setId(id);
        aSwitch.setChecked(statusValue.equals("ON"));
        Drawable drawable = aSwitch.getThumbDrawable();
        drawable.setTint(statusValue.equals("ON") ? App.getAppContext().getResources().getColor(R.color.switchThumbEnableColor) : App.getAppContext().getResources().getColor(R.color.switchThumbDisableColor));
        aSwitch.setLayoutParams(params);
        return aSwitch;
    }

    /**
     * Maps a state word to the labels of a two-state widget. "true" is the checked label, "false"
     * the unchecked label, and "state" tells which of the two the given word is. Example: "Off"
     * gives {true=ON, false=OFF, state=false}. Any other word, including "", gives an empty map.
     * The argument must not be null.
     */
    public static HashMap<String, String> parseStateWords(String word) {
        HashMap<String, String> response = new HashMap<>();

        // toLowerCase uses the default locale, so "ON", "On" and "on" all reach the same case.
        word = word.toLowerCase();

        switch (word) {
            case "on":
            case "off":
                response.put("true", "ON");
                response.put("false", "OFF");
                // Each pair of words maps to fixed ON/OFF, LOCK/UNLOCK or YES/NO labels; "state" is
                // "true" for the word shown when checked (on, lock, yes).
                response.put("state", word.equals("on") ? "true" : "false");
                break;

            case "lock":
            case "unlock":
                response.put("true", "LOCK");
                response.put("false", "UNLOCK");
                response.put("state", word.equals("lock") ? "true" : "false");
                break;

            case "yes":
            case "no":
                response.put("true", "YES");
                response.put("false", "NO");
                response.put("state", word.equals("yes") ? "true" : "false");
                break;
        }
        return response;
    }

    /**
     * TypedValue.applyDimension multiplies dp by the display density, and the result is rounded to
     * the nearest pixel. Example: at density 1.5, 4dp gives 6px, 3dp gives 4.5 and rounds to 5px,
     * and 0 gives 0.
     */
    private static int dpToPx(int dp) {
        Resources r = App.getAppContext().getResources();
        int px = (int) Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    /**
     * Plain black label showing the control's display name, which is also logged; the caller sets
     * the layout params.
     */
    private static TextView createNameLabel(AccessoryControl control) {
        TextView textView = new TextView(App.getAppContext());
        textView.setText(control.getDisplayName());
        AppLogger.getInstance(App.getAppContext()).logTagged("ThingsUtils", "Control display name: " + control.getDisplayName());
        textView.setTextColor(App.getAppContext().getResources().getColor(R.color.black));
        return textView;
    }

    /**
     * Matched-width seek bar with a custom thumb and a generated id; its params carry a
     * RelativeLayout bottom rule and 2dp vertical margins. The caller sets the progress and the
     * step increment.
     */
    private static SeekBar createSeekBar() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        params.bottomMargin = dpToPx(2);
        params.topMargin = dpToPx(2);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        SeekBar seekBar = new SeekBar(App.getAppContext());
        seekBar.setThumb(App.getAppContext().getDrawable(R.drawable.bg_seek_bar_thumb));
        seekBar.setId(View.generateViewId());
        seekBar.setLayoutParams(params);
        return seekBar;
    }

    /**
     * Matches the lowercased scene name against a fixed list. "home town" and "home" share an
     * icon, as do "working" and "working office". Returns 0 for any other name, so callers must
     * check the result before using it as an id. A null name throws.
     */
    public static int getSceneIcon(String name) {
        switch (name.toLowerCase()) {
            case "watching tv":
                return R.drawable.ic_devices_watching_tv;
            case "leaving home":
                return R.drawable.ic_thing_leaving_home;
            case "arriving home":
                return R.drawable.ic_thing_arriving_home;
            case "sleeping":
                return R.drawable.ic_thing_sleeping;
            case "home town":
            case "home":
                return R.drawable.ic_home;
            case "office":
                return R.drawable.ic_office;
            case "working":
            case "working office":
                return R.drawable.ic_devices_working_office;
            case "arriving office":
                return R.drawable.ic_thing_arriving_office;
            case "leaving office":
                return R.drawable.ic_thing_leaving_office;
            case "meeting":
                return R.drawable.ic_devices_meeting;
        }
        return 0;
    }

    /**
     * Uses the same lowercase exact matching as getSceneIcon, but unknown types fall back to the
     * placeholder, so a usable drawable id is always returned. "socket" and "plug" share an icon.
     */
    public static int getDeviceIcon(String deviceType) {
        switch (deviceType.toLowerCase()) {
            case "light":
                return R.drawable.ic_light_small;
            case "fan":
                return R.drawable.ic_fan_small;
            case "geyser":
                return R.drawable.ic_geyser_small;
            case "socket":
            case "plug":
                return R.drawable.ic_plug_small;
            case "ac":
                return R.drawable.ic_air_conditioner_small;
            case "laptop":
                return R.drawable.ic_laptop_small;
            case "water purifier":
                return R.drawable.ic_water_purifier_small;
            case "refrigerator":
                return R.drawable.ic_refridgarator_small;
            case "microwave":
                return R.drawable.ic_micro_wave_small;
            case "tv":
                return R.drawable.ic_tv_small;
            case "light array":
                return R.drawable.ic_lights_array;
            case "speaker":
                return R.drawable.ic_music_system_small;
            case "wifi":
                return R.drawable.ic_wifi_small;
            case "chandelier":
                return R.drawable.ic_chandelier_small;
            case "chimney":
                return R.drawable.ic_chimney_on_small;
            case "exhaust fan":
                return R.drawable.ic_exhaust_fan_small;
            case "printer":
                return R.drawable.ic_printing_small;
            case "washing machine":
                return R.drawable.ic_washing_machine_small;
            case "projector":
                return R.drawable.ic_projector_small;
            default:
                return R.drawable.ic_thing_place_holder;

        }
    }

    /**
     * Builds the command JSON in one of two shapes, chosen by the thing's build number through
     * isAtLeastSix. Example with arrayName "states", state "power" and value "ON": build 6 or
     * higher gives {"power":"ON"}, and build 5 gives {"states":{"power":["ON"]}}. Any exception,
     * such as a null selectedThing, is logged and "" is returned.
     */
    public static String buildJsonPayload(String arrayName, String state, String value, Thing selectedThing) {
        String payload = "";
        try {
            JSONObject payloadJSON = new JSONObject();

            JSONObject attributesJSON = new JSONObject();
            if (isAtLeastSix(selectedThing.getBuildNumber())) {
                //Version 6 and higher
                payloadJSON.put(state, value);
            } else {
                // Below build 6 the value is wrapped in a one-element array under the state name,
                // nested inside arrayName.
                JSONArray valuesJSONArray = new JSONArray();
                valuesJSONArray.put(value);
                attributesJSON.put(state, valuesJSONArray);
                payloadJSON.put(arrayName, attributesJSON);
            }
            payload = payloadJSON.toString();
        } catch (Exception e) {
            AppLogger.getInstance(App.getAppContext()).logDebug("ThingsUtils", "Non-Fatal Exception: " + e.toString());
        }
        return payload;
    }

    /**
     * Returns -1, not a placeholder, for names that are not listed. "master bedroom", "bed room"
     * and "bedroom" share an icon. Compared with getRoomIconOrPlaceholder, this one also knows
     * "office" and "home" and has no special case for "select room name".
     */
    public static int getRoomIcon(String roomName) {
        switch (roomName.toLowerCase()) {
            case "kitchen":
                return R.drawable.ic_sl_kitchen;
            case "master bedroom":
            case "bed room":
            case "bedroom":
                return R.drawable.ic_sl_master_bedroom;
            case "kids bedroom":
                return R.drawable.ic_sl_kids_bedroom;
            case "guest bedroom":
                return R.drawable.ic_sl_guest_bedroom;
            case "bathroom":
                return R.drawable.ic_sl_bathroom;
            case "dinning room":
                return R.drawable.ic_sl_dinning_room;
            case "dressing room":
                return R.drawable.is_sl_dressing_room;
            case "entertainment":
                return R.drawable.ic_sl_entertainment_room;
            case "living room":
                return R.drawable.ic_sl_living_room;
            case "entrance":
                return R.drawable.ic_sl_entrance;
            case "garage":
                return R.drawable.ic_sl_garage;
            case "study room":
                return R.drawable.ic_sl_study_room;
            case "prayer room":
                return R.drawable.ic_sl_prayer_room;
            case "stairs":
                return R.drawable.ic_sl_stairs;
            case "garden":
                return R.drawable.ic_sl_garden;
            case "hall way":
                return R.drawable.ic_sl_hall_way;
            case "cellar":
                return R.drawable.ic_sl_cellar;

            case "office":
                return R.drawable.ic_sl_office;
            case "home":
                return R.drawable.ic_sl_home;
        }

        return -1;
    }

    /**
     * Same room list as getRoomIcon but without "office" and "home", so those two get the
     * placeholder here. "select room name" returns 0 and every other unknown name returns the
     * placeholder, so this method never returns -1.
     */
    public static int getRoomIconOrPlaceholder(String roomName) {
        switch (roomName.toLowerCase()) {
            case "kitchen":
                return R.drawable.ic_sl_kitchen;
            case "master bedroom":
            case "bed room":
            case "bedroom":
                return R.drawable.ic_sl_master_bedroom;
            case "kids bedroom":
                return R.drawable.ic_sl_kids_bedroom;
            case "guest bedroom":
                return R.drawable.ic_sl_guest_bedroom;
            case "bathroom":
                return R.drawable.ic_sl_bathroom;
            case "dinning room":
                return R.drawable.ic_sl_dinning_room;
            case "dressing room":
                return R.drawable.is_sl_dressing_room;
            case "entertainment":
                return R.drawable.ic_sl_entertainment_room;
            case "living room":
                return R.drawable.ic_sl_living_room;
            case "entrance":
                return R.drawable.ic_sl_entrance;
            case "garage":
                return R.drawable.ic_sl_garage;
            case "study room":
                return R.drawable.ic_sl_study_room;
            case "prayer room":
                return R.drawable.ic_sl_prayer_room;
            case "stairs":
                return R.drawable.ic_sl_stairs;
            case "garden":
                return R.drawable.ic_sl_garden;
            case "hall way":
                return R.drawable.ic_sl_hall_way;
            case "cellar":
                return R.drawable.ic_sl_cellar;
            case "select room name":
                return 0;
        }

        return R.drawable.ic_sl_place_holder;
    }

    /**
     * Derives the image URL from the accessory and status and hands it, with the placeholder
     * drawable, to CCGlide.loadAuthenticatedImage. If building the URL throws, the exception is
     * logged and the ImageView is left unchanged.
     */
    public static void loadStatusImage(ImageView imageView, ThingAccessory accessory, ThingStatus status) {

        try {
            String imageUrlForStatus = ThingsUtils.buildImageUrl(accessory, status);
            Drawable drawable = App.getAppContext().getDrawable(R.drawable.ic_thing_place_holder);
            AppLogger.getInstance(App.getAppContext()).logTagged("ThingsUtils", "imageUrlForStatus: " + imageUrlForStatus);
            CCGlide.loadAuthenticatedImage(App.getAppContext(), imageUrlForStatus, imageView, drawable, 1L);

        } catch (Exception e) {
            AppLogger.getInstance(App.getAppContext()).logDebug("ThingsUtils", "Non-Fatal Exception " + e.getMessage() + " stackTrace: " + Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * Writes key=value into every status map in place, so all maps of this status then hold that
     * entry. An empty list leaves the status unchanged, and a null status throws. Returns the same
     * status object it was given.
     */
    public static ThingStatus putStatusValue(ThingStatus status, String key, String value) {
        for (int i = 0; i < status.getStatusValues().size(); i++) {
            HashMap<String, String> hashMap = status.getStatusValues().get(i);
            hashMap.put(key, value);
            // Writes back the same map object that was just changed, so the list keeps its
            // existing elements.
            status.getStatusValues().set(i, hashMap);
        }

        return status;
    }

    /**
     * Joins the things API address, the selected thing's model number, the accessory type, the
     * status key, optionally the first status value, and ".png". The thing is looked up by the
     * accessory's MAC id. Example: model "M 1", type "Ceiling Fan", key "Power" and an appended
     * value "ON" give "<api address>m_1/ceiling_fan/power/on.png".
     */
    public static String buildImageUrl(ThingAccessory accessory, ThingStatus status) {
        String imageUrlForStatus;
        Thing selectedThing = ThingsVM.getThing(accessory.getAccessoryMacId());
        imageUrlForStatus = ServerUrls.getThingsApiAddress() + selectedThing.getDeviceDescription().getModelNumber() + "/";
        imageUrlForStatus += accessory.getAccessoryType() + "/" + status.getStatusKey();
        if (status.isValueAppended()) {
            // getFirstStatusEntry is used here, so with several status maps the value comes from
            // the last non-empty one.
            imageUrlForStatus += "/" + getFirstStatusEntry(status).get("value").toLowerCase();
        }
        imageUrlForStatus += ".png";
        // Spaces become underscores and the whole string is lowercased, including the API address
        // and the model number.
        imageUrlForStatus = imageUrlForStatus.replace(" ", "_").toLowerCase();
        return imageUrlForStatus;
    }

    /**
     * Returns the opposite of the current value. The value used is the last one met while walking
     * every status map. If it equals "CLOSE" in any case, the result is OPEN with
     * control_identifier "open"; otherwise it is CLOSE with "close". Example: {position:close}
     * gives OPEN/open, and an empty status list leaves the value "" and gives CLOSE/close. A null
     * status throws.
     */
    public static HashMap<String, String> buildCloseState(ArrayList<StatesPayload> states, ThingStatus status) {
        HashMap<String, String> hashMap = new HashMap<>();

        String value = "";
        for (HashMap<String, String> payload : status.getStatusValues()) {
            for (String key : payload.keySet()) {
                value = payload.get(key);
            }
        }

        // A null value arises only when a map stores null, and it gives the same result as any
        // value other than CLOSE.
        if (value != null) {
            if (value.equalsIgnoreCase("CLOSE")) {
                hashMap.put("current_value", "OPEN");
                hashMap.put("control_identifier", "open");
            } else {
                hashMap.put("current_value", "CLOSE");
                hashMap.put("control_identifier", "close");
            }
        } else {
            hashMap.put("current_value", "CLOSE");
            hashMap.put("control_identifier", "close");
        }
        return hashMap;
    }


    /**
     * Works out the next state for the first key the states map yields; any further keys are
     * ignored. The current value comes from the status, or from the first allowed state when the
     * status lacks it. When there are at least two allowed states, the first one that differs from
     * the current value is chosen. Example: {power:[ON,OFF]} gives OFF both with power=ON and with
     * no status value. With [LOW,MED,HIGH] and MED the result is LOW, not HIGH. An empty states
     * map gives an empty result.
     */
    public static HashMap<String, String> buildNextState(HashMap<String, ArrayList<String>> states, ThingStatus status) {
        HashMap<String, String> hashMap = new HashMap<>();

        Iterator<String> stateIterator = states.keySet().iterator();
        while (stateIterator.hasNext()) {
            String identifier = stateIterator.next();
            String currentState = getStatusValue(status, identifier);
            // An empty status value falls back to the first allowed state, if there is one.
            if (currentState.isEmpty() && states.get(identifier).size() > 0) {
                currentState = states.get(identifier).get(0);
            }
            // With a single allowed state, the current value is returned unchanged.
            if (states.get(identifier).size() > 1) {
                for (String state : states.get(identifier)) {
                    if (!state.equals(currentState)) {
                        currentState = state;
                        break;
                    }
                }
            }
            hashMap.put("current_value", currentState);
            hashMap.put("control_identifier", identifier);
            // Stops after the first key, so the result holds at most one control_identifier.
            break;
        }
        return hashMap;
    }

    /**
     * Builds a device screen as a vertical list of horizontal rows with weightSum 2, so each
     * half-width widget (width 0, weight 1) takes half a row. Pass one places a widget for each
     * status, matching controls by "thingId/controlIdentifier" and accessories by "macId/thingId".
     * Pass two adds widgets for controls that pass one did not handle. Pass three adds a
     * notification row for each non-camera accessory that has a trigger message. Returns
     * "linearLayout" and "widget"; the widget map links status or control keys to small maps of
     * views, keyed by control type, "fan" or "cameraControl".
     */
    public static HashMap<String, Object> buildControlsLayout(ArrayList<ThingStatus> status,
                                                              HashMap<String, AccessoryControl> controls,
                                                              HashMap<String, ThingAccessory> associatedAccessory,
                                                              Context context, Thing thing) {

        LinearLayout linearLayout = createRow(LinearLayout.VERTICAL);
        LinearLayout layoutRow = createRow(LinearLayout.HORIZONTAL);
        // A weight sum of 2 with weight 1 per widget splits the row into two equal cells.
        layoutRow.setWeightSum(2);
        HashMap<String, HashMap<String, View>> widget = new HashMap<>();
        HashMap<String, Object> hashMap = new HashMap<>();
        // Identifiers of controls reached by pass one's type switch, whether or not a widget
        // resulted; pass two skips them. Fan-pair statuses bypass this list, but pass two builds
        // only button and tt_ types, so their toggle and seekBar controls are not built twice.
        ArrayList<String> support = new ArrayList<>();

        Iterator<ThingStatus> statusIterator = status.iterator();
        // Holds the first status of a fan or bulb pair until its partner with the same thing id
        // arrives, and is reset once the combined widget is built.
        ThingRecord thingRecord = null;
        while (statusIterator.hasNext()) {
            ThingStatus stat = statusIterator.next();
            // A full row is attached and replaced before anything new is placed, keeping at most
            // two half-width widgets per row.
            if (layoutRow.getChildCount() == 2) {
                linearLayout.addView(layoutRow);
                layoutRow = createRow(LinearLayout.HORIZONTAL);
                layoutRow.setWeightSum(2);
            }
            // The control and accessory maps use different keys: "thingId/controlIdentifier" for
            // controls and "macId/thingId" for accessories.
            String controlIdentifier = stat.getThingId() + "/" + stat.getControlIdentifier();
            AccessoryControl control = controls.get(controlIdentifier);
            String accessoryIdentifier = stat.getAccessoryMacId() + "/" + stat.getThingId();
            ThingAccessory accessory = associatedAccessory.get(accessoryIdentifier);
            if (accessory != null) {
                String message = "accessory " + accessory.getAccessoryType() + " " + controlIdentifier;
                AppLogger.getInstance(App.getAppContext()).logTagged("Accessory", message);
            }
            if (control != null) {
                String message = "ControlType " + control.getType();
                AppLogger.getInstance(App.getAppContext()).logTagged("AccessoryCheck", message);
            } else {
                String message = "St Id " + stat.getStatusId();
                AppLogger.getInstance(App.getAppContext()).logTagged("AccessoryCheck", message);
            }
            // Zero width plus a weight lets the row split its width between its widgets; the
            // full-row types switch the width to MATCH_PARENT.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx(0), WRAP_CONTENT);
            if (accessory != null) {
                HashMap<String, String> hashMap1 = new HashMap<>();
                // The power and speed statuses of one fan are combined into a single fan widget
                if ((accessory.getAccessoryType().equalsIgnoreCase("fan") || accessory.getAccessoryType().equalsIgnoreCase("bulb")) && (stat.getStatusId().equalsIgnoreCase("fan") || stat.getStatusId().equalsIgnoreCase("speed"))) {
                    // The first matching status is only recorded, and nothing is drawn until its
                    // partner arrives. control must be non-null here, since its type is read. The
                    // recorded type and control are read back later through getThingName and
                    // getLocation.
                    if (thingRecord == null) {
                        thingRecord = new ThingRecord(stat.getThingId() + "/" + stat.getControlIdentifier(), control.getType(), accessory, control, stat);
                        continue;
                    } else {
                        String identifier = thingRecord.getThingId();
                        String parts[] = identifier.split("/");
                        String thingIdentifier = parts[0];
                        // The partner must have the same thing id as the recorded status (the part
                        // before "/"). Otherwise this status falls through to the single-widget
                        // code below, and the record keeps waiting.
                        if (stat.getThingId().equalsIgnoreCase(thingIdentifier)) {
                            AppLogger.getInstance(App.getAppContext()).logTagged("ThingsUtils", "Generate UI");
                            ThingStatus thingFanStatus = null;
                            AccessoryControl seekBarControl = null;
                            ThingStatus seekBarStatus = null;
                            AccessoryControl seekControl = null;
                            if (control != null) {
                                // Roles are taken from the current status first: a "seekbar" type
                                // (in any case) fills the seek-bar side, and a "toggle" type fills
                                // the toggle side.
                                if (control.getType().equalsIgnoreCase("seekbar")) {
                                    seekBarControl = control;
                                    seekBarStatus = stat;
                                    seekControl = null;
                                } else {
                                    if (control.getType().equalsIgnoreCase("toggle")) {
                                        seekControl = control;
                                        thingFanStatus = stat;
                                    }
                                }
                            }
                            // The recorded status then fills its own side; if both statuses have
                            // the same type, the recorded one overwrites the current one on that
                            // side.
                            if (thingRecord.getThingName().equalsIgnoreCase("seekbar")) {
                                seekBarControl = thingRecord.getLocation();
                                seekBarStatus = thingRecord.getStatus();
                            } else {
                                if (thingRecord.getThingName().equalsIgnoreCase("toggle")) {
                                    seekControl = thingRecord.getLocation();
                                    thingFanStatus = thingRecord.getStatus();
                                }

                            }
                            // The combined fan widget gets a row of its own: the current row is
                            // attached first, the fan goes into a new full-width row, and that row
                            // is attached at once.
                            CCThingFan thingFan = new CCThingFan(context, seekControl, seekBarControl, thingFanStatus, seekBarStatus, accessory);
                            linearLayout.addView(layoutRow);
                            layoutRow = createRow(LinearLayout.HORIZONTAL);
                            layoutRow.setWeightSum(2);
                            // Full width instead of a half cell.
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams.weight = 1f;
                            thingFan.setLayoutParams(layoutParams);
                            layoutRow.addView(thingFan);

                            AppLogger.getInstance(App.getAppContext()).logTagged("ThingsUtils", "ThingFan " + thingFanStatus.getThingId() + "/" + thingFanStatus.getControlIdentifier());
                            AppLogger.getInstance(App.getAppContext()).logTagged("ThingsUtils", "ThingSeekbar " + seekBarStatus.getThingId() + "/" + seekBarStatus.getControlIdentifier());
                            HashMap<String, View> widgetHashMap = new HashMap<>();
                            widgetHashMap.put("fan", thingFan);
                            // Both statuses of the pair point to the same fan view, the toggle
                            // side under "fan" and the seek-bar side under its control type, so a
                            // lookup by either status key finds the same widget.
                            widget.put(thingFanStatus.getThingId() + "/" + thingFanStatus.getControlIdentifier(), widgetHashMap);

                            HashMap<String, View> widgetHashMap1 = new HashMap<>();
                            widgetHashMap1.put(seekBarControl.getType(), thingFan);
                            widget.put(seekBarStatus.getThingId() + "/" + seekBarStatus.getControlIdentifier(), widgetHashMap1);

                            linearLayout.addView(layoutRow);
                            layoutRow = createRow(LinearLayout.HORIZONTAL);
                            // Clearing the record lets the next fan or bulb status start a new
                            // pair.
                            thingRecord = null;
                            continue;
                        }
                    }
                }
            }

            // Recorded before the switch, so a control whose type is not handled, or whose widget
            // throws, still counts as handled and is skipped in pass two.
            if (control != null) {
                support.add(control.getIdentifier());
                HashMap<String, View> hashMap1 = new HashMap<>();
                try {
                    // Matching is exact and case-sensitive. "toggle", "seekBar", "imageView" and
                    // "tt_lock" take half a row. "button", "buttonArray" and "curtain" first
                    // attach the current row, then start a new one at full width.
                    switch (control.getType()) {
                        case "toggle":
                            CCThingToggle thingToggle = new CCThingToggle(context, control, stat, accessory);
                            layoutParams.weight = 1f;
                            thingToggle.setLayoutParams(layoutParams);
                            layoutRow.addView(thingToggle);
                            AppLogger.getInstance(App.getAppContext()).logTagged("ThingToggle", "" + thingToggle);
                            hashMap1.put(control.getType(), thingToggle);
                            widget.put(stat.getThingId() + "/" + stat.getControlIdentifier(), hashMap1);
                            break;
                        case "button":
                            CCThingButton thingButton = new CCThingButton(context, control, stat, accessory);
                            linearLayout.addView(layoutRow);
                            layoutRow = createRow(LinearLayout.HORIZONTAL);
                            layoutRow.setWeightSum(2);
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams.weight = 1f;
                            thingButton.setLayoutParams(layoutParams);
                            layoutRow.addView(thingButton);
                            AppLogger.getInstance(App.getAppContext()).logTagged("ThingButton", "" + thingButton);
                            hashMap1.put(control.getType(), thingButton);
                            widget.put(stat.getThingId() + "/" + stat.getControlIdentifier(), hashMap1);
                            break;
                        case "seekBar":
                            CCThingSeekBar thingSeekBar = new CCThingSeekBar(context, control, stat, accessory, thing);
                            thingSeekBar.updateState(stat);
                            layoutParams.weight = 1f;
                            thingSeekBar.setLayoutParams(layoutParams);
                            layoutRow.addView(thingSeekBar);
                            AppLogger.getInstance(App.getAppContext()).logTagged("ThingSeekBar", "" + thingSeekBar);
                            hashMap1.put(control.getType(), thingSeekBar);
                            widget.put(stat.getThingId() + "/" + stat.getControlIdentifier(), hashMap1);
                            break;
                        case "imageView":
                            CCThingImageView thingImageView = new CCThingImageView(App.getAppContext(), control, stat, accessory);
                            layoutParams.weight = 1f;
                            thingImageView.setLayoutParams(layoutParams);
                            layoutRow.addView(thingImageView);
                            AppLogger.getInstance(App.getAppContext()).logTagged("ThingImageView", "" + thingImageView);
                            hashMap1.put(control.getType(), thingImageView);
                            widget.put(stat.getThingId() + "/" + stat.getControlIdentifier(), hashMap1);
                            break;
                        case "buttonArray":
                            CCThingButtonArray buttonArray = new CCThingButtonArray(context, control, stat, accessory);
                            linearLayout.addView(layoutRow);
                            layoutRow = createRow(LinearLayout.HORIZONTAL);
                            layoutRow.setWeightSum(2);
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams.weight = 1f;
                            buttonArray.setLayoutParams(layoutParams);
                            layoutRow.addView(buttonArray);
                            AppLogger.getInstance(App.getAppContext()).logTagged("ThingButtonArray", "" + buttonArray);
                            hashMap1.put(control.getType(), buttonArray);
                            widget.put(stat.getThingId() + "/" + stat.getControlIdentifier(), hashMap1);
                            break;
                        case "curtain":
                            CCThingCurtains curtains = new CCThingCurtains(context, control, stat, accessory);
                            linearLayout.addView(layoutRow);
                            layoutRow = createRow(LinearLayout.HORIZONTAL);
                            layoutRow.setWeightSum(2);
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams.weight = 1f;
                            curtains.setLayoutParams(layoutParams);
                            layoutRow.addView(curtains);
                            AppLogger.getInstance(App.getAppContext()).logTagged("ThingCurtains", "" + curtains);
                            hashMap1.put(control.getType(), curtains);
                            widget.put(stat.getThingId() + "/" + stat.getControlIdentifier(), hashMap1);
                            break;
                        case "video":
                            // The video view receives the whole controls map rather than a single
                            // control. Its row is attached, and a separate camera-control row
                            // follows. That control is stored under the fixed key "cameraControl",
                            // so each screen keeps only one such entry.
                            CCThingVideoView thingVideoView = new CCThingVideoView(context, thing, controls);
                            linearLayout.addView(layoutRow);
                            layoutRow = createRow(LinearLayout.HORIZONTAL);
                            layoutRow.setWeightSum(2);
                            layoutRow.addView(thingVideoView);
                            AppLogger.getInstance(App.getAppContext()).logTagged("ThingCamera", stat.getThingId() + "/" + stat.getControlIdentifier() + " " + controls);
                            hashMap1.put(control.getType(), thingVideoView);
                            widget.put(stat.getThingId() + "/" + stat.getControlIdentifier(), hashMap1);

                            linearLayout.addView(layoutRow);
                            if (layoutRow.getChildCount() == 2) {
                                linearLayout.addView(layoutRow);
                                layoutRow = createRow(LinearLayout.HORIZONTAL);
                                layoutRow.setWeightSum(2);
                            }
                            CCThingVideoViewControl videoViewControl = new CCThingVideoViewControl(context, accessory);
                            layoutRow = createRow(LinearLayout.HORIZONTAL);
                            layoutRow.setWeightSum(2);
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams.weight = 1f;
                            videoViewControl.setLayoutParams(layoutParams);
                            layoutRow.addView(videoViewControl);
                            HashMap<String, View> videoViewHash = new HashMap<>();
                            videoViewHash.put("cameraControl", videoViewControl);
                            widget.put("cameraControl", videoViewHash);
                            break;
                        case "tt_lock":
                            CCThingTT_LOCK thingTT_LOCK = new CCThingTT_LOCK(context, control, accessory);
                            layoutParams.weight = 1f;
                            thingTT_LOCK.setLayoutParams(layoutParams);
                            layoutRow.addView(thingTT_LOCK);
                            AppLogger.getInstance(App.getAppContext()).logTagged("ThingTTLock", "" + thingTT_LOCK);
                            hashMap1.put(control.getType(), thingTT_LOCK);
                            widget.put(stat.getThingId() + "/" + stat.getControlIdentifier(), hashMap1);
                            break;
                        case "tt_unlock":
                            // tt_unlock attaches its row right after adding itself. It is keyed by
                            // the control's accessory identifier and identifier rather than by the
                            // status.
                            CCThingTT_UNLOCK thingTT_UNLOCK = new CCThingTT_UNLOCK(context, control, accessory);
                            layoutParams.weight = 1f;
                            thingTT_UNLOCK.setLayoutParams(layoutParams);
                            layoutRow.addView(thingTT_UNLOCK);
                            linearLayout.addView(layoutRow);
                            layoutRow = createRow(LinearLayout.HORIZONTAL);
                            AppLogger.getInstance(App.getAppContext()).logTagged("ThingTTLock", "" + thingTT_UNLOCK);
                            hashMap1.put(control.getType(), thingTT_UNLOCK);
                            widget.put(control.getAccessoryIdentifier() + "/" + control.getIdentifier(), hashMap1);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    AppLogger.getInstance(App.getAppContext()).logDebug("ThingsUtils", "Non-Fatal Exception: " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
                }
            } else {
                HashMap<String, View> hashMap1 = new HashMap<>();
                try {
                    CCThingToggle thingToggle = new CCThingToggle(context, null, stat, accessory);
                    layoutParams.weight = 1f;
                    thingToggle.setLayoutParams(layoutParams);
                    layoutRow.addView(thingToggle);
                    hashMap1.put("toggle", thingToggle);
                    widget.put(stat.getThingId() + "/" + stat.getControlIdentifier(), hashMap1);
                } catch (Exception e) {
                    AppLogger.getInstance(App.getAppContext()).logDebug("ThingsUtils", "Non-Fatal Exception: " + e.getMessage());
                }
            }
        }


        // Attaches the last row of pass one, even when it holds nothing.
        linearLayout.addView(layoutRow);
        LinearLayout layoutRow1 = createRow(LinearLayout.HORIZONTAL);
        layoutRow1.setWeightSum(2);

        // Pass two covers controls that pass one did not handle, looking up their accessories with
        // "macId/accessoryIdentifier". Each widget here is full width, and its row is attached at
        // once. The widget map keys it by "accessoryIdentifier/identifier". Buttons built here get
        // a null status.
        Iterator<String> controlIterator = controls.keySet().iterator();
        while (controlIterator.hasNext()) {
            String index = controlIterator.next();
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(dpToPx(0), WRAP_CONTENT);
            AccessoryControl control = controls.get(index);
            if (!support.contains(control.getIdentifier())) {
                AppLogger.getInstance(App.getAppContext()).logTagged("ThingButton", "control Added" + control.getType());
                // add a new row if already too many controls in row
                if (layoutRow1.getChildCount() == 2) {
                    linearLayout.addView(layoutRow1);
                    layoutRow1 = createRow(LinearLayout.HORIZONTAL);
                    layoutRow1.setWeightSum(2);
                }
                HashMap<String, View> hashMap1 = new HashMap<>();
                String accessoryIdentifier = control.getMacId() + "/" + control.getAccessoryIdentifier();
                ThingAccessory accessory = associatedAccessory.get(accessoryIdentifier);
                if (accessory != null) {
                    String message = "accessoryType " + accessory.getAccessoryType();
                    AppLogger.getInstance(App.getAppContext()).logTagged("ThingsUtils", message);
                    // Controls whose accessory is a camera get no widget in this pass.
                    if (accessory.getAccessoryType().equalsIgnoreCase("camera")) {
                        continue;
                    }
                }
                try {
                    switch (control.getType()) {
                        case "button":
                            CCThingButton thingButton = new CCThingButton(context, control, null, accessory);
                            layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams1.weight = 1f;
                            thingButton.setLayoutParams(layoutParams1);
                            layoutRow1.addView(thingButton);
                            linearLayout.addView(layoutRow1);
                            layoutRow1 = createRow(LinearLayout.HORIZONTAL);
                            layoutRow1.setWeightSum(2);
                            AppLogger.getInstance(App.getAppContext()).logTagged("ThingButton", "" + thingButton);
                            hashMap1.put(control.getType(), thingButton);
                            String identifier = control.getAccessoryIdentifier() + "/" + control.getIdentifier();
                            AppLogger.getInstance(App.getAppContext()).logTagged("CheckForFirmwareUpdate", identifier);
                            widget.put(control.getAccessoryIdentifier() + "/" + control.getIdentifier(), hashMap1);
                            break;
                        case "tt_fingerprint":
                            // The fingerprint, IC card and passcode widgets are built only when
                            // the thing's admin list contains the current profile's full name;
                            // otherwise the control is skipped and gets no widget.
                            if (thing.getAdmins().contains(ProfileDetailsVM.getProfileFullName())) {
                                CCThingTTLockFingerprint thingTTLockFingerprint = new CCThingTTLockFingerprint(context, control, accessory);
                                layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                layoutParams1.weight = 1f;
                                thingTTLockFingerprint.setLayoutParams(layoutParams1);
                                layoutRow1.addView(thingTTLockFingerprint);
                                linearLayout.addView(layoutRow1);
                                layoutRow1 = createRow(LinearLayout.HORIZONTAL);
                                AppLogger.getInstance(App.getAppContext()).logTagged("ThingTTLock", "" + thingTTLockFingerprint);
                                hashMap1.put(control.getType(), thingTTLockFingerprint);
                                widget.put(control.getAccessoryIdentifier() + "/" + control.getIdentifier(), hashMap1);
                            }
                            break;
                        case "tt_iccards":
                            if (thing.getAdmins().contains(ProfileDetailsVM.getProfileFullName())) {
                                CCThingTTLockICCard thingTTLockICCard = new CCThingTTLockICCard(context, control, accessory);
                                layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                layoutParams1.weight = 1f;
                                thingTTLockICCard.setLayoutParams(layoutParams1);
                                layoutRow1.addView(thingTTLockICCard);
                                linearLayout.addView(layoutRow1);
                                layoutRow1 = createRow(LinearLayout.HORIZONTAL);
                                AppLogger.getInstance(App.getAppContext()).logTagged("ThingTTLock", "" + thingTTLockICCard);
                                hashMap1.put(control.getType(), thingTTLockICCard);
                                widget.put(control.getAccessoryIdentifier() + "/" + control.getIdentifier(), hashMap1);
                            }
                            break;
                        case "tt_passcode":
                            if (thing.getAdmins().contains(ProfileDetailsVM.getProfileFullName())) {
                                CCThingTTLockPasscode thingTTLockPasscode = new CCThingTTLockPasscode(context, control, accessory);
                                layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                layoutParams1.weight = 1f;
                                thingTTLockPasscode.setLayoutParams(layoutParams1);
                                layoutRow1.addView(thingTTLockPasscode);
                                linearLayout.addView(layoutRow1);
                                layoutRow1 = createRow(LinearLayout.HORIZONTAL);
                                AppLogger.getInstance(App.getAppContext()).logTagged("ThingTTLock", "" + thingTTLockPasscode);
                                hashMap1.put(control.getType(), thingTTLockPasscode);
                                widget.put(control.getAccessoryIdentifier() + "/" + control.getIdentifier(), hashMap1);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    AppLogger.getInstance(App.getAppContext()).logDebug("ThingsUtils", "Non-Fatal Exception: " + e.getMessage());
                }
            }
        }

        // Pass three handles every non-camera accessory. The trigger setting is found through the
        // accessory's MAC id and then its identifier, and a non-empty setting message adds a
        // full-width notification row at the end of the list.
        Iterator<String> accessoryIterator = associatedAccessory.keySet().iterator();
        while (accessoryIterator.hasNext()) {
            String index = accessoryIterator.next();
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(dpToPx(0), WRAP_CONTENT);
            ThingAccessory accessory = associatedAccessory.get(index);
            if (accessory != null) {
                if (accessory.getAccessoryType().equalsIgnoreCase("camera")) {
                    continue;
                }
                ThingNotification notification = ThingNotificationVM.getThingNotification(accessory.getAccessoryMacId());
                if (notification != null) {
                    TriggerSetting setting = notification.getAccessoryMap().get(accessory.getIdentifier());
                    if (setting != null) {
                        String notificationMessage = setting.getMessage();
                        // The setting's message must not be null; an empty message adds no row.
                        if (!notificationMessage.isEmpty()) {
                            CCThingNotificationWidget notificationWidget = new CCThingNotificationWidget(context, accessory,
                                    accessory.getNotification().getMessage());
                            LinearLayout layoutRow2 = createRow(LinearLayout.HORIZONTAL);
                            layoutRow2.setWeightSum(2);
                            layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams1.weight = 1f;
                            notificationWidget.setLayoutParams(layoutParams1);
                            layoutRow2.addView(notificationWidget);
                            linearLayout.addView(layoutRow2);
                        }
                    }
                }
            }
        }
        // The root layout and the widget map are returned together, so callers can attach the
        // views and still reach individual widgets.
        hashMap.put("linearLayout", linearLayout);
        hashMap.put("widget", widget);
        return hashMap;
    }

    /**
     * Row with the given orientation and matched width; each call makes a new params object.
     */
    private static LinearLayout createRow(int vertical) {
        LinearLayout layoutRow = new LinearLayout(App.getAppContext());
        layoutRow.setOrientation(vertical);
        layoutRow.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        return layoutRow;
    }

    /**
     * Loads the animation resource and replaces its interpolator with a DampedCosineInterpolator
     * before starting it on the view.
     */
    public static void playActionAnimation(Context context, View view) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.thing_action_animator);
        animation.setInterpolator(new DampedCosineInterpolator(0.2, 20.0));
        view.startAnimation(animation);
    }

    /**
     * Shows a short "Device Offline" toast only for a non-null thing that reports offline; a null
     * thing does nothing.
     */
    public static void showOfflineToast(Thing thing) {
        if (thing != null) {
            if (!thing.isOnline()) {
                Toast.makeText(App.getAppContext(), "Device Offline", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Chooses the flat JSON payload shape in buildJsonPayload: 5 gives false, and 6 or higher
     * gives true.
     */
    public static boolean isAtLeastSix(int buildNumber) {
        return buildNumber >= 6;
    }

    /**
     * Strict comparison: 2 gives false and 3 gives true.
     */
    public static boolean isAboveTwo(int buildNumber) {
        return buildNumber > 2;
    }

}
