/*
 * Shows one row per ThingStatus from a status list, sorted by mac id, then accessory identifier,
 * then identifier. Each row shows the accessory's name, status icon, an offline overlay and a new
 * marker. updateData takes whichever of four keyed collections the given map holds, re-sorts and
 * rebinds; sorting also rebuilds per-bulb level caches that binding and events read to set icon
 * alpha as level over steps. Each view holder subscribes itself to the default EventBus while
 * attached and handles ThingEvents for its row's mac id, updating connectivity or overwriting
 * status values. Tapping the icon publishes an MQTT control message from the row's control profile
 * or opens a device screen.
 */
package com.mimefen.smartdevices.things.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.event.ThingEvent;
import com.mimefen.smartdevices.things.model.AccessoryControl;
import com.mimefen.smartdevices.things.model.StatesPayload;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.things.model.ThingStatus;
import com.mimefen.smartdevices.things.ui.DeviceInfo;
import com.mimefen.smartdevices.things.ui.VideoStreamingActivity;
import com.mimefen.smartdevices.things.utils.ThingsUtils;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.mqtt.MqttThingHandler;
import com.mimefen.smartdevices.viewmodel.ThingsVM;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThingsAdapter extends RecyclerView.Adapter<ThingsAdapter.ThingsViewHolder> {
    /**
     * Keyed by "macId/accessoryIdentifier", the same key format built from a ThingStatus when
     * binding.
     */
    private HashMap<String, ThingAccessory> accessories;
    /**
     * Keyed by mac id alone.
     */
    private HashMap<String, Thing> things;
    /**
     * Keyed by "macId/accessoryIdentifier/identifier", one level deeper than the accessory key.
     */
    private HashMap<String, AccessoryControl> controlProfiles;
    /**
     * These four keys come from string resources and name the entries updateData looks for in its
     * map.
     */
    private String accessoryMapKey;
    private String thingDataMapKey;
    private String statusListKey;
    private String controlMapKey;
    /**
     * The row source: one entry per row, sorted in place by sortThings.
     */
    private ArrayList<ThingStatus> thingDataList;
    /**
     * Holds the non-power statuses of bulb accessories, keyed "macId/accessoryIdentifier". It is
     * rebuilt on every sort and updated in place by events.
     */
    private HashMap<String, ThingStatus> thingDataByKey;
    /**
     * Step counts from the control profile, keyed like thingDataByKey. The value is -1 when no
     * "steps" state is found.
     */
    private HashMap<String, Integer> stepsByKey;
    private Context context;

    /**
     * The context is kept for playActionAnimation. Resources and activity starts go through the
     * App singleton instead.
     */
    public ThingsAdapter(Context context) {
        Resources resources = App.getInstance().getResources();
        accessoryMapKey = resources.getString(R.string.ACCESSORY_HASH_MAP_KEY);
        thingDataMapKey = resources.getString(R.string.THING_DATA_HASH_MAP_KEY);
        statusListKey = resources.getString(R.string.STATUS_ARRAY_LIST_KEY);
        controlMapKey = resources.getString(R.string.CONTROL_HASH_MAP_KEY);
        thingDataList = new ArrayList<>();
        thingDataByKey = new HashMap<>();
        stepsByKey = new HashMap<>();
        this.context = context;
    }

    /**
     * A key missing from the map keeps the previous collection. A failed cast is caught after the
     * fields before it were already replaced. Sorting and rebinding run in every case.
     */
    public void updateData(HashMap<String, Object> data) {
        try {
            if (data.containsKey(accessoryMapKey))
                accessories = (HashMap<String, ThingAccessory>) data.get(accessoryMapKey);

            if (data.containsKey(thingDataMapKey))
                things = (HashMap<String, Thing>) data.get(thingDataMapKey);

            if (data.containsKey(statusListKey))
                thingDataList = (ArrayList<ThingStatus>) data.get(statusListKey);

            if (data.containsKey(controlMapKey))
                controlProfiles = (HashMap<String, AccessoryControl>) data.get(controlMapKey);
        } catch (Exception e) {
            AppLogger.getInstance(App.getInstance()).logDebug("ThingsAdapter",
                    "Non-Fatal Exception at: " + e.getMessage());
        }
        // Sorting runs after the assignments, so the bulb caches are built from the newly set
        // accessory and control maps. When the map has no status list, the existing list is
        // re-sorted.
        sortThings(thingDataList);
        notifyDataSetChanged();
    }

    @Override
    public ThingsAdapter.ThingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.things_list_layout, parent, false);
        return new ThingsViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(ThingsAdapter.ThingsViewHolder holder, int position) {
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
            return;
        // The holder's adapter position is read instead of the position argument, and it was
        // checked against NO_POSITION above.
        ThingStatus accessoryStatus = thingDataList.get(holder.getAdapterPosition());
        try {
            // The text is cleared first so a recycled row whose accessory is not found does not
            // keep another row's name.
            holder.alertDeviceText.setText("");
            String statusKey = accessoryStatus.getMacId() + "/" + accessoryStatus.getAccessoryIdentifier();
            Thing thing = things.get(accessoryStatus.getMacId());

            AppLogger.getInstance(App.getInstance()).logTagged("ThingsAdapter", accessoryStatus.toString());
            // The icon is reset to full opacity before any dimming, so a recycled row does not
            // keep an earlier row's alpha.
            holder.alertDeviceIcon.setAlpha((float) 1);

            if (accessories.containsKey(statusKey)) {
                ThingAccessory accessory = accessories.get(statusKey);
                holder.alertDeviceText.setText(accessory.getThingName());

                // Dim the icon according to the bulb's current level out of its steps
                if (thingDataByKey.containsKey(accessory.getAccessoryMacId() + "/" +
                        accessory.getIdentifier()) && stepsByKey.containsKey(accessory.getAccessoryMacId() + "/" +
                        accessory.getIdentifier())) {
                    ThingStatus thingStatus = thingDataByKey
                            .get(accessory.getAccessoryMacId() + "/" + accessory.getIdentifier());
                    int steps = stepsByKey.get(accessory.getAccessoryMacId() + "/" +
                            accessory.getIdentifier());

                    if (thingStatus.getStatusValues().size() != 0 && steps > 0) {
                        HashMap<String, String> data = thingStatus.getStatusValues().get(0);
                        if (data.keySet().iterator().hasNext()) {
                            try {
                                // Only the value of the first key of the first status map is used.
                                // For example, "3" with 10 steps gives alpha 0.3. A non-numeric
                                // value throws and leaves alpha at 1.
                                int currentValue = Integer.parseInt(data.get(data.keySet().iterator().next()));
                                float alpha = Float.parseFloat("" + currentValue) / Float.parseFloat("" + steps);
                                AppLogger.getInstance(App.getInstance()).logError("ThingsAdapter", "alpha value calculated: " + alpha + " steps: " + steps + " currentValue: " + currentValue);
                                // A zero level would make the icon invisible, so an alpha of 0
                                // (for example, value "0") is shown as full opacity instead.
                                if (alpha == 0.0f)
                                    alpha = 1.0f;
                                AppLogger.getInstance(App.getInstance()).logError("ThingsAdapter", "after alpha value calculated " + alpha);
                                holder.alertDeviceIcon.setAlpha(alpha);
                            } catch (Exception e) {
                                AppLogger.getInstance(App.getInstance()).logDebug("ThingsAdapter",
                                        "Non-Fatal Exception on updateAlphaValue(): " + e);
                            }
                        }
                    }
                }

                // The status image is loaded for any found accessory, bulb or not, after its alpha
                // is set.
                ThingsUtils.loadStatusImage(holder.alertDeviceIcon, accessory,
                        accessoryStatus);
            }

            // The overlay is clear (alpha 0) when the Thing is online and 0.6 when it is offline.
            // If no Thing exists for the mac id, this line throws into the catch below, and both
            // views keep their previous state.
            holder.connectivityFrame.setAlpha(thing.isOnline() ? (float) 0 : (float) 0.6);
            holder.newIndicator.setVisibility(thing.isNewlyAdded() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            AppLogger.getInstance(App.getInstance()).logDebug("ThingsAdapter",
                    "Non-Fatal Exception: " + Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * Returns null for an out-of-range index, NO_POSITION, or a status whose
     * "macId/accessoryIdentifier" has no accessory.
     */
    public ThingAccessory getAccessory(int position) {
        if (thingDataList.size() <= position || position == RecyclerView.NO_POSITION)
            return null;

        ThingStatus accessoryStatus = thingDataList.get(position);
        String statusKey = accessoryStatus.getMacId() + "/" + accessoryStatus.getAccessoryIdentifier();
        if (accessories.containsKey(statusKey)) {
            return accessories.get(statusKey);
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return thingDataList.size();
    }

    /**
     * The caches are replaced before sorting, so they hold only what compareThings records during
     * this sort. Collections.sort calls the comparator only for two or more elements, so an empty
     * or single-row list leaves both caches empty.
     */
    private void sortThings(ArrayList<ThingStatus> things) {
        thingDataByKey = new HashMap<>();
        stepsByKey = new HashMap<>();
        if (things.size() != 0)
            Collections.sort(things, ((t1, t2) -> compareThings(t1, t2)));
    }

    // Besides comparing, caches the level statuses of bulbs and their step counts
    private int compareThings(ThingStatus t1, ThingStatus t2) {
        // Rows are ordered by case-sensitive String comparison: mac id first, then accessory
        // identifier, then identifier. For example, "A/1/x" sorts before "A/2/a", which sorts
        // before "B/0/a".
        int macIdResult = t1.getMacId().compareTo(t2.getMacId());
        int accessoryResult = t1.getAccessoryIdentifier().compareTo(t2.getAccessoryIdentifier());
        int identifierResult = t1.getIdentifier().compareTo(t2.getIdentifier());
        // Cache work uses only t1's accessory and is repeated on every comparison where that
        // accessory appears as t1.
        ThingAccessory accessory = accessories.get(t1.getMacId() + "/" + t1.getAccessoryIdentifier());

        if (accessory != null && accessory.getAccessoryType().equalsIgnoreCase("bulb")) {
            for (ThingStatus thingStatus : accessory.getStatusList()) {
                // Power statuses are skipped so the cache holds level statuses only.
                if (thingStatus.getStatusType().equalsIgnoreCase("power"))
                    continue;
                // The key omits the status identifier, so when a bulb has several non-power
                // statuses, the last one in its list wins.
                thingDataByKey.put(thingStatus.getMacId() + "/" + thingStatus.getAccessoryIdentifier(), thingStatus);

                AccessoryControl control = controlProfiles
                        .get(thingStatus.getMacId() + "/" + thingStatus.getAccessoryIdentifier() + "/" + thingStatus.getIdentifier());
                int steps = -1;

                if (control != null) {
                    for (StatesPayload states : control.getStates()) {
                        for (String key : states.getStates().keySet()) {
                            // Every value of a "steps" key is parsed in turn, so with several
                            // values the last one wins.
                            for (String checkValue : states.getStates().get(key)) {
                                if (key.equalsIgnoreCase("steps"))
                                    steps = Integer.parseInt(checkValue);
                            }
                        }
                    }
                }
                stepsByKey.put(thingStatus.getMacId() + "/" + thingStatus.getAccessoryIdentifier(), steps);
            }
        }

        if (macIdResult == 0) {
            return accessoryResult != 0 ? accessoryResult : identifierResult;
        } else {
            return macIdResult;
        }
    }

    /**
     * An inner class, so it reads the adapter's current maps and row list directly rather than
     * keeping copies.
     */
    public class ThingsViewHolder extends RecyclerView.ViewHolder {
        private ImageView serviceAlertIcon;
        private ImageView alertDeviceIcon;
        private TextView alertDeviceText;
        private ImageView deviceLocationIcon;
        private RelativeLayout container;
        private FrameLayout connectivityFrame;
        private RelativeLayout newIndicator;
        private FrameLayout frameContainer;
        private RelativeLayout deviceImageLayout;

        public ThingsViewHolder(View itemView) {
            super(itemView);
            serviceAlertIcon = itemView.findViewById(R.id.ivServiceAlert);
            alertDeviceIcon = itemView.findViewById(R.id.ivAlertDevice);
            alertDeviceText = itemView.findViewById(R.id.tvAlertDevice);
            deviceLocationIcon = itemView.findViewById(R.id.ivDeviceLocation);
            container = itemView.findViewById(R.id.rlContainer);
            connectivityFrame = itemView.findViewById(R.id.flConnectivity);
            newIndicator = itemView.findViewById(R.id.rlNewIndicator);
            frameContainer = itemView.findViewById(R.id.flContainer);
            deviceImageLayout = itemView.findViewById(R.id.rlDeviceImage);
            // Raises the frame above its siblings in the row layout.
            frameContainer.bringToFront();
            container.setOnClickListener(v -> onContainerClick(v));
            alertDeviceIcon.setOnClickListener(v -> onAlertClick(v));
            // The holder registers here and again on each attach, and registerBus skips the second
            // registration if one exists. Detaching unregisters it, so off-screen holders stop
            // receiving events.
            registerBus();
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    registerBus();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    EventBus.getDefault().unregister(ThingsViewHolder.this);
                }
            });
        }

        private void onContainerClick(View view) {
            openDevice();
        }

        private void onAlertClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            // The offline toast call runs before the other checks, so it runs for every icon tap
            // on a bound row.
            ThingsUtils.showOfflineToast(things.get(thingDataList.get(getAdapterPosition()).getMacId()));
            // A row with no matching accessory or a null status opens the device screen instead of
            // sending a control message.
            ThingAccessory accessory = getAccessory(getAdapterPosition());
            ThingStatus status = thingDataList.get(getAdapterPosition());
            if (status == null) {
                openDevice();
                return;
            }
            if (accessory == null) {
                openDevice();
                return;
            }
            // The profile lookup adds the status identifier to the accessory key. With no profile,
            // a tap only runs the offline toast.
            AccessoryControl thingControl = controlProfiles
                    .get(status.getMacId() + "/" + status.getAccessoryIdentifier() + "/" + status.getIdentifier());

            if (thingControl != null) {
                if (thingControl.getStates().size() == 0) {
                    openDevice();
                    return;
                }
                // Nothing is published unless the profile's identifier equals the row status
                // identifier.
                if (thingControl.getIdentifier().equals(status.getIdentifier())) {
                    ThingsUtils.playActionAnimation(context, deviceImageLayout);
                    // With one state set, buildNextState picks the next value from it and the
                    // current status. With more than one, buildCloseState is used. Both maps
                    // supply "control_identifier" and "current_value" for the payload.
                    if (thingControl.getStates().size() == 1) {
                        HashMap<String, String> controlData = ThingsUtils.
                                buildNextState(thingControl.getStates().get(0).getStates(),
                                        status);
                        String payload = ThingsUtils.buildJsonPayload(thingControl.getIdentifier(),
                                controlData.get("control_identifier"),
                                controlData.get("current_value"),
                                things.get(thingControl.getMacId()));
                        // The topic is the profile's mac id, a slash, then its topics value.
                        String topic = thingControl.getMacId() + "/" + thingControl.getTopics();
                        AppLogger.getInstance(App.getInstance()).logTagged("CheckForControlPublish",
                                "1. Topic " + topic + " - " + payload);
                        MqttThingHandler.publishThingMessage(topic, payload);
                    } else {
                        HashMap<String, String> controlData = ThingsUtils
                                .buildCloseState(thingControl.getStates(), status);
                        String payload = ThingsUtils.buildJsonPayload(thingControl.getIdentifier(),
                                controlData.get("control_identifier"),
                                controlData.get("current_value"),
                                things.get(thingControl.getMacId()));
                        String topic = thingControl.getMacId() + "/" + thingControl.getTopics();
                        AppLogger.getInstance(App.getInstance()).logTagged("CheckForControlPublish",
                                "2. Topic " + topic + " - " + payload);
                        MqttThingHandler.publishThingMessage(topic, payload);
                    }
                }
            }
        }

        /**
         * Before navigating, clears the new flag on the Thing that ThingsVM returns and saves it.
         * Nothing opens when the accessory or the Thing is missing.
         */
        private void openDevice() {
            ThingAccessory accessory = getAccessory(getAdapterPosition());
            if (null != accessory) {
                //clear new
                Thing thing = ThingsVM.getThing(accessory.getAccessoryMacId());
                if (thing == null)
                    return;
                if (thing.isNewlyAdded()) {
                    thing.setNewlyAdded(false);
                    ThingsVM.saveThing(thing, false, false, false);
                }

                // Only this model string, compared case-insensitively, goes to the streaming
                // screen. That branch stores the mac id under the R.string.macId key, while the
                // other branch uses intentMacID.
                if (thing.getModel().equalsIgnoreCase("CGZC-J07-Camera")) {
                    Intent intent = new Intent(App.getInstance(), VideoStreamingActivity.class);
                    Resources resources = App.getInstance().getResources();

                    intent.putExtra("isThermalCamera", true);
                    intent.putExtra(resources.getString(R.string.macId), accessory.getAccessoryMacId());
                    intent.putExtra(resources.getString(R.string.intentAccessoryIdentifier),
                            accessory.getIdentifier());
                    // Starting an activity from the application context rather than an Activity
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getInstance().startActivity(intent);
                } else {
                    Intent intent = new Intent(App.getInstance(), DeviceInfo.class);
                    Resources resources = App.getInstance().getResources();

                    intent.putExtra(resources.getString(R.string.intentMacID), accessory.getAccessoryMacId());
                    intent.putExtra(resources.getString(R.string.intentAccessoryIdentifier),
                            accessory.getIdentifier());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getInstance().startActivity(intent);
                }
            }
        }

        public void registerBus() {
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        }

        /**
         * POSTING delivery runs the handler on the poster's thread. Because it touches views
         * directly, events must be posted from the main thread.
         */
        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onEvent(ThingEvent event) {
            // A negative position covers NO_POSITION, meaning the holder has no bound row.
            if (getAdapterPosition() < 0) {
                return;
            }
            ThingStatus status = thingDataList.get(getAdapterPosition());
            // Events without a mac_id, or for another mac id (compared case-insensitively), are
            // ignored.
            if (!event.getData().containsKey("mac_id"))
                return;

            String macAddress = (String) event.getData().get("mac_id");
            if (macAddress == null)
                return;
            if (!macAddress.equalsIgnoreCase(status.getMacId()))
                return;

            // A connectivity event looks up the Thing by the event identifier, not by mac_id.
            // Online means "isOnline" equals "Online", ignoring case. A missing or non-numeric
            // "timeStamp" is caught and logged.
            if (event.getEventType().equalsIgnoreCase(App.getInstance().getResources()
                    .getString(R.string.thingOnlineEventBusTypeConnectivity))) {
                try {
                    if (things.get(event.getIdentifier()) != null) {
                        things.get(event.getIdentifier())
                                .setOnline(((String) event.getData().get("isOnline")).equalsIgnoreCase("Online"));
                        things.get(event.getIdentifier())
                                .setConnectivityTimestamp(Long.parseLong((String) event.getData().get("timeStamp")));
                        connectivityFrame
                                .setAlpha(things.get(event.getIdentifier()).isOnline() ? (float) 0 : (float) 0.6);
                    }
                } catch (Exception e) {
                    AppLogger.getInstance(App.getInstance()).logDebug("ThingsAdapter", "Non-Fatal exception: " + e.getMessage());
                }
            } else {
                // Any other event with an accessory identifier different from this row's accessory
                // is ignored.
                ThingAccessory accessory = getAccessory(getAdapterPosition());
                if (accessory != null && !event.getAccessoryIdentifier().equalsIgnoreCase(accessory.getIdentifier()))
                    return;
                alertDeviceIcon.setAlpha((float) 1);

                try {
                    // For bulbs, the cached level status is updated first, and the dimming is then
                    // recomputed from it.
                    if (accessory.getAccessoryType().equalsIgnoreCase("bulb")) {
                        ThingStatus thingStatus = thingDataByKey
                                .get(accessory.getAccessoryMacId() + "/" + accessory.getIdentifier());
                        if (thingStatus == null)
                            return;

                        String value = (String) event.getData().get("status_value");
                        ArrayList<HashMap<String, String>> levels = new ArrayList<>();

                        for (HashMap<String, String> level : thingStatus.getStatusValues()) {
                            for (String key : level.keySet()) {
                                // When the event is for the cached status, every key in every
                                // status map is overwritten in place with the one event value, so
                                // the cached object itself changes.
                                if (event.getIdentifier().equalsIgnoreCase(thingStatus.getIdentifier()))
                                    level.put(key, value);
                            }
                            levels.add(level);
                        }

                        AppLogger.getInstance(App.getInstance()).logError("ThingsAdapter",
                                "Status Level: " + new Gson().toJson(levels));
                        thingStatus.setStatusValues(levels);
                        thingDataByKey.put(thingStatus.getMacId() + "/" + thingStatus.getAccessoryIdentifier(), thingStatus);

                        // This return leaves onEvent entirely when the cached level status is this
                        // row's own status, so the row update below does not run for it.
                        if (thingStatus.getIdentifier().equalsIgnoreCase(status.getIdentifier()))
                            return;

                        // Unboxing throws when no steps entry exists; the outer catch logs it and
                        // processing continues below.
                        int steps = stepsByKey
                                .get(accessory.getAccessoryMacId() + "/" + accessory.getIdentifier());

                        if (thingStatus.getStatusValues().size() != 0 && steps > 0) {
                            HashMap<String, String> data = thingStatus.getStatusValues().get(0);
                            if (data.keySet().iterator().hasNext()) {
                                try {
                                    int currentValue = Integer.parseInt(data.get(data.keySet().iterator().next()));
                                    float alpha = Float.parseFloat("" + currentValue) / Float.parseFloat("" + steps);
                                    AppLogger.getInstance(App.getInstance()).logError("ThingsAdapter", "alpha value calculated: " + alpha + " steps: " + steps + " currentValue: " + currentValue + " accessoryId: " + accessory.getAccessoryType());
                                    if (alpha == 0.0f)
                                        alpha = 1.0f;
                                    AppLogger.getInstance(App.getInstance()).logError("ThingsAdapter", "after alpha value calculated " + alpha);
                                    alertDeviceIcon.setAlpha(alpha);
                                } catch (Exception e) {
                                    AppLogger.getInstance(App.getInstance()).logDebug("ThingsAdapter",
                                            "Non-Fatal Exception on updateAlphaValue(): " + e);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLogger.getInstance(App.getInstance()).logDebug("ThingsAdapter", "Non-Fatal Exception on Status EventBus: " + e.getMessage());
                }

                // Only events whose identifier matches this row's status identifier update the
                // row's own status and icon.
                if (!event.getIdentifier().equalsIgnoreCase(status.getIdentifier()))
                    return;

                AppLogger.getInstance(App.getInstance()).logTagged("CheckForUpdate", "Got " + macAddress);

                String value = (String) event.getData().get("status_value");
                ArrayList<HashMap<String, String>> levels = new ArrayList<>();

                // Each key of each status map is set to the event value in place. The rebuilt list
                // holds the same map objects.
                for (HashMap<String, String> level : status.getStatusValues()) {
                    for (String key : level.keySet()) {
                        level.put(key, value);
                    }
                    levels.add(level);
                }

                status.setStatusValues(levels);

                AppLogger.getInstance(App.getInstance()).logTagged("CheckForUpdate", "Sent for icon update " + value);

                // The icon is reloaded from the updated status, after any alpha set above.
                ThingsUtils.loadStatusImage(alertDeviceIcon, accessory,
                        status);

                AppLogger.getInstance(App.getInstance()).
                        logTagged("CheckForThingDataUpdate", "ThingsAdapter - " +
                                macAddress + " - " + accessory.getIdentifier());
            }
        }
    }
}
