/*
 * Shows the user's things: a location filter dropdown, an add-device dropdown, a horizontal list
 * of fixed scenes, an alert list and a device list filtered by place and search text. Each filter
 * change goes through updateDevices, which records the chosen place and asks the device adapter to
 * reload. Search text, when present, replaces the place filter. EventBus thing events are
 * forwarded to the adapter, while text-value events and place LiveData changes lead to
 * refreshPlaces, the text-value ones after a 500 ms debounce. onAttach must run before
 * onCreateView, because the view setup reads views from the host activity.
 */
package com.mimefen.smartdevices.things.ui.fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.api.ServerOperations;
import com.mimefen.smartdevices.location.LocationTracker;
import com.mimefen.smartdevices.mqtt.MqttThingHandler;
import com.mimefen.smartdevices.things.event.TextValue;
import com.mimefen.smartdevices.things.event.ThingEvent;
import com.mimefen.smartdevices.things.model.PlaceInfo;
import com.mimefen.smartdevices.things.ui.ThingSceneConfigurationActivity;
import com.mimefen.smartdevices.things.ui.UPNPDiscovery;
import com.mimefen.smartdevices.things.ui.adapters.AlertDeviceAdapter;
import com.mimefen.smartdevices.things.ui.adapters.DeviceActivityAdapter;
import com.mimefen.smartdevices.things.ui.adapters.LocationFilterAdapter;
import com.mimefen.smartdevices.things.ui.adapters.ThingClassificationAdapter;
import com.mimefen.smartdevices.things.ui.catalog.DeviceActivity;
import com.mimefen.smartdevices.things.ui.recycler.RecyclerItemClickListener;
import com.mimefen.smartdevices.ui.AddPlaces;
import com.mimefen.smartdevices.ui.utils.PermissionUtils;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.DateTimeUtils;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.utils.PreferenceHelper;
import com.mimefen.smartdevices.utils.ServerUrls;
import com.mimefen.smartdevices.viewmodel.MyPlacesVM;
import com.mimefen.smartdevices.viewmodel.ThingsVM;
import com.ttlock.bl.sdk.api.TTLockClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThingsFragment extends Fragment {

    private CardView dropDownCard;
    private TextView selectedLocationText;
    private RelativeLayout dropDownLayout, addDeviceDropDown;
    private RelativeLayout scenesLayout;
    private RecyclerView alertsList;
    private RecyclerView sceneList;
    private RecyclerView devicesList;
    private FragmentActivity activity;
    /**
     * The two dropdown flags are kept from both being true: setDropDownVisible always closes the
     * add-device dropdown, and opening the add-device dropdown closes the location one.
     */
    private boolean dropDownOpen = false;
    private boolean addDeviceDropDownOpen = false;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView locationList;
    private LocationFilterAdapter locationAdapter;
    private Button addLocationButton;
    private Location location;
    /**
     * The location click handler treats row 0 as "All" and row n as places.get(n - 1).
     */
    private ArrayList<PlaceInfo> places = new ArrayList<>();
    private TextView switchBoardText;
    private TextView cameraText;
    private TextView lockText;
    /**
     * null means no place filter, that is, all places.
     */
    private PlaceInfo selectedPlace;

    private ThingClassificationAdapter deviceAdapter;
    private AlertDeviceAdapter alertAdapter;
    private DeviceActivityAdapter sceneAdapter;
    private EditText searchInput;
    /**
     * Starts empty; while it is non-empty the device list is filtered by this text instead of by
     * selectedPlace.
     */
    private String searchText;
    /**
     * pendingCheck and handler together debounce TextValue events; handler is created on the first
     * event.
     */
    private Runnable pendingCheck;
    private Handler handler;
    private LinearLayout containerLayout;
    private RelativeLayout exploreThingsLayout;
    private Button exploreThingsButton;


    @Override


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_things, container, false);

        // Must be set before any updateDevices call, because updateDevices calls
        // searchText.isEmpty().
        searchText = "";
        // Creates sceneAdapter, which must exist before it is attached to sceneList further down.
        initSceneList();
        alertAdapter = new AlertDeviceAdapter();
        sceneList = view.findViewById(R.id.rvSceneConfiguration);
        dropDownLayout = view.findViewById(R.id.rlDropDown);
        addDeviceDropDown = view.findViewById(R.id.rlAddDeviceDropDown);
        containerLayout = view.findViewById(R.id.llContainer);
        exploreThingsLayout = view.findViewById(R.id.rlExploreThings);
        exploreThingsButton = view.findViewById(R.id.btnExploreThings);
        exploreThingsButton.setOnClickListener(clickView -> this.onExploreThingsClick(clickView));
        dropDownCard = (CardView) view.findViewById(R.id.cvDropDown);
        locationList = view.findViewById(R.id.rvLocation);
        addLocationButton = view.findViewById(R.id.btnAddLocation);
        scenesLayout = view.findViewById(R.id.rlScenes);
        // Both dropdowns start hidden, which matches their flags' initial false values.
        dropDownLayout.setVisibility(View.GONE);
        addDeviceDropDown.setVisibility(View.GONE);
        switchBoardText = view.findViewById(R.id.tvSwitchBoard);
        cameraText = view.findViewById(R.id.tvCamera);
        lockText = view.findViewById(R.id.tvLock);

        switchBoardText.setOnClickListener(clickView -> this.onSwitchBoardClick(clickView));
        cameraText.setOnClickListener(clickView -> this.onCameraClick(clickView));
        lockText.setOnClickListener(clickView -> this.onLockClick(clickView));

        places = ThingsVM.getLocations();
        locationAdapter = new LocationFilterAdapter(places);
        locationList.setLayoutManager(new LinearLayoutManager(App.getAppContext()));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(App.getAppContext(), DividerItemDecoration.VERTICAL);
        locationList.addItemDecoration(itemDecoration);
        locationList.setAdapter(locationAdapter);

        alertsList = view.findViewById(R.id.rvDevicesAlert);
        devicesList = view.findViewById(R.id.rvDevices);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        alertsList.setLayoutManager(layoutManager);
        alertsList.setItemAnimator(new DefaultItemAnimator());
        alertsList.setAdapter(alertAdapter);

        sceneList.setLayoutManager(new LinearLayoutManager
                (App.getAppContext(), LinearLayoutManager.HORIZONTAL, false));
        sceneList.setAdapter(sceneAdapter);
        scenesLayout.setVisibility(View.GONE);

        // A tap on a scene opens the configuration screen and passes the scene's status, name and
        // place type as extras.
        sceneList.addOnItemTouchListener(new RecyclerItemClickListener(App.getAppContext(), sceneList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DeviceActivity activity=  sceneAdapter.getActivity(position);
                Intent intent=new Intent(App.getAppContext(), ThingSceneConfigurationActivity.class);
                intent.putExtra("activity_status",activity.getActivityStatus());
                intent.putExtra("display_name",activity.getDisplayName());
                intent.putExtra("place_type",activity.getPlaceType());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int pos) {

            }
        }));

        // The search box and the selected-location label live in the host activity's layout, not
        // in this fragment's view, so they depend on activity being set in onAttach.
        searchInput =  activity.findViewById(R.id.svSearch);
        selectedLocationText = (TextView) activity.findViewById(R.id.tvSelectedLocation);
        selectedLocationText.setOnClickListener(clickView -> this.onSelectedLocationClick(clickView));
        // A touch anywhere on the dimmed dropdown area closes it; returning true consumes the
        // event.
        dropDownLayout.setOnTouchListener((viewTouched, motionEvent) -> ThingsFragment.this.onDropDownTouch(viewTouched, motionEvent));
        addDeviceDropDown.setOnTouchListener((viewTouched, motionEvent) -> ThingsFragment.this.onAddDeviceTouch(viewTouched, motionEvent));
        // The card consumes its own touches, so taps inside the dropdown do not reach
        // dropDownLayout's listener and close it.
        dropDownCard.setOnTouchListener((view1, motionEvent) -> consumeTouch(view1, motionEvent));
        location = CommonUtils.getBestLastKnownLocation();
        addLocationButton.setOnClickListener(clickView -> this.onAddLocationClick(clickView));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Search passes fromSearch = true, so the chosen place survives and comes back
                // once the text is cleared.
                searchText = s.toString();
                updateDevices(null, true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        locationList.addOnItemTouchListener(new RecyclerItemClickListener(App.getAppContext(), locationList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppLogger.getInstance(App.getAppContext()).logTagged("SelectedLocation", "set OnClick");
                // A tap that maps to no adapter item gives a negative position, which is logged
                // and ignored.
                if (position < 0) {
                    AppLogger.getInstance(App.getAppContext()).logDebug("GotNegativePosition", "Clicked Position " + position);
                    return;
                }
                // Row 0 is "All", which clears the place filter by passing null.
                if (position == 0) {
                    selectedLocationText.setText("All");
                    updateDevices(null, false);
                    ThingsFragment.this.dropDownLayout.setVisibility(View.GONE);
                    ThingsFragment.this.dropDownOpen = false;
                } else {
                    // Rows are shifted by one for the "All" entry; for example, tapping row 2
                    // selects places.get(1).
                    PlaceInfo placeInfo = places.get(position - 1);
                    AppLogger.getInstance(App.getAppContext()).logTagged("SelectedLocation", position + " " + placeInfo.getPlaceName());
                    if (placeInfo != null) {
                        selectedLocationText.setText(placeInfo.getPlaceName());
                        updateDevices(placeInfo, false);
                        ThingsFragment.this.dropDownLayout.setVisibility(View.GONE);
                        ThingsFragment.this.dropDownOpen = false;
                    }

                }

            }

            @Override
            public void onItemLongClick(View view, int pos) {

            }
        }));
        // Order matters here: initSwipeRefresh needs the inflated view, and initDevicesList
        // creates deviceAdapter, which updateDevices and the event handlers then use.
        initSwipeRefresh(view);
        initDevicesList();
        selectedLocationText.setText("All");
        updateDevices(null, false);
        // Registering only after deviceAdapter exists keeps onEvent(ThingEvent) from reaching a
        // null adapter.
        registerEventBus();
        observeMyPlaces();
        return view;
    }

    private void onExploreThingsClick(View view) {
        openHelpUrl();
    }

    /**
     * All three add-device entries open UPNPDiscovery and differ only in the two preference flags:
     * switchboard sets both false, camera sets camera true, and lock sets lock true.
     */
    private void onSwitchBoardClick(View view) {
        PreferenceHelper.putBoolean(App.getAppContext().getResources().getString(R.string.isFromCamera),
                false);
        PreferenceHelper.putBoolean(App.getAppContext().getResources().getString(R.string.isFromLock), false);
        Intent intent = new Intent(App.getAppContext(), UPNPDiscovery.class);
        startActivity(intent);
        // The dropdown is open when one of its entries is tapped, so toggling it here closes it.
        toggleAddDeviceDropDown();
    }

    private void onCameraClick(View view) {
        PreferenceHelper.putBoolean(App.getAppContext().getResources().getString(R.string.isFromCamera), true);
        PreferenceHelper.putBoolean(App.getAppContext().getResources().getString(R.string.isFromLock), false);
        Intent intent = new Intent(App.getAppContext(), UPNPDiscovery.class);
        startActivity(intent);
        toggleAddDeviceDropDown();
    }

    private void onLockClick(View view) {
        // Discovery starts only with Bluetooth on; otherwise the app asks to enable it, leaves the
        // dropdown open, and the user must tap again.
        if (TTLockClient.getDefault().isBLEEnabled((Context) activity)) {
            PreferenceHelper.putBoolean(App.getAppContext().getResources().getString(R.string.isFromLock), true);
            PreferenceHelper.putBoolean(App.getAppContext().getResources().getString(R.string.isFromCamera), false);
            Intent intent = new Intent(App.getAppContext(), UPNPDiscovery.class);
            startActivity(intent);
            toggleAddDeviceDropDown();
        }
        else {
            TTLockClient.getDefault().requestBleEnable(activity);
        }
    }

    /**
     * Toggles the location dropdown; both calls also close the add-device dropdown.
     */
    private void onSelectedLocationClick(View view) {
        if (ThingsFragment.this.dropDownOpen) {
            setDropDownVisible(false, View.GONE);
        } else {
            setDropDownVisible(true, View.VISIBLE);
        }
    }
    private boolean onDropDownTouch(View viewTouched, MotionEvent motionEvent) {
        setDropDownVisible(false, View.GONE);
        return true;
    }

    /**
     * Touching outside the add-device dropdown closes only that dropdown.
     */
    private boolean onAddDeviceTouch(View viewTouched, MotionEvent motionEvent) {
        ThingsFragment.this.addDeviceDropDownOpen = false;
        updateAddDeviceDropDown();
        return true;
    }
    private void onAddLocationClick(View view) {
        // With a known last location, AddPlaces opens with it as the point. Otherwise this call
        // only works toward getting a location, and the user taps again once one is available.
        if (LocationTracker.lastLocation != null) {
            Intent intent = new Intent(activity, AddPlaces.class);
            intent.putExtra("isUpdate",false);
            intent.putExtra("point",LocationTracker.lastLocation);
            startActivity(intent);

        } else {
            LocationManager locationManager = (LocationManager) App.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            // The settings dialog appears if either the GPS or the network provider is off. If
            // there is no LocationManager, the code goes on to the permission check.
            if (locationManager != null && (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {

                DialogHelper.requestLocationSettings(activity);
            } else if (!PermissionUtils.hasPermissions(App.getAppContext(),android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Asks for fine location with request code 101; the result goes to the host
                // activity's permission callback.
                PermissionUtils.requestPermissions2(activity, 101,
                        android.Manifest.permission.ACCESS_FINE_LOCATION);
            } else {
                LocationTracker.getInstance().startLocationUpdates();
            }
        }
        // The location dropdown closes whichever branch ran.
        setDropDownVisible(false, View.GONE);
    }


    private  void observeMyPlaces() {

        // Observed with this fragment as lifecycle owner, so updates stop when it is destroyed.
        // The emitted list is not read; it only triggers a full refresh.
        ViewModelProviders.of(this).get(MyPlacesVM.class)
                .getPlacesLiveData().observe(this, placesInfo -> ThingsFragment.this.onPlacesChanged(placesInfo));
    }

    private void onPlacesChanged(List placesInfo) {
        refreshPlaces();
    }

    /**
     * Callers pass matching pairs, (true, VISIBLE) or (false, GONE), so the flag and the layout
     * stay in step.
     */
    public void setDropDownVisible(boolean open, int visibility) {
        this.dropDownOpen = open;
        this.dropDownLayout.setVisibility(visibility);
        this.addDeviceDropDownOpen = false;
        this.updateAddDeviceDropDown();
    }

    private void updateAddDeviceDropDown() {
        // Guards against a call before onCreateView has found the view.
        if (this.addDeviceDropDown != null) {
            this.addDeviceDropDown.setVisibility(this.addDeviceDropDownOpen ? View.VISIBLE : View.GONE);
        }
    }

    public void toggleAddDeviceDropDown() {
        // XOR with true flips the flag.
        this.addDeviceDropDownOpen = this.addDeviceDropDownOpen ^ true;
        this.updateAddDeviceDropDown();
        // Opening the add-device dropdown hides the location dropdown; closing it leaves the
        // location dropdown as it was.
        if (this.addDeviceDropDownOpen) {
            this.dropDownOpen = false;
            this.dropDownLayout.setVisibility(View.GONE);
        }

    }

    private void initSwipeRefresh(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(() -> ThingsFragment.this.onRefresh());
    }

    private void onRefresh() {
        // The spinner is cleared after a fixed 2000 ms whether or not the sync has finished, and
        // MQTT is then re-initialised.
        new Handler().postDelayed(() -> ThingsFragment.this.onRefreshDone(), 2000);
        // Starts a full sync only if none is already running, so repeated pulls do not stack
        // syncs.
        if (!ServerOperations.isSyncing) {
            ServerOperations.syncAllThings(1);
        }

    }

    private void onRefreshDone() {
        refreshLayout.setRefreshing(false);
        MqttThingHandler.init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerEventBus in onCreateView; the isRegistered check there keeps a
        // recreated view from registering twice.
        unregisterEventBus();
    }

    /**
     * Builds the eight fixed scenes. Place type is "Home" or "Office", or empty for Watching TV.
     * Arrive and depart statuses come from string resources, and the rest are literal text.
     */
    private void initSceneList() {

        Resources resources = App.getAppContext().getResources();
        ArrayList<DeviceActivity> deviceActivities = new ArrayList<>();
        deviceActivities.add(new DeviceActivity("Arriving Home","Home",
                resources.getString(R.string.locationArriveStatus),R.drawable.ic_thing_arriving_home));
        deviceActivities.add(new DeviceActivity("Watching TV",
                "",  "Watching",R.drawable.ic_devices_watching_tv));
        deviceActivities.add(new DeviceActivity("Leaving Home",
                "Home", resources.getString(R.string.locationDepartsStatus), R.drawable.ic_thing_leaving_home));
        deviceActivities.add(new DeviceActivity("Sleeping",
                "Home", resources.getString(R.string.locationArriveStatus), R.drawable.ic_thing_sleeping));

        deviceActivities.add(new DeviceActivity("Arriving Office",
                "Office",resources.getString(R.string.locationArriveStatus),R.drawable.ic_thing_arriving_office));
        deviceActivities.add(new DeviceActivity("Working",
                "Office","Working From Office",R.drawable.ic_devices_working_office));
        deviceActivities.add(new DeviceActivity("Meeting",
                "Office", "Meeting", R.drawable.ic_devices_meeting));
        deviceActivities.add(new DeviceActivity("Leaving Office",
                "Office", resources.getString(R.string.locationDepartsStatus), R.drawable.ic_thing_leaving_office));
        sceneAdapter=  new DeviceActivityAdapter(deviceActivities);
    }

    private void initDevicesList() {
        // Runs before the adapter exists and only touches layouts, so containerLayout and
        // exploreThingsLayout must already be found.
        updateEmptyState();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.getContext());
        devicesList.setLayoutManager(mLayoutManager);

        // The adapter gets selectedPlace as it is now, which is null on the first call from
        // onCreateView.
        deviceAdapter = new ThingClassificationAdapter(this.getContext(), selectedPlace);
        devicesList.setAdapter(deviceAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThingEvent thingEvent) {
         // Delivered on the main thread; the adapter applies the change to its rows.
         deviceAdapter.onThingEvent(thingEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextValue textValue) {
        AppLogger.getInstance(App.getAppContext()).logTagged("CheckForThingLiveData", "ThingsFragment MacId " +
                ""+DateTimeUtils.logAndGetUnixSeconds()+" from " + Arrays.toString(Thread.currentThread().getStackTrace())+"\n\n");

        // Debounce bursts of events into a single refresh
        if (handler == null) {
            // Posts to the main looper, so the delayed refresh runs on the UI thread.
            handler = new Handler(App.getAppContext().getMainLooper());
        }
        // Each new event cancels the previous pending refresh; for example, events at 0, 200 and
        // 400 ms give one refresh at about 900 ms.
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
        }
        pendingCheck = () -> ThingsFragment.this.onCheckTimerFired();
        handler.postDelayed(pendingCheck, 500);
    }
    private void onCheckTimerFired() {
        AppLogger.getInstance(App.getAppContext()).logError("CheckForThingLiveData", "TimerTask Called Here: " + DateTimeUtils.logAndGetUnixSeconds() + "\n\n");
        refreshPlaces();
    }


    public void registerEventBus() {
        // Checking first avoids EventBus rejecting a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            AppLogger.getInstance(App.getAppContext()).logTagged("RuleCheckerInstance", "Recreated");
        }
    }

    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    private void refreshPlaces() {
        // Re-applies the current place filter; fromSearch is false, but passing selectedPlace
        // itself leaves it unchanged. The location list is then reloaded.
        updateDevices(this.selectedPlace, false);
        places = ThingsVM.getLocations();
        locationAdapter.setLocations(places);
    }

    private void openHelpUrl() {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(ServerUrls.getWebsiteUrl())));
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a FragmentActivity; onCreateView needs this
        // reference.
        activity = (FragmentActivity) context;
    }

    /**
     * Example: with place P chosen, typing "lamp" keeps selectedPlace = P and loads all places
     * filtered by "lamp", and clearing the text reloads P. Picking a place while text is present
     * updates selectedPlace, but the list stays search-filtered.
     */
    public void updateDevices(PlaceInfo placeInfo, boolean fromSearch) {
        updateEmptyState();
        if (!fromSearch) {
            selectedPlace = placeInfo;
        }
        if (!searchText.isEmpty()) {
            this.deviceAdapter.loadLocation(null, this.searchText);
        } else {
            this.deviceAdapter.loadLocation(selectedPlace,this.searchText);
        }
    }

    private  void updateEmptyState() {
        // The empty state counts all things with no place or text filter, so a place filter that
        // matches nothing still shows the container, not the explore prompt.
        HashMap  devices = ThingsVM.getThingDataMap(null, "");
        int size = devices.size();
        AppLogger.getInstance(App.getAppContext()).logError("CheckForSize" , "Size : "+ size);
        if(size == 0) {
            containerLayout.setVisibility(View.GONE);
            exploreThingsLayout.setVisibility(View.VISIBLE);
        } else {
            containerLayout.setVisibility(View.VISIBLE);
            exploreThingsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Always consumes the touch; its parameters are unused.
     */
    private static boolean consumeTouch(final View view, final MotionEvent event) {
        return true;
    }

}
