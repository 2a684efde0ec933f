/*
 * Builds a screen where the user picks, for one activity status, which device controls a scene
 * should set and to what state. On creation it reads the activity status, display name and place
 * type from the intent. It loads the saved scenes for that status and the things for that place,
 * then inflates a group for each accessory that has both controls and statuses, with each control
 * wrapped by an enable switch. Three maps are shared across the methods: scene entries keyed
 * "macId/accessoryId/controlId", things by mac id, and accessories by "accessoryMacId/identifier".
 * Widget listeners change the SceneConfiguration objects held in the scene map through view tags,
 * and saving walks that map, removing disabled scenes and adding enabled ones before closing the
 * screen.
 */
package com.mimefen.smartdevices.things.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.model.AccessoryControl;
import com.mimefen.smartdevices.things.model.StatesPayload;
import com.mimefen.smartdevices.things.model.SceneConfiguration;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.things.model.ThingStatus;
import com.mimefen.smartdevices.things.ui.widgets.CCSwitch;
import com.mimefen.smartdevices.things.utils.ThingsUtils;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CCGlide;
import com.mimefen.smartdevices.utils.ServerUrls;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;
import com.mimefen.smartdevices.viewmodel.SceneConfigurationVM;
import com.mimefen.smartdevices.viewmodel.ThingsVM;

import java.util.ArrayList;
import java.util.HashMap;

public class ThingSceneConfigurationActivity extends AppCompatActivity {
    private ImageView deviceIcon;
    private TextView titleView;
    private ImageView backIcon;
    private ImageView saveIcon;
    /**
     * Read from the place_type extra; it selects which things are loaded, and an empty value
     * leaves the control list empty.
     */
    private String placeType;
    private LinearLayout thingsContainer;
    /**
     * Scene group passed to SceneConfigurationVM.getScenes and stored in every default
     * SceneConfiguration created here; becomes an empty string when the extra is missing.
     */
    private String activityStatus;

