/*
 * Activity that shows one device, chosen by a MAC id from the intent, as a horizontal pager of
 * accessory statuses with spinners for its place and room, and publishes edits over MQTT.
 * initViews reads the intent, loads the device from ThingsVM, builds place options with
 * buildLocationOptions, turns accessories into pages with buildThingMap and hands them to
 * DevicesListAdapter; later place lists from MyPlacesVM rebuild the spinner options. Spinner
 * picks, adapter edits reported through onValue and paging all feed hasUnsavedChanges, which
 * compares the working device with the copy in ThingsVM. That check decides whether the save icon
 * shows on the last page and whether leaving asks for confirmation. EventBus events update live
 * status values or close the screen when the device is removed.
 */
package com.mimefen.smartdevices.things.ui;

import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.database.PlaceRecord;
import com.mimefen.smartdevices.database.SessionState;
import com.mimefen.smartdevices.mqtt.MqttThingHandler;
import com.mimefen.smartdevices.services.LocationUpdateIntentService;
import com.mimefen.smartdevices.things.event.TextValue;
import com.mimefen.smartdevices.things.event.ThingEvent;
import com.mimefen.smartdevices.things.listener.KeyValueListener;
import com.mimefen.smartdevices.things.model.AccessoryControl;
import com.mimefen.smartdevices.things.model.PlaceInfo;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.things.model.ThingStatus;
import com.mimefen.smartdevices.things.ui.adapters.DevicesListAdapter;
import com.mimefen.smartdevices.things.ui.adapters.LocationSpinnerAdapter2;
import com.mimefen.smartdevices.things.ui.adapters.SubLocationSpinnerAdapter;
import com.mimefen.smartdevices.things.utils.PageIndicatorDecoration;
import com.mimefen.smartdevices.things.utils.ThingsUtils;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.viewmodel.MyPlacesVM;
import com.mimefen.smartdevices.viewmodel.ThingsVM;
import com.mimefen.smartdevices.viewmodel.UserContextVM;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements KeyValueListener so DevicesListAdapter, which receives this activity, can report
 * edits through onValue.
 */
public class DeviceDetail extends AppCompatActivity implements KeyValueListener {
    private Spinner locationSpinner;
    private ImageView backIcon;
    private ImageView saveIcon;
    private RecyclerView deviceTypeList;
    private Spinner roomSpinner;
    private DevicesListAdapter deviceAdapter;
    /**
     * Working device loaded from ThingsVM by macId; spinner picks and saves edit it, and most
     * methods use it without a null check, so it must exist.
     */
    private Thing device;
    private TextView previousButton;
    private TextView nextButton;
    private TextView titleText;
    private RelativeLayout sublocationLayout;
    private RelativeLayout locationLayout;
    private View separatorView;

    /**
     * Intent extras: macId selects the device and filters EventBus events, and accessoryId picks
     * the first page shown when not registering.
     */
    private String macId = "";
    private String accessoryId = "";
    /**
     * True when opened during registration: the home place is preselected, the removed-device
     * dialog is skipped and buildThingMap writes computed image and display names.
     */
    private boolean isFromRegistration = false;

