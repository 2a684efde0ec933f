/*
 * Shows the saved places in a four-column grid fed by MyPlacesVM LiveData, and sends taps on a
 * place, the add cell or the add button to AddPlaces, either to edit an existing place or to
 * create a new one. Navigation happens only when LocationTracker already holds a fix. Otherwise
 * each tap walks the same fallback: open location settings, request permission, or start tracker
 * updates. The activity keeps its own lastLocation, seeded from the newest last-known GPS or
 * network fix at creation and replaced by Location events posted on EventBus. That field travels
 * to AddPlaces as the "point" extra.
 */
package com.mimefen.smartdevices.ui;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.database.PlaceRecord;
import com.mimefen.smartdevices.location.LocationTracker;
import com.mimefen.smartdevices.things.ui.recycler.GridSpacingItemDecoration;
import com.mimefen.smartdevices.things.ui.recycler.RecyclerItemClickListener;
import com.mimefen.smartdevices.ui.adapter.PlacesAdapter;
import com.mimefen.smartdevices.ui.utils.PermissionUtils;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.viewmodel.MyPlacesVM;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class SavedPlacesActivity extends AppCompatActivity {

    /**
     * Tag used for every AppLogger call in this class except the selected-place log.
     */
    private String logTag = "SavedPlacesActivity";
    private RecyclerView placesList;
    private PlacesAdapter placesAdapter;
    /**
     * Handed to the adapter once at construction; later data reaches the grid through
     * placesAdapter.setPlaces, not through this list.
     */
    private List<PlaceRecord> places = new ArrayList<>();
    private ImageView backButton, addButton;
    /**
     * Null until getBestLastLocation finds a fix or an EventBus Location arrives.
     */
    private Location lastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_places);

        // Order matters: setListeners attaches to views found in initViews, and observePlaces
        // needs placesAdapter to exist because its callback calls setPlaces.
        initViews();
        setListeners();
        observePlaces();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs every time the screen returns to the foreground, and EventBus throws if
        // the same subscriber registers twice, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering only here means Location events keep arriving while the activity is paused
        // or stopped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initViews() {
        placesList = findViewById(R.id.rvPlacesList);
        backButton = findViewById(R.id.ivBack);
        addButton = findViewById(R.id.ivAddPlaces);
        lastLocation = getBestLastLocation();

        placesAdapter = new PlacesAdapter(places);
        GridLayoutManager layoutManager = new GridLayoutManager(App.getAppContext(), 4);
        placesList.setLayoutManager(layoutManager);
        // The decoration is given the same column count, 4, as the layout manager, plus a 1dp
        // spacing converted to pixels.
        placesList.addItemDecoration(new GridSpacingItemDecoration(4, CommonUtils.dpToPx(1), true, false));
        placesList.setItemAnimator(new DefaultItemAnimator());
        placesList.setAdapter(placesAdapter);
    }

    private void setListeners() {
        backButton.setOnClickListener(view -> onBackClicked(view));
        placesList.addOnItemTouchListener(new RecyclerItemClickListener(App.getAppContext(), placesList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped cell's visible text picks the branch; it is compared with the
                // layoutTextAddPlace string to tell the add cell apart from real places.
                String title = ((TextView) view.findViewById(R.id.tvtext)).getText().toString();
                AppLogger.getInstance(App.getAppContext()).logTagged("SelectedPlace", title);

                // Example: with saved places, tapping a cell titled "Home" takes the update path;
                // tapping the add cell, or any cell while the adapter count is 0, takes the
                // new-place path.
                if (placesAdapter.getPlaceCount() > 0 && !title.equals(App.getAppContext().getResources().getString(R.string.layoutTextAddPlace))) {
                    if (LocationTracker.lastLocation != null) {
                        // Find the selected place
                        PlaceRecord record = placesAdapter.findPlaceByName(title);
                        String selectedPlace = new Gson().toJson(record);
                        Intent updatePlaceIntent = new Intent(SavedPlacesActivity.this, AddPlaces.class);
                        updatePlaceIntent.putExtra("selected_place", selectedPlace);
                        updatePlaceIntent.putExtra("isUpdate", true);
                        // The location sent is this activity's own field, filled at start and by
                        // onEvent, or the tracker's static value checked above when the field is
                        // empty.
                        updatePlaceIntent.putExtra("point", lastLocation != null ? lastLocation : LocationTracker.lastLocation);
                        startActivity(updatePlaceIntent);
                        // Closing this screen once AddPlaces starts takes it off the back stack.
                        finish();
                    } else {
                        LocationManager locationManager = (LocationManager) App.getAppContext().getSystemService(Context.LOCATION_SERVICE);
                        // The settings dialog appears when either GPS or network is off; the
                        // permission check is reached only when both providers are on.
                        if (locationManager != null && (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                            // Ask the user to turn on the location providers
                            DialogHelper.requestLocationSettings(SavedPlacesActivity.this);
                        } else if (!PermissionUtils.hasPermissions(App.getAppContext(), new String[]{ACCESS_FINE_LOCATION})) {
                            // Request code 101; only fine location is checked and requested on
                            // this path.
                            PermissionUtils.requestPermissions2(SavedPlacesActivity.this, 101, new String[]{ACCESS_FINE_LOCATION});
                        } else {
                            // Every precondition holds but no fix exists yet, so updates start
                            // without navigating; the user must tap again once LocationTracker has
                            // a location.
                            LocationTracker.getInstance().startLocationUpdates();
                        }
                    }
                } else {
                    if (LocationTracker.lastLocation != null) {
                        Intent intent = new Intent(SavedPlacesActivity.this, AddPlaces.class);
                        intent.putExtra("isUpdate", false);
                        intent.putExtra("point", lastLocation);
                        // Only this launch of AddPlaces adds the new-task flag.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (!title.equals(App.getAppContext().getString(R.string.layoutTextAddPlace))) {
                            // Positions 0 and 1 preset the category for a non-add cell. Example:
                            // no saved places and the cell at position 1 is tapped, so "Office" is
                            // sent; other positions send no category.
                            if (position == 0) {
                                intent.putExtra("selectedPlaceCategoryId", "Home");

                            } else if (position == 1) {
                                intent.putExtra("selectedPlaceCategoryId", "Office");
                            }
                        }

                        startActivity(intent);
                        finish();

                    } else {
                        LocationManager locationManager = (LocationManager) App.getAppContext().getSystemService(Context.LOCATION_SERVICE);
                        if (locationManager != null && (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                            // Ask the user to turn on the location providers
                            DialogHelper.requestLocationSettings(SavedPlacesActivity.this);
                        } else if (ActivityCompat.checkSelfPermission(App.getAppContext(), ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.checkSelfPermission(App.getAppContext(), ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            PermissionUtils.requestPermissions2(SavedPlacesActivity.this, 101,
                                    new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION});
                        } else {
                            LocationTracker.getInstance().startLocationUpdates();
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        addButton.setOnClickListener(view -> onAddClicked(view));
    }

    private void onAddClicked(View view) {
        // String concatenation makes a missing fix log as "null" instead of throwing.
        AppLogger.getInstance(App.getAppContext()).logError("CheckForLatestLocation", "" + LocationTracker.lastLocation);

        // Same decision as the grid's new-place path, but without a preset category or the
        // new-task flag.
        if (LocationTracker.lastLocation != null) {
            Intent intent = new Intent(SavedPlacesActivity.this, AddPlaces.class);
            intent.putExtra("isUpdate", false);
            intent.putExtra("point", lastLocation);
            startActivity(intent);
            finish();
        } else {
            LocationManager locationManager = (LocationManager) App.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null && (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                // Ask the user to turn on the location providers
                DialogHelper.requestLocationSettings(this);
            } else if (!PermissionUtils.hasPermissions(App.getAppContext(), new String[]{ACCESS_FINE_LOCATION})) {
                PermissionUtils.requestPermissions2(this, 101, new String[]{ACCESS_FINE_LOCATION});
            } else {
                LocationTracker.getInstance().startLocationUpdates();
            }
        }
    }

    public void observePlaces() {
        // Observing with this activity as lifecycle owner ties delivery to the activity's
        // lifecycle; ViewModelProviders returns the same MyPlacesVM for the activity each time.
        ViewModelProviders.of(this).get(MyPlacesVM.class).getPlacesLiveData().observe(this, this::onPlacesChanged);
    }

    private void onPlacesChanged(List<PlaceRecord> places) {
        MyPlacesVM myPlacesVM = ViewModelProviders.of(this).get(MyPlacesVM.class);
        // On each LiveData emission the adapter is refreshed from the static
        // MyPlacesVM.getPlaces().
        places = MyPlacesVM.getPlaces();
        placesAdapter.setPlaces(places);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private Location getBestLastLocation() {

        // Each call returns null when its provider is disabled, permission is missing, or no fix
        // is cached.
        Location gpsLocation = getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location networkLocation = getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (gpsLocation == null) return networkLocation;
        if (networkLocation == null) return gpsLocation;

        // The newer fix wins by timestamp. Example: GPS at 5000 ms and network at 8000 ms returns
        // network; equal times also return network because the test is strict.
        return (gpsLocation.getTime() > networkLocation.getTime()) ? gpsLocation : networkLocation;
    }


    private Location getLastKnownLocation(String provider) {

        Location location = null;
        LocationManager locationManager = (LocationManager) App.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            try {
                // A disabled provider short-circuits before any permission check; holding either
                // fine or coarse permission is enough to continue.
                if (!locationManager.isProviderEnabled(provider))
                    return null;
                if (ContextCompat.checkSelfPermission(App.getAppContext(), ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(App.getAppContext(), ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
                location = locationManager.getLastKnownLocation(provider);
            } catch (IllegalArgumentException e) {
                AppLogger.getInstance(App.getAppContext()).logError(logTag, e.toString());
            }
        }
        return location;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        AppLogger.getInstance(App.getAppContext()).logError(logTag, Integer.toString(resultCode));

        // Only request code 1 is handled; results for any other code are ignored.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Once the user reports success, providers are checked again so the
                        // tracker is started or stopped to match.
                        checkLocationAvailability();
                        AppLogger.getInstance(App.getAppContext()).logError(logTag, "Enabled location");
                        break;
                    case Activity.RESULT_CANCELED:
                        AppLogger.getInstance(App.getAppContext()).logError(logTag, "intent canceled");
                        break;
                    case Activity.DEFAULT_KEYS_DIALER:
                        AppLogger.getInstance(App.getAppContext()).logError(logTag, "Default");
                        break;
                    default:
                        AppLogger.getInstance(App.getAppContext()).logError(logTag, "Default");
                        break;
                }
                break;
        }
    }

    public void checkLocationAvailability() {
        LocationManager locationManager = (LocationManager) App.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        // Here updates stop only when both providers are off, whereas the tap handlers prompt when
        // either is off. Example: GPS off and network on still starts updates.
        if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            AppLogger.getInstance(App.getAppContext()).logTagged(logTag, "locationPermissionAvailability Disabled");
            LocationTracker.getInstance().stopLocationUpdates(true);
        } else {
            AppLogger.getInstance(App.getAppContext()).logTagged(logTag, "locationPermissionAvailability Enabled");
            LocationTracker.getInstance().startLocationUpdates();
        }
    }

    /**
     * MAIN delivery writes lastLocation on the UI thread, the same thread that reads it in the tap
     * handlers; an event only updates the field and never navigates by itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Location location) {
        lastLocation = location;
        AppLogger.getInstance(App.getAppContext()).logTagged(logTag, "Got location from subscriber " + lastLocation);
    }
}