    /**
     * Holds the saved scenes plus a default entry for each shown control that had none. The same
     * objects are placed in view tags, so edits made through widgets and switches land in this map
     * and are what saveConfiguration persists.
     */
    private HashMap<String, SceneConfiguration> sceneEntries;
    /**
     * Filled during setup and read when building JSON payloads and image URLs, so lookups by a
     * scene's mac id only succeed for things of the loaded place.
     */
    private HashMap<String, Thing> thingsById;
    /**
     * Keyed by accessory mac id plus identifier; loadThingImage looks entries up with the
     * control's mac id and accessory identifier, which must match this format.
     */
    private HashMap<String, ThingAccessory> accessoriesByKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thing_scene_configuration);
        // Must run first: it reads the intent and creates the three maps that
        // setupThingsConfiguration fills.
        initViews();

        // Configure All Things in the List
        try {
            // An exception stops building the rest of the list, but the groups already added stay
            // visible and the screen still opens with working save and back icons.
            setupThingsConfiguration();
        } catch (Exception ex) {
            AppLogger.getInstance(App.getAppContext())
                    .logDebug("ThingSceneConfigurationActivity",
                    "Non-Fatal Exception at setupThingsConfiguration: " + ex.getMessage());
        }

        // Registered after the list is built, so saving reflects whatever entries setup managed to
        // create.
        setupClickListeners();
    }

    private void initViews() {
        deviceIcon = findViewById(R.id.ivDeviceActivity);
        titleView = findViewById(R.id.tvTitle);
        backIcon = findViewById(R.id.ivBack);
        saveIcon = findViewById(R.id.ivSave);
        thingsContainer = findViewById(R.id.llAllThingsContainer);

        // Intent
        activityStatus = getIntent().getStringExtra("activity_status");
        // The display name serves both as the title and as the input for choosing the scene icon.
        String displayName = getIntent().getStringExtra("display_name");
        placeType = getIntent().getStringExtra("place_type");

        // Missing extras become empty strings, so the lookups and text below never receive null
        // for these two values.
        activityStatus = (activityStatus == null) ? "" : activityStatus;
        displayName = (displayName == null) ? "" : displayName;

        titleView.setText(displayName);
        deviceIcon.setImageResource(ThingsUtils.getSceneIcon(displayName));

        // Things and scenes setup.
        sceneEntries = new HashMap<>();
        thingsById = new HashMap<>();
        accessoriesByKey = new HashMap<>();
    }

    private void setupClickListeners() {
        // Save persists every entry and closes; back closes without persisting.
        saveIcon.setOnClickListener(this::onSaveClick);
        backIcon.setOnClickListener(this::onBackClick);
    }

    private void onSaveClick(View view) {
        saveConfiguration();
    }

    private void onBackClick(View view) {
        // Leaves without calling saveConfiguration, so neither addScene nor removeScene runs for
        // any edits made on this screen.
        finish();
    }

    private void setupThingsConfiguration() throws Exception {
        Context cxt = App.getAppContext();
        Resources r = cxt.getResources();

        // Let's get all available configurations for the
        // given activity and ready our scene configuration
        // data storage list.

        ArrayList<Thing> things = new ArrayList<>();

        // Saved scenes are loaded even when no things are shown, so they still reach
        // saveConfiguration unchanged.
        ArrayList<SceneConfiguration> scenes =
                SceneConfigurationVM.getScenes(activityStatus);

        // With an empty place type the things list stays empty and no control groups are inflated.
        if (!placeType.isEmpty())
            things = ThingsVM.getThingsByLocation(placeType);

        // Add all the current scenes into a map. Key is
        // combination of scene device mac id, accessory id
        // and the control identifier. So, all three must be
        // unique for a scene.

        for (SceneConfiguration scene : scenes) {
            // For example, mac AA, accessory 1 and control power give the key "AA/1/power"; the
            // widget keys built below use the same order so they find these entries.
            String sceneKey = scene.getMacId()
                    + "/" + scene.getAccessoryIdentifier()
                    + "/" + scene.getControlIdentifier();

            // When two saved scenes share a key, the later one replaces the earlier.
            sceneEntries.put(sceneKey, scene);
        }

        // Iterate all our things, keep a lookup of the things and
        // their accessories and create the control layouts
        // grouped by accessory name.

        for (Thing thing : things) {
            // Registered before any control is built, since image loading and payload building
            // look things up by this mac id.
            thingsById.put(thing.getMacId(), thing);
            for (ThingAccessory accessory : thing.getThingAccessories()) {
                // Uses the accessory's own mac id, unlike the scene key, which uses the thing's
                // mac id.
                accessoriesByKey.put(accessory.getAccessoryMacId() + "/" + accessory.getIdentifier(), accessory);

                // Make sure we have controls for an accessory.
                if (accessory.getControlsList().size() > 0
                        && accessory.getStatusList().size() > 0) {

                    // Indexes the accessory's statuses by identifier so each control can be
                    // matched with its status; a repeated identifier keeps the last status.
                    HashMap<String, ThingStatus> statusMap = new HashMap<>();
                    for (ThingStatus setting : accessory.getStatusList()){
                        statusMap.put(setting.getIdentifier(), setting);
                    }


                    LayoutInflater inflater = getLayoutInflater();

                    // Inflate Group Name.
                    View groupLayout = inflater.inflate(R.layout.scene_configuration_things_layout, null);
                    TextView accessoryName = groupLayout.findViewById(R.id.tvAccessoryName);
                    // The group heading shows the accessory's thing name, so each accessory with
                    // controls gets its own heading.
                    accessoryName.setText(accessory.getThingName());
                    LinearLayout controlContainer =
                            groupLayout.findViewById(R.id.llControlContainer);

                    // Let's add controls for the loaded accessories.

                    for (AccessoryControl control : accessory.getControlsList()) {
                        // Add the controls for the current accessory.
                        ThingStatus m = statusMap.get(control.getIdentifier());

                        // Skip controls without a status.
                        if (m == null){
                            // A control with no matching status gets no widget and no default
                            // scene entry.
                            continue;
                        }

                        HashMap<String, Object> ctGroup;
                        // Returns named views: "relative_layout" and "buttonArray" are containers,
                        // and the remaining keys name the widget types that setupControl
                        // dispatches on.
                        ctGroup = ThingsUtils.createControlLayout(control, m);

                        // Create widget unique scene key.
                        String sceneKey = thing.getMacId()
                                + "/" + accessory.getIdentifier()
                                + "/" + control.getIdentifier();

                        // Iterate Controls and attach listeners.
                        for (String key : ctGroup.keySet()) {
                            // Only widget entries get scene data and listeners; the two container
                            // keys are skipped.
                            if (!key.equals("relative_layout")
                                    && !key.equals("buttonArray")) {

                                View ct = (View) ctGroup.get(key);

                                // If the scene is not already created in our
                                // memory (this way we don't override saved
                                // configurations) then we need to create
                                // configuration from default options.

                                if (!sceneEntries.containsKey(sceneKey)) {
                                    // At this point the tag is still the string map set by
                                    // createControlLayout, so action_identifier has to be read
                                    // here before the tag is replaced below.
                                    HashMap<String, String> tag =
                                            (HashMap<String, String>) ct.getTag();

                                    // Save remaining attributes also.
                                    String controlJson = ThingsUtils
                                            .buildJsonPayload(
                                                    control.getIdentifier(),
                                                    tag.get("action_identifier"),
                                                    "OFF",
                                                    thing);

                                    String userName = ProfileDetailsVM.getProfileFullName();

                                    // A default entry starts disabled with state OFF, so
                                    // saveConfiguration passes it to removeScene unless its switch
                                    // is turned on. Its topic is the thing mac id joined to the
                                    // control topics with a slash.
                                    SceneConfiguration s = new SceneConfiguration(
                                            userName,
                                            thing.getMacId(),
                                            thing.getState().getPlaceType(),
                                            activityStatus,
                                            "OFF",
                                            control.getIdentifier(),
                                            thing.getState().getPlaceId(),
                                            thing.getState().getPlaceName(),
                                            controlJson,
                                            thing.getMacId() + "/" + control.getTopics(),
                                            accessory.getIdentifier(),
                                            false);

                                    // Later widgets of the same control find this entry and reuse
                                    // it instead of creating another.
                                    sceneEntries.put(sceneKey, s);
                                }

                                // Pass along the group we created again
                                // to the listener for using group values

                                HashMap<String, Object> eventData = new HashMap<>();
                                // Status and control are stored under string-resource keys, and
                                // every listener reads them back with the same keys.
                                HashMap<String, Object> widget = new HashMap<>();
                                widget.put(r.getString(R.string.thingStatus), m);
                                widget.put(r.getString(R.string.thingControls), control);

                                // Add control group and current state data.
                                eventData.put("widget", widget);
                                // This is the same object held in sceneEntries, so listener edits
                                // change the entry that gets saved.
                                eventData.put("data", sceneEntries.get(sceneKey));
                                // Replaces the string-map tag; from here on every listener expects
                                // this two-key map.
                                ct.setTag(eventData);

                                // Setup On click listener.
                                setupControl((View) ctGroup.get(key), key);
                            }
                        }

                        // Wrap the control layout together with the
                        // scene enable switch.

                        HashMap<String, View> switchLayout =
                                ThingsUtils.wrapWithSwitch
                                        ((RelativeLayout) ctGroup.get("relative_layout"));

                        // The enable switch is separate from the control widget and only flips the
                        // scene's enabled flag.
                        Switch isEnableScene = (Switch) switchLayout.get("switch");
                        // An entry exists unless the control produced no widget besides the
                        // containers; in that case the switch keeps its default state and gets no
                        // listener.
                        if (sceneEntries.containsKey(sceneKey)) {
                            SceneConfiguration sceneConfiguration = sceneEntries.get(sceneKey);

                            // If the scene is already present in our
                            // memory, add the current scene configuration
                            // to the scene enable/disable switch.

                            isEnableScene.setTag(sceneConfiguration);
                            // The switch starts from the stored flag, so saved scenes appear on
                            // and new defaults appear off.
                            isEnableScene.setChecked(sceneConfiguration.isEnabled());
                            tintSwitchThumb(isEnableScene, sceneConfiguration.isEnabled());

                            // Each change updates the enabled flag in the map and recolours the
                            // thumb to match.
                            isEnableScene.setOnCheckedChangeListener((compoundButton, b) -> {
                                updateSceneState(compoundButton, b);
                                tintSwitchThumb(isEnableScene, b);
                            });
                        }

                        // Add the completed widget (or rules) to the
                        // current control layout.
                        controlContainer.addView(switchLayout.get("relative_layout"));
                    }

                    // Add the group layout to the things container.
                    thingsContainer.addView(groupLayout);
                }
            }
        }

    }

    /**
     * Dispatches on the widget key from createControlLayout, sets the widget's starting state from
     * the scene's action state, and attaches the matching listener; keys other than the four
     * handled leave the view without a listener.
     */
    private void setupControl(View vw, String key) {
        try {
            HashMap<String, Object> tag = (HashMap<String, Object>) vw.getTag();
            HashMap<String, Object> data = (HashMap<String, Object>) tag.get("widget");
            SceneConfiguration sceneConfiguration = (SceneConfiguration) tag.get("data");

            // Let's ensure we set a default value to action state
            if (sceneConfiguration != null)
                sceneConfiguration.setActionState(
                        sceneConfiguration.getActionState().isEmpty() ?
                                "OFF" : sceneConfiguration.getActionState());

            switch (key) {
                case "switch":
                    CCSwitch ccSwitch = (CCSwitch) vw;
                    // Checked only when the action state is exactly "ON"; any other value shows
                    // unchecked.
                    if (sceneConfiguration != null)
                        ccSwitch.setChecked(sceneConfiguration
                                .getActionState()
                                .equals("ON"));

                    // Checked changes go to applyCheckedState, the same path as toggle buttons.
                    ccSwitch.setOnCheckedChangeListener(this::onCcSwitchChecked);
                    break;
                case "toggle":
                    ToggleButton toggleButton = (ToggleButton) vw;
                    if (sceneConfiguration != null)
                        toggleButton.setChecked(sceneConfiguration
                                .getActionState()
                                .equals("ON"));

                    // Toggles share the switch logic through applyCheckedState.
                    toggleButton.setOnCheckedChangeListener(this::onToggleChecked);
                    break;
                case "button":
                    Button actionButton = (Button) vw;
                    if (sceneConfiguration != null)
                        actionButton.setText(sceneConfiguration.getActionState());

                    actionButton.setOnClickListener(ThingSceneConfigurationActivity::ignoreClick);
                    break;
                case "image_view":
                    ImageView iconView = (ImageView) vw;

                    // Add the click listener here.
                    iconView.setOnClickListener(this::onImageClick);
                    // Drawn immediately from the current status; this needs the control's thing
                    // and accessory in the lookup maps, otherwise the exception is logged below.
                    loadThingImage(iconView, data);
                    break;
            }
        } catch (Exception ex) {
            // Failures only reach the log, so one bad widget does not stop the rest of the list
            // from being built.
            AppLogger.getInstance(App.getAppContext())
                    .logDebug("ThingSceneConfigurationActivity",
                            "Non-Fatal Exception: at setupOnClickListeners: " + ex);
        }
    }

    /**
     * No-op click handler for action buttons.
     */
    private static void ignoreClick(View view) {

    }

    private void onToggleChecked(CompoundButton compoundButton, boolean b) {
        applyCheckedState(compoundButton, b);
    }

    private void onCcSwitchChecked(CompoundButton compoundButton, boolean b) {
        applyCheckedState(compoundButton, b);
    }

    /**
     * Maps the checked value to ON or OFF, takes the control identifier from buildNextState on the
     * first StatesPayload and current status, and rebuilds the scene's JSON payload.
     */
    private void applyCheckedState(CompoundButton button, boolean b) {
        try {
            Resources r = App.getAppContext().getResources();
            HashMap<String, Object> tag = (HashMap<String, Object>) button.getTag();
            SceneConfiguration s = (SceneConfiguration) tag.get("data");
            HashMap<String, Object> data = (HashMap<String, Object>) tag.get("widget");
            // Widgets whose tag has no scene are ignored.
            if (s == null) return;

            ThingStatus m = (ThingStatus) data.get(r.getString(R.string.thingStatus));
            AccessoryControl control = (AccessoryControl) data.get(r.getString(R.string.thingControls));
            String state = b ? "ON" : "OFF";
            // Only the control identifier is taken from buildNextState; the state written comes
            // from the checked value, not from its current_value.
            String ctIdentifier = ThingsUtils.buildNextState(
                    ((StatesPayload) control.getStates().get(0)).getStates(), m)
                    .get("control_identifier");

            s.setActionState(state);
            // The payload uses the thing looked up by the scene's mac id, so it depends on that
            // thing being in the loaded place.
            s.setControlJson(ThingsUtils.buildJsonPayload(
                    control.getIdentifier(), ctIdentifier, state, thingsById.get(s.getMacId())));
        } catch (Exception ex) {
            AppLogger.getInstance(App.getAppContext())
                    .logDebug("ThingSceneConfigurationActivity",
                            "Non-Fatal Exception at applyCheckedState(): " + ex.toString());
        }
    }

    /**
     * Builds the status icon URL from the model name, accessory type, icon type and current value,
     * then loads it with authentication and a placeholder.
     */
    private void loadThingImage(ImageView iconView, HashMap<String, Object> data) {
        Context context = App.getAppContext();
        Resources r = context.getResources();

        ThingStatus m = (ThingStatus) data.get(r.getString(R.string.thingStatus));
        AccessoryControl control = (AccessoryControl) data.get(r.getString(R.string.thingControls));

        // Only the first StatesPayload of the control is consulted; an empty states list throws.
        HashMap<String, String> info = ThingsUtils.buildNextState(
                ((StatesPayload) control.getStates().get(0)).getStates(), m);
        String ctState = info.get("current_value");
        // Both lookups use the control's mac id and must succeed, since the URL uses fields of the
        // thing and the accessory.
        Thing thing = thingsById.get(control.getMacId());
        ThingAccessory accessory = accessoriesByKey.get(
                control.getMacId() + "/" +
                control.getAccessoryIdentifier());

        // For example, model "Smart Plug", type "Outlet", icon "Power" and value "ON" produce
        // "<api address>smart plug/outlet/power/on.png" before the next step normalises it.
        String imageUrl = ServerUrls.getThingsApiAddress()
                + thing.getDeviceDescription().getModelName() + "/"
                + accessory.getAccessoryType() + "/"
                + control.getIconType() + "/"
                + ctState + ".png";

        // Spaces become underscores and the whole URL, server address included, is lowercased,
        // giving ".../smart_plug/outlet/power/on.png" in the example above.
        imageUrl = imageUrl.replace(" ", "_").toLowerCase();

        Drawable placeHolder = App.getAppContext().getDrawable(R.drawable.ic_thing_status_place_holder);
        CCGlide.loadAuthenticatedImage(App.getAppContext(), imageUrl, iconView, placeHolder, 0L);
    }

    /**
     * Advances the control to the value buildNextState reports, redraws the icon and rewrites the
     * scene payload.
     */
    private void onImageClick(View imageView) {
        Context cxt = App.getAppContext();
        Resources r = cxt.getResources();

        HashMap<String, Object> tag = (HashMap<String, Object>) imageView.getTag();
        HashMap<String, Object> data = (HashMap<String, Object>) tag.get("widget");

        ThingStatus m = (ThingStatus) data.get(r.getString(R.string.thingStatus));
        AccessoryControl control = (AccessoryControl) data.get(r.getString(R.string.thingControls));

        // The write to the status below must come first so that loadThingImage and
        // handleControlRules both compute from the updated status.
        HashMap<String, String> info = ThingsUtils.buildNextState(
                ((StatesPayload) control.getStates().get(0)).getStates(), m);
        String ctState = info.get("current_value");
        String ctIdentifier = info.get("control_identifier");

        // Store the value in the first status entry.
        ((HashMap<String, String>) m.getStatusValues().get(0)).put(ctIdentifier, ctState);

        // Update the current data and view tags.
        data.put(r.getString(R.string.thingStatus), m);
        // The tag and widget maps are the same objects that were read, so these puts keep their
        // contents and mainly restate the stored references.
        data.put(r.getString(R.string.thingControls), control);
        tag.put("widget", data);
        imageView.setTag(tag);

        // Update the image state.
        loadThingImage((ImageView) imageView, data);

        // Trigger Actions
        handleControlRules(imageView);
    }

    /**
     * Recomputes the control identifier and value from the status that onImageClick just updated
     * and stores the resulting payload on the scene.
     */
    private void handleControlRules(View view){
        Context cxt = App.getAppContext();
        Resources r = cxt.getResources();

        HashMap<String, Object> tag = (HashMap<String, Object>) view.getTag();
        SceneConfiguration s = (SceneConfiguration) tag.get("data");
        HashMap<String, Object> data = (HashMap<String, Object>) tag.get("widget");

        ThingStatus m = (ThingStatus) data.get(r.getString(R.string.thingStatus));
        AccessoryControl control = (AccessoryControl) data.get(r.getString(R.string.thingControls));

        // Views whose tag carries no scene are left unchanged.
        if (s != null) {
            // Calculate the current value of the control and
            // update the action json of the current scene.
            try {

                ((StatesPayload) control.getStates().get(0)).getStates().get(0);

                HashMap<String, String> info = ThingsUtils.buildNextState(
                        ((StatesPayload) control.getStates().get(0)).getStates(), m);
                // Unlike applyCheckedState, both the identifier and the value come from
                // buildNextState here.
                String ctIdentifier = info.get("control_identifier");
                String ctState = info.get("current_value");

                // Make the control payload and let's update to
                // the current scene too.

                String controlJson = ThingsUtils
                        .buildJsonPayload(
                                control.getIdentifier(), ctIdentifier,
                                ctState,
                                thingsById.get(s.getMacId()));

                // Save the configuration and replace the current one.
                s.setControlJson(controlJson);

                // Update the scene data.
                String key = s.getMacId()
                        + "/" + s.getAccessoryIdentifier()
                        + "/" + s.getControlIdentifier();

                // The key is rebuilt from the scene's own fields, which match the key it was
                // stored under, so this replaces the same entry with the same object.
                sceneEntries.put(key, s);

                // Logs the new payload together with the scene's control topic.
                AppLogger.getInstance(App.getAppContext())
                        .logTagged("ThingSceneConfigurationActivity",
                                "handle Toggle Actions: " + controlJson.toString()
                                        + " at topic: " + s.getControlTopic());

            } catch (Exception ex) {
                AppLogger.getInstance(App.getAppContext())
                        .logDebug("ThingSceneConfigurationActivity",
                                "Non-Fatal Exception at handleControlJsonRules(): " + ex.toString());
            }
        }
    }

    /**
     * Reads the scene from the switch's own tag, which is the same object stored in the map, and
     * sets its enabled flag.
     */
    private void updateSceneState(CompoundButton button, boolean isEnabled) {
        SceneConfiguration sceneConfiguration = (SceneConfiguration) button.getTag();
        if (sceneConfiguration == null) return;

        String key = sceneConfiguration.getMacId()
                + "/" + sceneConfiguration.getAccessoryIdentifier()
                + "/" + sceneConfiguration.getControlIdentifier();

        // Switches whose scene key is missing from the map are ignored.
        if (sceneEntries.containsKey(key)) {
            sceneEntries.get(key).setEnabled(isEnabled);
        }
    }



    /**
     * Visits every entry, including untouched defaults, so each shown control ends either added or
     * removed; enabled entries go to addScene and disabled ones to removeScene.
     */
    private void saveConfiguration() {
        for (String key : sceneEntries.keySet()) {
            SceneConfiguration scene = sceneEntries.get(key);

            if (scene != null) {
                if (!scene.isEnabled()) {
                    // Delete the current scene.
                    SceneConfigurationVM.removeScene(scene);
                }
                else {
                    // Add or update the existing scene.
                    SceneConfigurationVM.addScene(scene);

                    AppLogger.getInstance(App.getAppContext())
                            .logTagged("ThingSceneConfigurationActivity",
                            scene.getControlJson());
                }
            }
        }

        // The screen closes after the loop, once every entry has been passed to the view model.
        finish();
    }

    private void tintSwitchThumb(Switch s, boolean b) {
        Drawable thumbDrawable = s.getThumbDrawable();

        // Enabled and disabled thumbs use two separate colour resources.
        int color = b ? App.getAppContext().getResources().getColor(R.color.switchThumbEnableColor) :
                        App.getAppContext().getResources().getColor(R.color.switchThumbDisableColor);

        // Tints the switch's existing thumb drawable in place.
        thumbDrawable.setTint(color);
    }

}