    /**
     * Set by the first onItemSelected call each spinner makes after its adapter is attached, so
     * that call is ignored and only later selections change the device.
     */
    private boolean roomSpinnerPrimed = false;
    private boolean locationSpinnerPrimed = false;
    private LocationSpinnerAdapter2 locationAdapter;
    private SubLocationSpinnerAdapter roomAdapter;
    /**
     * Index of the page shown in deviceTypeList; compared with accessories.size() - 1 to decide
     * whether the save icon may show.
     */
    private int currentPosition;
    /**
     * One ThingStatus per pager page, filled by buildThingMap and updated in place by ThingEvent.
     */
    private ArrayList<ThingStatus> accessories = new ArrayList<>();
    /**
     * Accessories of the ThingsVM copy of the device keyed by identifier, passed to the adapter.
     */
    private HashMap<String, ThingAccessory> thingsByMac = new HashMap<>();
    /**
     * Controls of every accessory keyed as accessoryIdentifier/identifier, filled by
     * buildThingMap.
     */
    private HashMap<String, AccessoryControl> accessoriesByKey = new HashMap<>();
    private AlertDialog saveDialog;
    private AlertDialog accessRemovedDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        // observeMyPlaces runs before initViews, but LiveData only delivers once the activity is
        // started, so locationAdapter and device from initViews exist by the time onPlacesLoaded
        // runs.
        observeMyPlaces();
        initViews();
        registerEventBus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    /**
     * TextValue carries the mac id of a removed device; POSTING mode runs this on the thread that
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(final TextValue item) {
        onThingRemoved(item.getText());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ThingEvent item) {
        // Connectivity-type events and events without mac_id are ignored, and only events for this
        // screen's device, compared ignoring case, go further.
        if (item.getData().containsKey("mac_id") &&
                !item.getType().equalsIgnoreCase(App.getContext().getResources().getString(R.string.thingOnlineEventBusTypeConnectivity))) {
            String macId = (String) item.getData().get("mac_id");
            if (macId == null) {
                return;
            }
            if (!macId.equalsIgnoreCase(device.getMacId())) {
                return;
            }

            String value = (String) item.getData().get("status_value");
            for (int i = 0; i < accessories.size(); i++) {
                ThingStatus thingStatus = accessories.get(i);
                // A status matches when its accessoryId/statusKey equals the event's, ignoring
                // case; every value in each of its maps becomes the event's status_value, so
                // [{state: "0"}] with status_value "1" turns into [{state: "1"}].
                if ((thingStatus.getAccessoryId() + "/" + thingStatus.getStatusKey()).equalsIgnoreCase(item.getAccessoryId() + "/" + item.getStatusKey())) {
                    ArrayList<HashMap<String, String>> updatedStatusList = new ArrayList<>();
                    for (HashMap<String, String> updateItem : thingStatus.getStatusValues()) {
                        for (String key : updateItem.keySet()) {
                            updateItem.put(key, value);
                        }
                        updatedStatusList.add(updateItem);
                    }
                    thingStatus.setStatusValues(updatedStatusList);
                }
            }
            if (deviceAdapter != null) {
                // The whole list is handed back so the adapter redraws with the new values.
                deviceAdapter.setDevices(accessories);
            }
        }
    }

    public void registerEventBus() {
        // The isRegistered check lets this run more than once without registering the activity
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            AppLogger.getInstance(App.getContext()).logTagged("RuleCheckerInstance", "Recreated");
        }

    }

    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void onThingRemoved(String value) {
        // Only the removal of this screen's device matters; the comparison ignores case.
        if (!value.equalsIgnoreCase(macId)) {
            return;
        }

        // The dialog appears only once ThingsVM no longer holds the device and the screen was not
        // opened from registration.
        if (ThingsVM.getThing(macId) == null && !isFromRegistration) {

            accessRemovedDialog = DialogHelper.createSingleButtonDialog(DeviceDetail.this,
                    App.getContext().getResources().getString(R.string.DIALOG_ALERT),
                    App.getContext().getResources().getString(R.string.layoutTextDeviceAccessRemoved),
                    //--> Setup listeners  on buttons
                    (v) -> {
                        onAccessRemovedOk(v);

                    },
                    //--> Set Button text content
                    App.getContext().getResources().getString(R.string.DIALOG_OK));

            accessRemovedDialog.show();

            // Not cancelable, so the OK button is the only way out, and it finishes the activity.
            accessRemovedDialog.setCancelable(false);


        }
    }

    private void onAccessRemovedOk(View v) {
        if (accessRemovedDialog != null) {
            accessRemovedDialog.dismiss();
        }
        finish();
    }


    private void observeMyPlaces() {
        // The observer is bound to this activity's lifecycle, so updates stop once it is
        // destroyed.
        ViewModelProviders.of(this)
                .get(MyPlacesVM.class)
                .getPlacesLiveData()
                .observe(this, this::onPlacesLoaded);
    }

    private void onPlacesLoaded(List<PlaceRecord> places) {
        // Each update rebuilds the full option list, blank or home entry included, and replaces
        // the spinner's options.
        ArrayList<PlaceInfo> placeInfos = buildLocationOptions(places);
        locationAdapter.setLocations(placeInfos);
    }

    /**
     * Places are sorted nearest first to the user's zone; a place within 200 metres of the
     * device's stored coordinates goes to the front as the pin, and the device's own stored place
     * goes first when none is that close. Example: places A at 150 m and B at 1 km from the device
     * give [A, B]; if both are over 200 m the result is [device state, A, B].
     */
    private ArrayList<PlaceInfo> buildLocationOptions(List<PlaceRecord> places) {
        ArrayList<PlaceInfo> placeInfos = new ArrayList<>();
        PlaceInfo pinLocation = null;
        if (places != null) {
            LatLng deviceLocation = null;
            // Coordinates of exactly 0.0 count as no location, so a device with latitude or
            // longitude 0 gets no pin.
            if (device.getState() != null && device.getState().getLatitude() != 0.0 && device.getState().getLongitude() != 0.0) {
                deviceLocation = new LatLng(device.getState().getLatitude(), device.getState().getLongitude());
            }
            SessionState sessionState = UserContextVM.getUserContext();
            if (sessionState != null && sessionState.getZone() != null) {
                // Collections.sort reorders the list passed in, not a copy.
                Collections.sort(places, (o1, o2) -> compareByDistance(sessionState, o1, o2));
            }

            for (PlaceRecord place : places) {
                if (deviceLocation != null) {
                    LatLng placeLocation = new LatLng(place.latitude, place.longitude);
                    double distance = LocationUpdateIntentService.getInstance().distanceMeters(placeLocation, deviceLocation);

                    // Each near place is inserted at index 0, so with several within 200 m the
                    // last one in sorted order ends up first and is kept as pinLocation.
                    if (distance <= 200) {
                        pinLocation = new PlaceInfo(place.getPlaceId(), place.getPlaceType(), place.getPlaceName(), place.getLatitude(), place.getLongitude(), device.getState().isCanEditLocation());
                        placeInfos.add(0, pinLocation);
                    } else {
                        placeInfos.add(new PlaceInfo(place.getPlaceId(), place.getPlaceType(), place.getPlaceName(), place.getLatitude(), place.getLongitude(), device.getState().isCanEditLocation()));
                    }
                } else {
                    // A device with no state (a registration without a location) may be placed.
                    placeInfos.add(new PlaceInfo(place.getPlaceId(), place.getPlaceType(), place.getPlaceName(), place.getLatitude(), place.getLongitude(), device.getState() == null || device.getState().isCanEditLocation()));
                }
            }
        }
        // device.getState() is itself a PlaceInfo, so with no place within 200 m the device's
        // stored location becomes the first option.
        if (device.getState() != null && device.getState().getLatitude() != 0.0 && device.getState().getLongitude() != 0.0 && pinLocation == null) {
            placeInfos.add(0, device.getState());
            pinLocation = device.getState();
        }
        // In registration the home place, matched by name ignoring case, moves to the front, or a
        // null blank goes first when there is no home.
        if (isFromRegistration) {
            PlaceInfo myHome = null;
            for (int i = 0; i < placeInfos.size(); i++) {
                if (placeInfos.get(i).getPlaceName().equalsIgnoreCase(UserContextVM.getUserContext().homePlace.name)) {
                    myHome = placeInfos.get(i);
                    placeInfos.remove(i);
                }
            }

            if (myHome != null) {
                placeInfos.add(0, myHome);
            } else {
                placeInfos.add(0, null);
            }

        } else if (pinLocation == null) {
            // A null first entry stands for no place chosen; the spinner listener removes it after
            // the first real pick.
            placeInfos.add(0, null);
        } else {
            placeInfos.remove(null);
        }
        return placeInfos;
    }

