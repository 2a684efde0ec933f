/*
 * Shows one row per room key returned by ThingsVM.getThingDataMap for a location and filter. Each
 * row has a title, an icon, a master power button and a nested three-column grid run by its own
 * ThingsAdapter. loadLocation replaces the data, orders the keys by name and then by compareRooms,
 * and rebinds. onThingEvent writes device events into the Thing and ThingStatus objects held in
 * that data, in place. The master button opens an on/off dialog, then builds one MQTT payload per
 * device or per control from the room's power statuses and hands them, with a progress dialog, to
 * MqttThingHandler.publishSequentially.
 */
package com.mimefen.smartdevices.things.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.mqtt.MqttThingHandler;
import com.mimefen.smartdevices.things.event.ThingEvent;
import com.mimefen.smartdevices.things.model.AccessoryControl;
import com.mimefen.smartdevices.things.model.PlaceInfo;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.things.model.ThingStatus;
import com.mimefen.smartdevices.things.ui.recycler.GridSpacingItemDecoration;
import com.mimefen.smartdevices.things.utils.ThingsUtils;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.viewmodel.ThingsVM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ThingClassificationAdapter extends RecyclerView.Adapter {
    /**
     * Sorted keys of thingsByRoom. A row's adapter position indexes into this list.
     */
    private ArrayList<String> roomNames;
    /**
     * For each room, a map whose keys are resource strings. Its values include Things by mac id,
     * the room name, the place type, accessories, status lists and controls.
     */
    private HashMap<String, HashMap<String, Object>> thingsByRoom;
    private Context context;
    private PlaceInfo location;
    /**
     * Static and reloaded from resources on every sort, because the static compareRooms reads it.
     */
    private static List<String> priorityList = new ArrayList<>();
    /**
     * Holds either the on/off choice dialog or the progress dialog that replaces it. Each new
     * dialog is created only after the previous one is dismissed.
     */
    private AlertDialog masterControlDialog;

    public ThingClassificationAdapter(Context context, PlaceInfo location) {
        this.context = context;
        this.location = location;
        thingsByRoom = new HashMap<>();
        roomNames = new ArrayList<>();
        // With a null location, both collections stay empty and the list shows no rows until
        // loadLocation is called.
        if (location != null) {
            loadLocation(location, "");
        }
    }

    public void loadLocation(PlaceInfo location, String filter) {
        thingsByRoom = ThingsVM.getThingDataMap(location, filter);
        roomNames = new ArrayList<>(thingsByRoom.keySet());
        // This case-insensitive sort runs first. Collections.sort is stable, so names that
        // compareRooms treats as equal keep this alphabetical order.
        Collections.sort(roomNames, String::compareToIgnoreCase);
        sortRooms();
        notifyDataSetChanged();
    }

    private void sortRooms() {
        priorityList = Arrays.asList(App.getAppContext().getResources().getStringArray(R.array.thing_filter_priority_list));
        Collections.sort(roomNames, (o1, o2) -> compareRooms(o1, o2));
    }

    // Groups names of the form "prefix-name" by prefix (plain names first), then orders by position in the priority list
    private static int compareRooms(String lop1, String lop2) {
        // An empty role stands for a plain name. Because "" sorts before any prefix, plain names
        // come ahead of prefixed ones.
        String role1 = "";
        String role2 = "";
        if (lop1.contains("-")) {
            // Only the first and last pieces are used. For example, "Guest-Living-Room" gives role
            // "Guest" and name "Room".
            String[] arr = lop1.split("-");
            lop1 = arr[arr.length - 1];
            role1 = arr[0];
        }

        if (lop2.contains("-")) {
            String[] arr = lop2.split("-");
            lop2 = arr[arr.length - 1];
            role2 = arr[0];
        }

        int p1 = priorityList.indexOf(lop1);
        int p2 = priorityList.indexOf(lop2);

        // A difference in role decides the order before the priority list is checked. For example,
        // "Kitchen" (role "") comes before "Home-Bedroom" (role "Home").
        if (!role1.equalsIgnoreCase(role2)) {
            return role1.compareToIgnoreCase(role2);
        }

        // Names that are not in the priority list tie with each other and follow every listed
        // name.
        if (p1 < 0 && p2 < 0) {
            return 0;
        }

        if (p1 < 0) {
            return 1;
        } else if (p2 < 0) {
            return -1;
        }

        int comparison = p1 - p2;
        if (comparison < 0) {
            return -1;
        } else if (comparison > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    public ThingViewHolder createRoomHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.things_classification_item, viewGroup, false);
        return new ThingViewHolder(view, context);
    }

    public void bindRoom(ThingViewHolder holder, int position) {
        // Only the first row shows the top padding.
        holder.paddingLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        HashMap<String, Object> dataMap = thingsByRoom.get(roomNames.get(position));
        holder.roomTitle.setText(roomNames.get(position));
        holder.accessoryAdapter.updateData(dataMap);

        if (dataMap != null) {
            // The casts below are unchecked. Any exception is logged, and the remaining steps for
            // this row are skipped.
            try {
                if (dataMap.containsKey(App.getAppContext().getResources().getString(R.string.THING_DATA_HASH_MAP_KEY))) {
                    // Kept on the holder so that setAllPower can look up each device's build
                    // number and Thing.
                    holder.thingsById = (HashMap<String, Thing>) dataMap.get(App.getAppContext().getResources().getString(R.string.THING_DATA_HASH_MAP_KEY));
                }

                if (dataMap.containsKey(App.getAppContext().getResources().getString(R.string.LOCATION_HASH_MAP_KEY))) {
                    String roomName = (String) dataMap.get(App.getAppContext().getResources().getString(R.string.LOCATION_HASH_MAP_KEY));
                    String placeType = (String) dataMap.get(App.getAppContext().getResources().getString(R.string.LOCATION_PLACE_TYPE_HASH_MAP_KEY));
                    placeType = placeType == null ? "" : placeType;

                    if (roomName != null) {
                        // The icon is hidden for an empty room name.
                        holder.roomIcon.setVisibility(roomName.isEmpty() ? View.GONE : View.VISIBLE);
                    }

                    // getRoomIcon returns -1 for no match. The lookup tries the room name, then
                    // the place type, then the default icon.
                    int roomIcon = ThingsUtils.getRoomIcon(roomName);
                    if (roomIcon == -1) {
                        roomIcon = ThingsUtils.getRoomIcon(placeType);
                        if (roomIcon == -1) {
                            roomIcon = R.drawable.ic_default_things_location_icon;
                        }
                    }
                    holder.roomIcon.setImageResource(roomIcon);
                }

                if (dataMap.containsKey(App.getAppContext().getResources().getString(R.string.POWER_STATUS_ARRAY_LIST_KEY))) {
                    ArrayList<ThingStatus> thingStatuses = (ArrayList<ThingStatus>) dataMap.get(App.getAppContext().getResources().getString(R.string.POWER_STATUS_ARRAY_LIST_KEY));
                    // The master button is shown only when the room has at least one power status.
                    // When the key is absent, the button's visibility is left as it was.
                    holder.masterControlButton.setVisibility(thingStatuses.size() > 0 ? View.VISIBLE : View.GONE);
                }
            } catch (Exception e) {
                AppLogger.getInstance(App.getAppContext()).logDebug("ThingMasterLevelAdapter", "Non-Fatal Exception at onBindViewHolder(): " + e.getMessage());
            }
        }
    }

    public int getItemCount() {
        return roomNames.size();
    }

    public void onThingEvent(ThingEvent event) {
        // Events without a "mac_id" are ignored.
        if (!event.getData().containsKey("mac_id")) {
            return;
        }

        String macId = (String) event.getData().get("mac_id");
        try {
            // Rooms are searched in key order, and the loop breaks at the first room whose Thing
            // map has this mac id. This method changes only the stored objects and calls no notify
            // method.
            for (String roomName : thingsByRoom.keySet()) {
                HashMap<String, Object> dataMap = thingsByRoom.get(roomName);

                if (dataMap == null) {
                    continue;
                }

                // An empty default makes the accessory lookup in applyStatusUpdate return null
                // when the room has no accessory map.
                HashMap<String, ThingAccessory> accessories = new HashMap<>();
                if (dataMap.containsKey(App.getAppContext().getResources().getString(R.string.ACCESSORY_HASH_MAP_KEY))) {
                    accessories = (HashMap<String, ThingAccessory>) dataMap.get(App.getAppContext().getResources().getString(R.string.ACCESSORY_HASH_MAP_KEY));
                }

                if (dataMap.containsKey(App.getAppContext().getResources().getString(R.string.THING_DATA_HASH_MAP_KEY))) {
                    HashMap<String, Thing> indexedThingData = (HashMap<String, Thing>) dataMap.get(App.getAppContext().getResources().getString(R.string.THING_DATA_HASH_MAP_KEY));

                    if (indexedThingData.containsKey(macId)) {
                        Thing thingData = indexedThingData.get(macId);

                        if (event.getEventType().equalsIgnoreCase(App.getAppContext().getResources().getString(R.string.thingOnlineEventBusTypeConnectivity))) {
                            // The value counts as online only for "Online", compared without
                            // regard to case. A missing value or a timestamp that is not a number
                            // throws, and the outer catch logs it.
                            thingData.setOnline(((String) event.getData().get("isOnline")).equalsIgnoreCase("Online"));
                            thingData.setConnectivityTimestamp(Long.parseLong((String) event.getData().get("timeStamp")));
                        } else {
                            applyStatusUpdate(macId, event, (ArrayList<ThingStatus>) dataMap.get(App.getAppContext().getResources().getString(R.string.STATUS_ARRAY_LIST_KEY)), accessories);
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance(App.getAppContext()).logDebug("CheckForIndexException", "ThingsClassificationAdapter " + e.getMessage() + " forMacId: " + macId);
        }
    }

    /**
     * Accessories are looked up by "<mac>/<accessoryId>". For a bulb accessory, each non-power
     * status whose id matches the event's status id has every value in its value maps overwritten
     * with "status_value", in place.
     */
    private void applyStatusUpdate(String macId, ThingEvent event, ArrayList<ThingStatus> statusArrayList, HashMap<String, ThingAccessory> accessories) {
        String key = macId + "/" + event.getAccessoryId();
        ThingAccessory accessory = accessories.get(key);
        if (accessory != null && accessory.getAccessoryType().equalsIgnoreCase("bulb")) {
            for (ThingStatus status : accessory.getStatusList()) {
                if (status.getStatusType().equalsIgnoreCase("power") || !status.getStatusId().equalsIgnoreCase(event.getStatusId())) {
                    continue;
                }

                String value = (String) event.getData().get("status_value");
                ArrayList<HashMap<String, String>> values = new ArrayList<>();
                for (HashMap<String, String> valueList : status.getValues()) {
                    for (String k : valueList.keySet()) {
                        // Replacing the value of a key that already exists is not a structural
                        // change, so iterating over keySet while writing does not throw
                        // ConcurrentModificationException.
                        valueList.put(k, value);
                    }

                    values.add(valueList);
                }
            }
        }

        for (ThingStatus status : statusArrayList) {
            // A status is updated only when the mac id, accessory id and status id all match, each
            // compared without regard to case.
            if (!status.getMacId().equalsIgnoreCase(macId) || !status.getAccessoryId().equalsIgnoreCase(event.getAccessoryId()) || !status.getStatusId().equalsIgnoreCase(event.getStatusId())) {
                continue;
            }

            String value = (String) event.getData().get("status_value");
            ArrayList<HashMap<String, String>> values = new ArrayList<>();
            for (HashMap<String, String> valueList : status.getValues()) {
                for (String k : valueList.keySet()) {
                    valueList.put(k, value);
                }

                values.add(valueList);
            }

            // The list holds the same maps that were just edited. Example: values [{"level":"10"}]
            // with status_value "40" become [{"level":"40"}].
            status.setValues(values);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createRoomHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindRoom((ThingViewHolder) viewHolder, i);
    }

    /**
     * A non-static inner class, so it can read roomNames, thingsByRoom and masterControlDialog
     * from the enclosing adapter.
     */
    public class ThingViewHolder extends RecyclerView.ViewHolder {
        TextView roomTitle;
        RecyclerView accessoriesList;
        ImageView masterControlButton;
        ImageView roomIcon;
        RelativeLayout paddingLayout;
        ThingsAdapter accessoryAdapter;
        HashMap<String, Thing> thingsById;

        public ThingViewHolder(View itemView, Context context) {
            super(itemView);
            roomTitle = itemView.findViewById(R.id.tvRoomCategory);
            accessoriesList = itemView.findViewById(R.id.rvThingsAccessories);
            masterControlButton = itemView.findViewById(R.id.ivMasterControl);
            roomIcon = itemView.findViewById(R.id.ivRoomCategory);
            paddingLayout = itemView.findViewById(R.id.rlPadding);

            // Each holder owns one ThingsAdapter for its whole life. bindRoom only swaps that
            // adapter's data through updateData.
            accessoryAdapter = new ThingsAdapter(context);
            GridLayoutManager layoutManager = new GridLayoutManager(App.getAppContext(), 3);
            accessoriesList.setLayoutManager(layoutManager);
            // Three columns with 1dp spacing, matching the span count of the layout manager.
            accessoriesList.addItemDecoration(new GridSpacingItemDecoration(3, CommonUtils.dpToPx(1), true, false));
            accessoriesList.setItemAnimator(new DefaultItemAnimator());
            accessoriesList.setAdapter(accessoryAdapter);

            // The listener is set once, when the holder is created. The room is worked out from
            // the adapter position when the button is clicked.
            masterControlButton.setOnClickListener(v -> ThingViewHolder.this.onMasterControlClick(v));
        }

        private void onMasterControlClick(View v) {
            int adapterPosition = getAdapterPosition();
            // Clicks are ignored while the holder has no valid position in roomNames.
            if (roomNames.size() <= adapterPosition || adapterPosition < 0) {
                return;
            }

            if (masterControlDialog != null) {
                masterControlDialog.dismiss();
            }

            // The position is captured at click time, so both buttons act on the room whose name
            // appears in the dialog text.
            View.OnClickListener onPositive = view -> turnAllOn(adapterPosition, view);
            View.OnClickListener onNegative = view -> turnAllOff(adapterPosition, view);
            masterControlDialog = DialogHelper.createMasterControlDialog(context, context.getString(R.string.DIALOG_ALERT), context.getString(R.string.thingsMasterControlText) + " in \n\"" + roomNames.get(getAdapterPosition()) + "\"", onPositive, onNegative, context.getString(R.string.layoutTextTurnAllON), context.getString(R.string.layoutTextTurnAllOFF));
            masterControlDialog.show();
        }

        private void turnAllOn(int adapterPosition, View view) {
            if (masterControlDialog != null) {
                masterControlDialog.dismiss();
            }
            setAllPower(adapterPosition, "ON");
        }

        private void turnAllOff(int adapterPosition, View view) {
            if (masterControlDialog != null) {
                masterControlDialog.dismiss();
            }
            setAllPower(adapterPosition, "OFF");
        }

        /**
         * Collects payloads into a map keyed by topic, so entries with the same key overwrite each
         * other.
         */
        private void setAllPower(int adapterPosition, String power) {
            HashMap<String, Object> dataMap = thingsByRoom.get(roomNames.get(adapterPosition));

            if (dataMap != null) {
                HashMap<String, AccessoryControl> controlMap = (HashMap<String, AccessoryControl>) dataMap.get(App.getAppContext().getResources().getString(R.string.CONTROL_HASH_MAP_KEY));
                HashMap<String, String> toTurnPower = new HashMap<>();

                if (dataMap.containsKey(App.getAppContext().getResources().getString(R.string.POWER_STATUS_ARRAY_LIST_KEY))) {
                    ArrayList<ThingStatus> thingStatuses = (ArrayList<ThingStatus>) dataMap.get(App.getAppContext().getResources().getString(R.string.POWER_STATUS_ARRAY_LIST_KEY));
                    for (ThingStatus status : thingStatuses) {
                        AccessoryControl control = controlMap.get(status.getMacId() + "/" + status.getAccessoryId() + "/" + status.getStatusId());
                        HashMap<String, String> statusMap = ThingsUtils.getControlStatus(control);

                        if (control != null) {
                            // Devices where ThingsUtils.isAboveTwo holds for the build number get
                            // one {"power": power} message on "<mac>/masterControl". For example,
                            // three power statuses on device M with such a build give a single
                            // entry, "M/masterControl" → {"power":"ON"}.
                            if (ThingsUtils.isAboveTwo(thingsById.get(control.getMacId()).getBuildNumber())) {
                                try {
                                    JSONObject masterPayload = new JSONObject();
                                    masterPayload.put("power", power);
                                    toTurnPower.put(control.getMacId() + "/masterControl", masterPayload.toString());
                                } catch (Exception e) {
                                    AppLogger.getInstance(App.getAppContext()).logTagged("ThingMasterLevelAdapter", "Non-Fatal Exception: " + e.getMessage());
                                }
                            } else {
                                // Older builds get a payload per control, built from the control's
                                // identifier, status key and Thing, and published on
                                // "<mac>/<topics>".
                                String payload = ThingsUtils.buildJsonPayload(control.getIdentifier(), statusMap.get("key"), power, thingsById.get(control.getMacId()));
                                toTurnPower.put(control.getMacId() + "/" + control.getTopics(), payload);
                            }
                        }
                    }
                }

                if (masterControlDialog != null) {
                    masterControlDialog.dismiss();
                }

                // The progress dialog takes the place of the choice dialog and cannot be closed by
                // touching outside it.
                masterControlDialog = DialogHelper.createProgressDialog(context, "Turning " + power + " all devices...");
                masterControlDialog.setCanceledOnTouchOutside(false);
                masterControlDialog.show();

                // HashMap iteration order is not defined, so the order in which devices are
                // published is not fixed.
                MqttThingHandler.publishSequentially(toTurnPower, masterControlDialog);
            }
        }
    }
}
