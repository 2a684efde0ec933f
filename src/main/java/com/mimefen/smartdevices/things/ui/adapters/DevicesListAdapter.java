/*
 * Shows each ThingStatus as an editable row, looking up its ThingAccessory in accessoryMap by
 * accessory key to fill in the label, icon, type spinner and name field. Name edits and spinner
 * choices are written back into that shared map, which getAccessories hands to the caller. After
 * each change, nameFilter.onValue("", null) is called so the owner can react. Tapping a row's icon
 * publishes that row's next control state over MQTT, using the AccessoryControl found in
 * thingTypes. hasNoBlankNames checks the edited names.
 */
package com.mimefen.smartdevices.things.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.listener.KeyValueListener;
import com.mimefen.smartdevices.things.model.AccessoryControl;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.things.model.ThingStatus;
import com.mimefen.smartdevices.things.ui.catalog.ThingSceneItem;
import com.mimefen.smartdevices.things.utils.ThingsUtils;
import com.mimefen.smartdevices.mqtt.MqttThingHandler;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CCGlide;
import com.mimefen.smartdevices.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DevicesListAdapter extends RecyclerView.Adapter {

    /**
     * Rows in display order; setDevices swaps in a new list, and getItemCount follows it.
     */
    private ArrayList<ThingStatus> devices;
    /**
     * Keyed by accessory key for lookups, but edited entries are put back under the accessory's
     * getIdentifier().
     */
    private HashMap<String, ThingAccessory> accessoryMap;
    /**
     * Gates spinner handling through isReady(), is passed into each control payload, and receives
     * the room name in updateRoomName.
     */
    private Thing thingsManager;
    private boolean sortByNameFlag;
    private Context context;
    /**
     * Called with ("", null) after every name edit and every handled type selection.
     */
    private KeyValueListener nameFilter;
    private HashMap<String, ThingAccessory> pendingAccessoryMap;
    /**
     * Control metadata keyed by accessoryKey + "/" + controlKey, read only when an icon is tapped.
     */
    private HashMap<String, AccessoryControl> thingTypes;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns DeviceViewHolder instances.
        bindDevice((DeviceViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Keeps the caller's lists and maps themselves, so row edits are visible to whoever else holds
     * them.
     */
    public DevicesListAdapter(Context context, HashMap<String, AccessoryControl> thingTypes, ArrayList<ThingStatus> devices, HashMap<String, ThingAccessory> accessoryMap, Thing thingsManager, boolean sortByNameFlag, KeyValueListener nameFilter, HashMap<String, ThingAccessory> pendingAccessoryMap) {
        this.devices = devices;
        this.accessoryMap = accessoryMap;
        this.thingsManager = thingsManager;
        this.sortByNameFlag = sortByNameFlag;
        this.context = context;
        this.nameFilter = nameFilter;
        this.pendingAccessoryMap = pendingAccessoryMap;
        this.thingTypes = thingTypes;
    }

    public DeviceViewHolder createHolder(ViewGroup parent, int viewType){
        // Inflating against parent with attachToRoot false gives the row the parent's layout
        // params while leaving attachment to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_device_list, parent, false);
        return new DeviceViewHolder(view);
    }

    /**
     * A position past the end of devices binds nothing. Any exception thrown part way is logged
     * and skips the remaining steps for that row.
     */
    public void bindDevice(DeviceViewHolder holder, int lastSeenPosition){

        if(devices.size() > lastSeenPosition) {
            try {
                // set item details
                ThingStatus thingStatus = devices.get(lastSeenPosition);

                holder.accessoryIdText.setText(CommonUtils.capitalize(thingStatus.getLabel()));
                ThingAccessory thingAccessory = accessoryMap.get(thingStatus.getAccessoryKey());

                String icon = ThingsUtils.buildImageUrl(thingAccessory, thingStatus);
                CCGlide.loadAuthenticatedImage(App.getAppContext(), icon, holder.deviceTypeIcon, App.getAppContext().getResources().getDrawable(R.drawable.ic_thing_place_holder, null), 1L);

                ArrayList<ThingSceneItem> devicesAdapterItems = new ArrayList<>();
                // Accessories that cannot change type get an empty list, and their spinner
                // container is hidden below.
                if (thingAccessory.canChangeType()) {
                    devicesAdapterItems = CommonUtils.getDeviceTypesFor(thingStatus);
                }


                // updateSelection puts the current type at index 0, or the null prompt there if it
                // is not in the list. So selecting 0 shows the current type: with "Fan" and
                // [Light, Fan], the list becomes [Fan, Light] and index 0 is Fan.
                holder.typeAdapter.updateSelection(thingAccessory.getAccessoryType(), devicesAdapterItems);
                holder.typeSpinner.setSelection(0);

                holder.typeContainer.setVisibility(thingAccessory.canChangeType() ? View.VISIBLE : View.GONE);

                // The watcher is detached while the stored name is set, so filling the field does
                // not write back into the map or fire nameFilter. It is reattached afterwards for
                // user edits.
                holder.nameEditText.removeTextChangedListener(holder.nameWatcher);
                holder.nameEditText.setText(thingAccessory.getThingName());
                holder.nameEditText.addTextChangedListener(holder.nameWatcher);

            } catch (Exception ex) {
                AppLogger.getInstance(App.getAppContext()).logWarning("DevicesListAdapter", "Non-Fatal Exception at onBindViewHolder: " + ex.getMessage());
            }
        }
    }


    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Non-static so its listeners can reach the adapter's devices, maps, thingsManager and
     * nameFilter directly.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView accessoryIdText;
        private ImageView deviceTypeIcon;
        private Spinner typeSpinner;
        private EditText nameEditText;
        private RelativeLayout typeContainer;
        private RelativeLayout nameContainer;
        private LocationSpinnerAdapter typeAdapter;

        /**
         * Each edit copies the field text into the row's accessory and re-puts it under its
         * identifier.
         */
        TextWatcher nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // getAdapterPosition() can be -1 here, so it is checked before indexing devices.
                if (getAdapterPosition() >= 0 && devices.size() > getAdapterPosition()) {
                    ThingAccessory thingAccessory = accessoryMap.get(devices.get(getAdapterPosition()).getAccessoryKey());
                    thingAccessory.setThingName(nameEditText.getText().toString());
                    accessoryMap.put(thingAccessory.getIdentifier(), thingAccessory);
                }


                // Runs even when the position check above failed, so the listener hears about
                // every edit.
                nameFilter.onValue("", null);
            }
        };

        /**
         * Counts selection callbacks that pass the ready and position checks. It is per holder and
         * never reset here, so only the first one in the holder's life is skipped.
         */
        private int selectionCount = 0;

        private int selectedPosition = -1;

        public DeviceViewHolder(View view) {
            super(view);

            accessoryIdText = view.findViewById(R.id.tvAccessoryId);
            deviceTypeIcon = view.findViewById(R.id.ivDeviceType);
            typeSpinner = view.findViewById(R.id.svDeviceType);
            nameEditText = view.findViewById(R.id.etSwitchName);
            typeContainer = view.findViewById(R.id.rlDeviceType);
            nameContainer = view.findViewById(R.id.rlDeviceNameContainer);
            // Initial spinner items, replaced with per-row items by updateSelection on every bind.
            ArrayList<ThingSceneItem> devicesAdapterItems = CommonUtils.getDefaultDeviceTypes();
            AppLogger.getInstance(App.getAppContext()).logDebug("DevicesListAdapter", "adapter position: " + getAdapterPosition());


            // Guards indexing when getAdapterPosition() is -1; bindDevice sets the same visibility
            // on each bind anyway.
            if (devices.size() > getAdapterPosition() && getAdapterPosition() >= 0) {
                ThingAccessory thingAccessory = accessoryMap.get(devices.get(getAdapterPosition()).getAccessoryKey());
                AppLogger.getInstance(App.getAppContext()).logTagged("DevicesListAdapter", "can change type: " + thingAccessory.canChangeType());
                typeContainer.setVisibility(thingAccessory.canChangeType() ? View.VISIBLE : View.GONE);
            }



            // Each holder owns its spinner adapter; constructing it sorts the default list by
            // place type.
            typeAdapter = new LocationSpinnerAdapter(context, devicesAdapterItems);
            typeSpinner.setAdapter(typeAdapter);

            deviceTypeIcon.setOnClickListener(this::onIconClicked);

            // Handles a type choice in order: readiness and position checks, a skip of the first
            // counted call, then an update of the row's accessory type, icon and spinner list.
            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Ignore selections while the thing is not ready

                    if(!thingsManager.isReady()){
                        return;
                    }

                    if(i < 0 ) {
                        // don't proceed if a negative position
                        AppLogger.getInstance(App.getAppContext()).logWarning("GotNegativePosition", i + " Clicked adapter Position " + getAdapterPosition() + " - LayoutPosition " + getLayoutPosition());
                        return;
                    }

                    // Callbacks that returned above are not counted, so they cannot use up the
                    // skipped first call.
                    selectionCount++;

                    // the first call comes from the initial spinner setup
                    if(selectionCount > 1) {

                        AppLogger.getInstance(App.getAppContext()).logDebug("DevicesListAdapter", "called numberOfTimes: " + selectionCount);

                        // Selections while the holder has no position (-1) are ignored, as in publishControl.
                        if (getAdapterPosition() < 0) {
                            return;
                        }
                        // Looked up by the row's accessory key, the same key bindDevice uses.
                        ThingAccessory thingAccessory = accessoryMap.get(devices.get(getAdapterPosition()).getAccessoryKey());

                        // A null item is the "Select device type" prompt; choosing it only resets
                        // the icon to getDeviceIcon("").
                        if (typeAdapter.getItemAt(i) != null) {

                            ThingAccessory pendingAccessory = pendingAccessoryMap.get(devices.get(getAdapterPosition()).getAccessoryKey());

                            // The type is stored as the chosen item's display name. The name row
                            // is then made fully opaque and editable.
                            thingAccessory.setAccessoryType(typeAdapter.getItemAt(i).getDisplayName());
                            nameContainer.setAlpha(1f);
                            nameEditText.setEnabled(true);

                            accessoryMap.put(thingAccessory.getIdentifier(), thingAccessory);

                            String icon = ThingsUtils.buildImageUrl(thingAccessory, devices.get(getAdapterPosition()));
                            CCGlide.loadAuthenticatedImage(App.getAppContext(), icon, deviceTypeIcon, App.getAppContext().getResources().getDrawable(R.drawable.ic_thing_place_holder, null), 0L);

                            // Once a real type is chosen, the null prompt is dropped. i - 1 is the
                            // item's index after removing the prompt at 0: in [null, Fan, Light],
                            // picking i = 2 leaves [Fan, Light] and selects 1, before setItems
                            // re-sorts by place type.
                            ArrayList<ThingSceneItem> deviceTypes = typeAdapter.getItems();
                            if(deviceTypes.contains(null)){
                                deviceTypes.remove(null);
                                typeAdapter.setItems(deviceTypes);
                                typeSpinner.setSelection(i - 1);
                            }

                        } else {
                            deviceTypeIcon.setImageResource(ThingsUtils.getDeviceIcon(""));
                        }

                        nameFilter.onValue("", null);

                    }

                }



                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }


        /**
         * Logs the tapped position, then publishes that row's control from its icon view.
         */
        private void onIconClicked(View view){
            AppLogger.getInstance(App.getAppContext()).logTagged("CheckForDeviceImageClick", "Clicked Position " + getAdapterPosition());
            publishControl(deviceTypeIcon);
        }

        private void publishControl(View control){

            // A holder with no adapter position publishes nothing and plays no animation.
            if(getAdapterPosition() < 0){
                return;
            }

            // Played before the metadata lookup, so it also shows when no control is found.
            ThingsUtils.playActionAnimation(context, control);

            // publish control
            ThingStatus thingStatus = devices.get(getAdapterPosition());
            // Key example: accessory key "a1" with control key "c2" looks up "a1/c2".
            AccessoryControl accessoryControl = thingTypes.get(thingStatus.getAccessoryKey() + "/" + thingStatus.getControlKey());

            //Return if no ref data found
            if(accessoryControl == null){
                return;
            }

            // get next state values from the first control state
            HashMap<String, String> controlDefaults = ThingsUtils.buildNextState(accessoryControl.getStates().get(0).getStates(), thingStatus);

            // build json payload
            String payload = ThingsUtils.buildJsonPayload(accessoryControl.getIdentifier(), controlDefaults.get("control_identifier"), controlDefaults.get("current_value"), thingsManager);

            // Topic is the control's MAC id and topic string joined by "/", for example
            // "AB12/set".
            String topic = accessoryControl.getMacId() + "/" + accessoryControl.getTopics();

            AppLogger.getInstance(App.getAppContext()).logTagged("CheckForControlJSON", "Topic " + topic + " - " + payload);

            // Publish control
            MqttThingHandler.publishThingMessage(topic, payload);

        }


    }

    /**
     * Returns the live map, including names and types edited in the rows.
     */
    public HashMap<String, ThingAccessory> getAccessories(){
        return accessoryMap;
    }

    /**
     * Copies only the room name onto thingsManager, then rebinds every row.
     */
    public void updateRoomName(Thing thing){

        thingsManager.setRoomName(thing.getRoomName());

        notifyDataSetChanged();
    }

    /**
     * Keeps the given list itself and rebinds every row against it.
     */
    public void setDevices(ArrayList<ThingStatus> devices){
        this.devices = devices;
        notifyDataSetChanged();
    }

    /**
     * Returns false at the first accessory whose trimmed name is empty, such as "  ". Rows with no
     * map entry are skipped, and an empty list gives true.
     */
    public boolean hasNoBlankNames(){
        for (ThingStatus t: devices) {
            ThingAccessory thingAccessory = accessoryMap.get(t.getAccessoryKey());
            if(thingAccessory != null){
                if(thingAccessory.getThingName().trim().isEmpty()){
                    return false;
                }
            }

        }

        return true;
    }

}