    /**
     * Orders two places by distance from the session zone, nearest first; the zone must be
     * non-null, which the caller checks.
     */
    private static int compareByDistance(SessionState sessionState, PlaceRecord o1, PlaceRecord o2) {
        double distance1 = CommonUtils.distanceBetween(sessionState.getZone().getLatitude(), sessionState.getZone().getLongitude(), o1.getLatitude(), o1.getLongitude());
        double distance2 = CommonUtils.distanceBetween(sessionState.getZone().getLatitude(), sessionState.getZone().getLongitude(), o2.getLatitude(), o2.getLongitude());
        return Double.compare(distance1, distance2);
    }

    /**
     * Order matters: device must be loaded before buildLocationOptions and buildThingMap, and
     * buildThingMap must fill accessories and accessoriesByKey before DevicesListAdapter is built
     * and the page count is read.
     */
    private void initViews() {
        macId = getIntent().getStringExtra(getResources().getString(R.string.macId));
        accessoryId = getIntent().getStringExtra(getResources().getString(R.string.accessoryId));
        isFromRegistration = getIntent().getBooleanExtra(App.getContext().getResources().getString(R.string.layoutTextIsFromRegistration), false);
        // Precondition: ThingsVM holds a thing for macId, since device is used directly below.
        device = ThingsVM.getThing(macId);

        backIcon = findViewById(R.id.ivBack);
        saveIcon = findViewById(R.id.ivSave);
        deviceTypeList = findViewById(R.id.rvDeviceTypes);
        locationSpinner = findViewById(R.id.svDeviceLocation);
        roomSpinner = findViewById(R.id.svRoomCategory);
        previousButton = findViewById(R.id.tvPrevious);
        nextButton = findViewById(R.id.tvNext);
        titleText = findViewById(R.id.tvTitle);
        backIcon = findViewById(R.id.ivBack);
        locationLayout = findViewById(R.id.rlDeviceLocation);
        sublocationLayout = findViewById(R.id.rlSublocationType);
        separatorView = findViewById(R.id.separatorView);
        locationLayout.setVisibility(View.VISIBLE);
        separatorView.setVisibility(View.VISIBLE);
        if (isFromRegistration) {
            titleText.setText(App.getContext().getResources().getString(R.string.layoutTextProvideDetails));
        } else {
            titleText.setText(App.getContext().getResources().getString(R.string.layoutTextDeviceDetails));
        }

        ArrayList<PlaceInfo> places = buildLocationOptions(MyPlacesVM.getPlaces());
        // The place section is hidden only when the device has a state with both coordinates 0.0
        // and a location that cannot be edited.
        if ((device.getState() != null) &&
                (device.getState().getLatitude() == 0.0) &&
                (device.getState().getLongitude() == 0.0) && !device.getState().isCanEditLocation()) {
            locationLayout.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        }

        locationSpinner.setEnabled(true);

        // A device with no state keeps the spinner enabled, so a place can be chosen for it.
        if (device.getState() != null && !device.getState().isCanEditLocation()) {
            locationSpinner.setEnabled(false);
        }

        locationAdapter = new LocationSpinnerAdapter2(DeviceDetail.this, places);
        locationSpinner.setAdapter(locationAdapter);
        //  Set the location to Home if this is coming from registration

        if (isFromRegistration) {
            // The home entry is looked up in the adapter's list, skipping the null blank, and
            // written into the device as its place before the user picks anything.
            ArrayList<PlaceInfo> placeRecords = locationAdapter.getLocations();

            PlaceInfo me = null;
            for (int i = 0; i < placeRecords.size(); i++) {
                if (placeRecords.get(i) != null && placeRecords.get(i).getPlaceName().equalsIgnoreCase(UserContextVM.getUserContext().homePlace.name)) {
                    me = placeRecords.get(i);
                }
            }
            if (me != null && device != null) {
                device.setState(me);
            }
        }
        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The first callback comes from the spinner itself after setAdapter, so it is
                // swallowed to keep the initial option from being written into device.
                if (!locationSpinnerPrimed) {
                    locationSpinnerPrimed = true;
                    return;
                }
                // Set the location
                PlaceInfo location = locationAdapter.getLocation(position);
                if (location != null && device != null) {
                    device.setState(location);
                }
                // Remove blank option from the list
                locationAdapter.getLocations().remove(null);
                // Update navigation and save
                if (currentPosition == (accessories.size() - 1)) {
                    nextButton.setVisibility(View.GONE);
                    if (hasUnsavedChanges()) {
                        saveIcon.setVisibility(View.VISIBLE);
                    } else {
                        saveIcon.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        String subLocationName = "";
        // A device with no accessories starts with an empty room name.
        if (device.getThingAccessories().size() > 0) {
            subLocationName = device.getRoomName();
        }

        roomAdapter = new SubLocationSpinnerAdapter(DeviceDetail.this, subLocationName);
        roomSpinner.setAdapter(roomAdapter);
        roomSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (!roomSpinnerPrimed) {
                    roomSpinnerPrimed = true;
                    return;
                }
                // Picking the Select Room placeholder changes nothing but the save icon check
                // below.
                if (!roomAdapter.getSubLocations().get(position).equalsIgnoreCase(App.getContext().getResources().getString(R.string.layoutTextSelectRoom))) {
                    for (ThingAccessory thingAccessory : device.getThingAccessories()) {
                        device.setRoomName(roomAdapter.getSubLocations().get(position));
                    }

                    ArrayList<String> rooms = roomAdapter.getSubLocations();
                    //remove Select Room option from the list
                    if (rooms.contains(App.getContext().getResources().getString(R.string.layoutTextSelectRoom))) {
                        rooms.remove(App.getContext().getResources().getString(R.string.layoutTextSelectRoom));
                        roomAdapter.setSubLocations(rooms);
                        roomSpinner.setSelection(position - 1);
                    }
                    // The adapter gets the device so its pages show the new room name.
                    deviceAdapter.updateRoomName(device);
                }
                // Update navigation and save
                if (currentPosition == (accessories.size() - 1)) {
                    nextButton.setVisibility(View.GONE);
                    if (hasUnsavedChanges()) {
                        saveIcon.setVisibility(View.VISIBLE);
                    } else {
                        saveIcon.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Returns the accessories that have at least one status, keyed by identifier, and fills
        // accessories and accessoriesByKey on the way.
        HashMap<String, ThingAccessory> accessoriesByMac = buildThingMap();

        // thingsByMac comes from a second ThingsVM lookup and holds every accessory of that thing,
        // with or without statuses.
        Thing selectedThing = ThingsVM.getThing(macId);
        if (selectedThing != null) {
            for (ThingAccessory accessory : selectedThing.getThingAccessories()) {
                thingsByMac.put(accessory.getIdentifier(), accessory);
            }
        }
        deviceAdapter = new DevicesListAdapter(DeviceDetail.this, accessoriesByKey, accessories, accessoriesByMac, device, isFromRegistration, this, thingsByMac);
        LinearLayoutManager layoutManager = new LinearLayoutManager(App.getContext(), LinearLayoutManager.HORIZONTAL, false);
        PagerSnapHelper snapHelper = new PagerSnapHelper();

        PageIndicatorDecoration pageIndicatorDecoration = new PageIndicatorDecoration(0xFF032AFF, 0xFFD9D8D8);
        snapHelper.attachToRecyclerView(deviceTypeList);
        deviceTypeList.setLayoutManager(layoutManager);
        deviceTypeList.setAdapter(deviceAdapter);
        // The page indicator is added only when there is more than one page.
        if (accessories.size() > 1) {
            deviceTypeList.addItemDecoration(pageIndicatorDecoration);
        }

        if (!isFromRegistration) {
            // When several pages share accessoryId the last one found wins; with no match the
            // pager stays on page 0 and the buttons keep the visibility the layout gave them.
            int selectedAccessoryPosition = -1;
            for (int i = 0; i < accessories.size(); i++) {
                if (accessories.get(i).getAccessoryId().equalsIgnoreCase(accessoryId)) {
                    selectedAccessoryPosition = accessories.indexOf(accessories.get(i));
                }
            }
            if (selectedAccessoryPosition != -1) {
                deviceTypeList.scrollToPosition(selectedAccessoryPosition);
                currentPosition = selectedAccessoryPosition;
                updateNavigationButtons(selectedAccessoryPosition, accessories.size());
            }
        } else {
            // Registration always starts on the first page, so only next can show, and only with
            // more than one page.
            previousButton.setVisibility(View.GONE);
            if (accessories.size() > 1) {
                nextButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.GONE);
            }
        }

        deviceTypeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // findFirstCompletelyVisibleItemPosition returns -1 while no page is fully on
                // screen, such as mid-swipe, so those states keep the last position.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() != -1) {
                    currentPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    updateNavigationButtons(layoutManager.findFirstCompletelyVisibleItemPosition(), accessories.size());
                }
            }
        });
        nextButton.setOnClickListener((v) -> {
            onNextClicked(v);

        });
        previousButton.setOnClickListener((v) -> {
            onPreviousClicked(v);

        });
        backIcon.setOnClickListener((v) -> {
            onBackClicked(v);

        });

        saveIcon.setOnClickListener((v) -> {
            onSaveClicked(v);

        });


    }

    /**
     * Steps one page forward and does nothing on the last page. Example: with 3 pages, next from 1
     * moves to 2, hides next and lets updateNavigationButtons decide on the save icon.
     */
    private void onNextClicked(View v) {
        if (currentPosition != accessories.size() - 1) {
            currentPosition += 1;
            deviceTypeList.scrollToPosition(currentPosition);
            if (currentPosition == (accessories.size() - 1)) {
                nextButton.setVisibility(View.GONE);
            }
            updateNavigationButtons(currentPosition, accessories.size());
        }
    }

    private void onPreviousClicked(View v) {
        // On the first page it only hides previous; otherwise it steps back one page.
        if (currentPosition == 0) {
            previousButton.setVisibility(View.GONE);
        } else {
            currentPosition -= 1;
            deviceTypeList.scrollToPosition(currentPosition);
        }
        updateNavigationButtons(currentPosition, accessories.size());
    }

    private void onBackClicked(View v) {
        // The back arrow and the system back button share this rule: ask to save when something
        // changed, else leave.
        if (hasUnsavedChanges()) {
            showSaveConfirmation();
        } else {
            super.onBackPressed();
        }
    }

    private void onSaveClicked(View v) {
        saveChanges();
    }

    /**
     * A single-status accessory shows that status, one with several shows its first status whose
     * category is power (ignoring case), and one with several but no power status gets no page.
     * Accessories with no status get neither a page nor an entry in the returned map, yet their
     * controls are still keyed.
     */
    private HashMap<String, ThingAccessory> buildThingMap() {
        HashMap<String, ThingAccessory> accessoriesByMac = new HashMap<>();
        // accessories is replaced on every call, while accessoriesByKey is only added to.
        accessories = new ArrayList<>();

        //create the accessories and accessories by key list;
        for (ThingAccessory thingAccessory : device.getThingAccessories()) {
            if (thingAccessory.getStatusList().size() > 0) {
                // The image name defaults to Light and takes the status name only when ThingsUtils
                // has a specific icon for it rather than the placeholder.
                String imageName = "Light";
                String displayName = "";
                if (thingAccessory.getStatusList().size() > 1) {
                    for (ThingStatus thingStatus : thingAccessory.getStatusList()) {
                        if (thingStatus.getCategory().equalsIgnoreCase("power")) {
                            // Only the power status of a multi-status accessory gets the place
                            // type of the device's current place, empty when there is none.
                            thingStatus.setPlaceType(device.getState() == null ? "" : device.getState().getPlaceType());
                            accessories.add(thingStatus);
                            if (ThingsUtils.getDeviceIcon(thingStatus.getName()) != R.drawable.ic_thing_place_holder) {
                                imageName = thingStatus.getName();
                            }
                            displayName = thingStatus.getName();
                            break;
                        }
                    }
                } else {
                    if (ThingsUtils.getDeviceIcon(thingAccessory.getStatusList().get(0).getName()) != R.drawable.ic_thing_place_holder) {
                        imageName = thingAccessory.getStatusList().get(0).getName();
                    }
                    displayName = thingAccessory.getStatusList().get(0).getName();
                    accessories.add(thingAccessory.getStatusList().get(0));
                }
                // A non-default accessory keeps its own image name over the computed one.
                if (!thingAccessory.isDefault()) {
                    imageName = thingAccessory.getImageName();
                }
                // Computed names are written into the accessory only during registration;
                // otherwise the stored ones stay.
                if (isFromRegistration) {
                    thingAccessory.setImageName(imageName);
                    thingAccessory.setDisplayName(displayName);
                }
                accessoriesByMac.put(thingAccessory.getIdentifier(), thingAccessory);
            }
            for (AccessoryControl accessoryControl : thingAccessory.getControlsList()) {
                // Key example: accessory identifier A1 and control identifier C2 give "A1/C2", the
                // same accessory/key form ThingEvent matching uses.
                String key = accessoryControl.getAccessoryIdentifier() + "/" + accessoryControl.getIdentifier();
                accessoriesByKey.put(key, accessoryControl);
            }
        }
        return accessoriesByMac;
    }
    //region Navigation

    private void updateNavigationButtons(int index, int size) {
        // Example with 3 pages: index 0 hides previous and shows next, index 1 shows both arrows
        // and hides save, and index 2 hides next and shows save only if hasUnsavedChanges is true.
        if (index == (size - 1)) {
            nextButton.setVisibility(View.GONE);
            if (hasUnsavedChanges()) {
                saveIcon.setVisibility(View.VISIBLE);
            } else {
                saveIcon.setVisibility(View.GONE);
            }
        } else {
            nextButton.setVisibility(View.VISIBLE);
            saveIcon.setVisibility(View.GONE);
        }

        if (index == 0) {
            previousButton.setVisibility(View.GONE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }
    }

    //endregion

    public void saveChanges() {
        // Saving is refused with a toast while any accessory name in the adapter is blank.
        if (!deviceAdapter.hasNoBlankNames()) {
            Toast.makeText(DeviceDetail.this, App.getContext().getResources().getString(R.string.layoutTextDeviceNameEmptyCheck), Toast.LENGTH_LONG).show();
        } else {

            // Copy the edited accessories back into the device
            HashMap<String, ThingAccessory> editedAccessories = deviceAdapter.getAccessories();
            for (int i = 0; i < device.getThingAccessories().size(); i++) {
                // Edited accessories from the adapter replace the device's ones with the same
                // identifier; those the adapter does not hold stay as they are.
                ThingAccessory accessory = editedAccessories.get(device.getThingAccessories().get(i).getIdentifier());
                if (accessory != null) {
                    // An accessory whose image name is Two Way, ignoring case, is left as stored.
                    if (accessory.getImageName().equalsIgnoreCase("Two Way")) {
                        continue;
                    }
                    if (!accessory.isDefault()) {
                        // A non-default accessory's image name is set to its own identifier before
                        // publishing.
                        accessory.setImageName(accessory.getIdentifier());
                    }
                    device.getThingAccessories().set(i, accessory);
                }
            }
            // saveAndExit runs 2000 ms later on the main looper, and the screen stays open until
            // then.
            new Handler(App.getContext().getMainLooper()).postDelayed(() -> {
                saveAndExit();
            }, 2000);
        }
    }

    private void saveAndExit() {
        // Devices whose build number fails ThingsUtils.isAtLeastSix get the custom-fields variant
        // of the publish.
        if (!ThingsUtils.isAtLeastSix(device.getBuildNumber())) {
            MqttThingHandler.publishThingDataWithCustomFields(device, false);
        } else {
            MqttThingHandler.publishThingData(device, false);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (hasUnsavedChanges()) {
            showSaveConfirmation();
        } else {
            super.onBackPressed();
        }
    }

    //region Save Helpers

    private boolean hasUnsavedChanges() {
        // The ThingsVM copy is the baseline, so the device must still be in ThingsVM when this
        // runs.
        Thing originalDevice = ThingsVM.getThing(macId);
        // Place name is compared case-insensitively, and coordinates are compared exactly. A device
        // stored with no state has changed once a place is picked for it.
        boolean hasChanges = originalDevice.getState() == null ? device.getState() != null : !originalDevice.getState().getPlaceName().equalsIgnoreCase(device.getState().getPlaceName()) ||
                originalDevice.getState().getLatitude() != device.getState().getLatitude() ||
                originalDevice.getState().getLongitude() != device.getState().getLongitude();
        // Accessory changes are only checked when the place is unchanged; the room name is
        // compared inside the loop, so a room change counts only when at least one stored
        // accessory is also in the adapter's map.
        if (!hasChanges) {
            // Get current accessories from the adapter
            HashMap<String, ThingAccessory> accessoryMap = deviceAdapter.getAccessories();
            // Iterate over accessories to find any diffs
            for (ThingAccessory accessory : originalDevice.getThingAccessories()) {
                ThingAccessory currentAccessory = accessoryMap.get(accessory.getIdentifier());
                // Accessories the adapter does not hold are not compared.
                if (currentAccessory == null) {
                    continue;
                }
                if (!currentAccessory.getImageName().equalsIgnoreCase(accessory.getImageName()) ||
                        !originalDevice.getRoomName().equalsIgnoreCase(device.getRoomName()) ||
                        !currentAccessory.getDisplayName().equalsIgnoreCase(accessory.getDisplayName())) {
                    hasChanges = true;
                    break;
                }
            }
        }
        return hasChanges;
    }

    private void showSaveConfirmation() {
        // The cancel button discards edits and finishes; the save button runs saveChanges, which
        // keeps the screen open if a name is blank.
        saveDialog = DialogHelper.createDoubleButtonDialog(DeviceDetail.this,
                App.getContext().getResources().getString(R.string.DIALOG_ALERT),
                App.getContext().getResources().getString(R.string.layoutTextSaveChangeConfirmationText),
                (v) ->{
                     onDiscardConfirmed(v);

                },
                (v) -> {
                    onSaveConfirmed(v);

                },
                //--> Set Button text content
                App.getContext().getResources().getString(R.string.DIALOG_CANCEL),
                App.getContext().getResources().getString(R.string.DIALOG_SAVE)

        );

        saveDialog.show();
    }

    private void onSaveConfirmed(View v) {
        if (saveDialog != null) {
            saveDialog.dismiss();
        }
        saveChanges();
    }

    private void onDiscardConfirmed(View v) {
        if (saveDialog != null) {
            saveDialog.dismiss();
        }
        finish();
    }
    //endregion

    @Override
    public void onValue(String key, Object value) {
        // key and value are not used: an edit only re-checks the save icon, and only on the last
        // page.
        if (currentPosition == (accessories.size() - 1)) {
            nextButton.setVisibility(View.GONE);
            if (hasUnsavedChanges()) {
                saveIcon.setVisibility(View.VISIBLE);
            } else {
                saveIcon.setVisibility(View.GONE);
            }
        }
    }
}
