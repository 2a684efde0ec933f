/*
 * Runs the screen for creating or editing a saved place. The user picks a spot by tapping the map,
 * pressing the my-location button or choosing an autocomplete suggestion, then sets a name, a
 * category, a direction text and an optional Wi-Fi tag. The map, autocomplete, category grid and
 * EventBus handlers all write the same mutable fields (coordinates, names, category, address
 * parts, wifiName). The save click reads those fields, validates them and uploads a PlaceRecord
 * through ServerOperations, which reports back through onResult. In update mode the existing
 * record arrives as JSON, and refreshSaveVisibility hides the save button while the form still
 * matches it.
 */
package com.mimefen.smartdevices.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.api.ServerOperations;
import com.mimefen.smartdevices.database.PlaceRecord;
import com.mimefen.smartdevices.callback.LocationRefreshListener;
import com.mimefen.smartdevices.location.LocationTracker;
import com.mimefen.smartdevices.things.ui.recycler.GridSpacingItemDecoration;
import com.mimefen.smartdevices.things.ui.recycler.RecyclerItemClickListener;
import com.mimefen.smartdevices.ui.adapter.PlaceAutocompleteAdapter;
import com.mimefen.smartdevices.ui.adapter.PlaceCategoryAdapter;
import com.mimefen.smartdevices.ui.events.LabelValue;
import com.mimefen.smartdevices.ui.events.PhoneNumber;
import com.mimefen.smartdevices.ui.utils.PermissionUtils;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.BackgroundTask;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.DateTimeUtils;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.utils.PlaceIconMapper;
import com.mimefen.smartdevices.viewmodel.MyPlacesVM;
import com.mimefen.smartdevices.wifi.WifiStateMonitor;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.compat.AutocompletePrediction;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.PlaceBufferResponse;
import com.google.android.libraries.places.compat.Places;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements LocationRefreshListener for the upload callback onResult, and GoogleApiClient
 * callbacks so that onConnected can check the device location settings.
 */
public class AddPlaces extends AppCompatActivity implements LocationRefreshListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    /**
     * Tag passed to AppLogger and Log by every log call in this activity.
     */
    private static String logTag = AddPlaces.class.getSimpleName();
    /**
     * Taken from App in onCreate, with this activity registered for its connection callbacks
     * before connect() is called; onDestroy undoes both.
     */
    public GoogleApiClient apiClient;
    public MapView mapView = null;
    /**
     * Category key used to select a grid cell and pick an icon; it is passed to PlaceRecord
     * together with selectedCategoryName.
     */
    String selectedCategory = "";
    /**
     * Category name sent on save; when it is still empty at save time and a name is present, it
     * becomes "Other".
     */
    String selectedCategoryName = "";
    /**
     * Wi-Fi tag for the place. It is set from a PhoneNumber event, and onResume shows only the
     * text before the first "`!`" separator.
     */
    String wifiName = "";
    String bluetoothName = "";
    /**
     * Working place name. onResume copies it into nameEdit, and the map, autocomplete and
     * LabelValue paths overwrite it.
     */
    String placeName = "";
    /**
     * Set only from the edited record's documentId; it stays empty for a new place and is the
     * first PlaceRecord argument on save.
     */
    String placeId = "";
    String subLocality = "";
    String locality = "";
    /**
     * Address text written by autocomplete details, by map-tap geocoding and by the geocoding done
     * at save; it is saved and shown in directionEdit.
     */
    String fullAddress = "";
    String placeDirection = "";
    /**
     * Coordinates that get saved. Both being 0.0 is how the save check tells that no map location
     * was tagged.
     */
    Double currentLatitude = 0.0;
    Double currentLongitude = 0.0;
    String originalName ;
    /**
     * Minimum milliseconds between two save clicks.
     */
    private long minClickInterval = 2000;

    private AutoCompleteTextView mAutocompleteTextView;

    private GoogleMap map;

    private PlaceAutocompleteAdapter mAdapter;
    private Location currentLocation;
    private AlertDialog dialog;
    /**
     * Name of the place as the map or Places result gives it, kept apart from the user-editable
     * name in nameEdit.
     */
    private String placeDisplayName = "";
    /**
     * Coordinates of the record being edited; they stay null for a new place, so onMapReady falls
     * back to currentLocation.
     */
    private Double savedLatitude, savedLongitude;
    /**
     * Record being edited, decoded from the selected_place extra; refreshSaveVisibility compares
     * the form against it.
     */
    private PlaceRecord selectedPlace;
    /**
     * Name the record was saved under; deletePlace uses it to look the record up again in
     * MyPlacesVM.
     */
    String savedPlaceName = "";

    RelativeLayout wifiLayout, placeTypeLayout;
    ImageView saveButton, closeButton, deleteButton, wifiDeleteIcon;
    ImageView typeExpandIcon;
    TextView wifiText, placeTypeText;
    EditText nameEdit, directionEdit;
    /**
     * Update mode shows the delete button and makes every form change call refreshSaveVisibility.
     */
    boolean isUpdate = false;
    ImageView categoryIcon;

    LinearLayout placeTypeLabel;


    RecyclerView categoryRecycler;

    PlaceCategoryAdapter categoryAdapter;

    String[] commonPlaces;
    /**
     * Backing list for the category grid. A tapped grid position indexes straight into it to get
     * the category string.
     */
    List commonPlaceList;
    boolean typeListExpanded = false;
    /**
     * Static, so the save debounce window carries over to a later instance of this screen within
     * the same process.
     */
    private static long lastClickTime = 0;
    /**
     * Once true, a picked autocomplete result no longer overwrites the category with the one
     * derived from its place type.
     */
    private boolean userChoseCategory = false;
    /**
     * Scratch strings rebuilt on a background thread for each map tap; they become the suggested
     * place name.
     */
    private String addressPrefix ="";
    private String generatedPlaceName = "";
    /**
     * Created lazily on the main looper by whichever method first needs to post UI work.
     */
    Handler mainHandler;
    LatLng selectedLatLng;
    private ScrollView scrollView;
    /**
     * Transparent view laid over the map; its touch listener decides whether the ScrollView or the
     * map gets a gesture.
     */
    private ImageView transparentOverlay;

    /**
     * Handles a tap on an autocomplete suggestion. It fills the name fields right away and asks
     * Places for full details, which placeDetailsListener applies later.
     */
    private AdapterView.OnItemClickListener predictionClickListener
            = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent,
                                final View view,
                                int position,
                                final long id) {
            // The adapter's prediction at the tapped row carries the place id that the details
            // request needs.
            final AutocompletePrediction item = mAdapter.getPrediction(position);
            assert item != null;
            // This local placeId shadows the field, so the field keeps its previous value.
            final String placeId = item.getPlaceId();
            final CharSequence primaryText = item.getPrimaryText(null);

            AppLogger.getInstance(App.getContext()).logWarning(logTag, "Autocomplete item selected: " + primaryText);

            /*
             Issue a request to the Places Geo Data Client to retrieve a Place object with
             additional details about the place.
              */
            Task<PlaceBufferResponse> placeResult = Places.getGeoDataClient(App.getContext())
                    .getPlaceById(placeId);
            // The details come back asynchronously; everything below runs before
            // placeDetailsListener does.
            placeResult.addOnSuccessListener(placeDetailsListener);
            mAutocompleteTextView.setText(primaryText);
            Toast.makeText(App.getContext(), "Clicked: " + primaryText,
                    Toast.LENGTH_SHORT).show();
            AppLogger.getInstance(App.getContext()).logWarning(logTag, "Called getPlaceById to get Place details for " + placeId);
            CommonUtils.hideKeyboard(mAutocompleteTextView);
            // The suggestion's primary text becomes both the editable name and the display name
            // before any details arrive.
            placeName = primaryText.toString();
            placeDisplayName = placeName;
            nameEdit.setText(primaryText.toString());

        }
    };
    /**
     * Callback for results from a Places Geo Data Client query that shows the first place result in
     * the details view on screen.
     */
    private OnSuccessListener<PlaceBufferResponse> placeDetailsListener
            = new OnSuccessListener<PlaceBufferResponse>() {
        // Applies the first returned place: it stores its coordinates and address, moves the
        // marker and camera there, and may derive a category from its first place type.
        @Override
        public void onSuccess(PlaceBufferResponse places) {
            // Only the first place in the buffer is read; a response with no places would make
            // get(0) throw.
            Place place = places.get(0);
            List<Integer> placeTypes = place.getPlaceTypes();
            // Only the first place type decides the category; PlaceIconMapper turns this integer
            // into a type name below.
            int typeList = placeTypes.get(0);
            AppLogger.getInstance(App.getContext()).logError("placeTypes", String.valueOf(typeList));
            LatLng latLng = place.getLatLng();
            currentLatitude = latLng.latitude;
            currentLongitude = latLng.longitude;
            // Address parts are cleared here and filled again only by the geocoding that runs at
            // save.
            subLocality = "";
            locality = "";
            fullAddress = Objects.requireNonNull(place.getAddress()).toString();
            placeDisplayName = Objects.requireNonNull(place.getName()).toString();
            // Clears earlier markers so that only the picked place stays marked.
            map.clear();
            map.addMarker(new MarkerOptions().position(latLng).title((String) place.getName()).snippet((String) place.getAddress()));
            CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(17).build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            String iconResource = PlaceIconMapper.getPlaceTypeName(typeList);
            if (!userChoseCategory) {
                // Upper-cases the first letter of the type name, for example "park" becomes
                // "Park", so it matches the names PlaceIconMapper.getPlaceIconBasic expects.
                selectedCategoryName = iconResource.substring(0, 1).toUpperCase() + iconResource.substring(1);
            }

            // Releases the buffer once the place has been read; nothing after this line touches
            // place.
            places.release();

            if(!userChoseCategory){
                categoryIcon.setImageResource(PlaceIconMapper.getPlaceIconBasic(selectedCategoryName));
                // A name that maps to the default icon is treated as unknown and cleared, so the
                // save falls back to "Other".
                if(PlaceIconMapper.getPlaceIconBasic(selectedCategoryName) != R.drawable.ic_default_location){
                    selectedCategory = selectedCategoryName;
                }else{
                    selectedCategoryName = "";
                    selectedCategory = "";
                }
            }
            // Syncs the grid selection and the label with whatever category is now in effect,
            // whether derived here or chosen earlier.
            categoryAdapter.selectCategory(selectedCategory);
            updateCategoryLabel(selectedCategory);
            directionEdit.setText(fullAddress);
            if (isUpdate) {
                refreshSaveVisibility();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_places);
        // Must run before anything below uses a view field; it also wires every listener.
        bindViews();


        commonPlaces = getResources().getStringArray(R.array.commonPlaces);
        commonPlaceList = new ArrayList(Arrays.asList(commonPlaces));

        // Callbacks are registered before connect() so that onConnected is delivered to this
        // activity.
        apiClient = App.getInstance().getGoogleApiClient();
        apiClient.registerConnectionCallbacks(this);
        apiClient.connect();

        mapView = (MapView) findViewById(R.id.mapView);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        AppLogger.getInstance(App.getContext()).logTagged("AddPlaecs", "mapHeight "+String.valueOf(CommonUtils.getScreenHeight()/2));
        // The map takes half the screen height, for example 960 px on a 1920 px screen, and the
        // overlay gets the same size so it covers the map exactly.
        mapView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtils.getScreenHeight()/2));
        transparentOverlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtils.getScreenHeight()/2));

        // MapView needs each lifecycle call forwarded; onResume is called right away so the map
        // draws before the activity's own onResume.
        mapView.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A Location passed by the caller under "point" takes priority over the last known
            // fix.
            currentLocation = (Location) bundle.get("point");
        }
        if (currentLocation == null) {
            currentLocation = CommonUtils.getBestLastKnownLocation();
        }
        mapView.onResume();
        try {
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without any location the map is not initialized and no autocomplete adapter is attached,
        // so typing shows no suggestions until a Location event arrives.
        if (currentLocation != null) {
            initMap();

            // Bias box for suggestions, from the current point to 0.3 degrees north and 0.5
            // degrees east; for example (12.9, 77.5) gives a box up to (13.2, 78.0).
            LatLngBounds bounds = new LatLngBounds(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()),
                    new LatLng(currentLocation.getLatitude() + 0.3, currentLocation.getLongitude() + 0.5));
            mAutocompleteTextView.setOnItemClickListener(predictionClickListener);
            mAdapter = new PlaceAutocompleteAdapter(App.getContext(), apiClient, bounds, null);
            mAutocompleteTextView.setAdapter(mAdapter);
        }



        // Update mode: the record arrives as JSON and fills every form field and the saved
        // coordinates.
        String selectedPlaceString = getIntent().getStringExtra("selected_place");
        if (selectedPlaceString != null) {
            selectedPlace = new Gson().fromJson(selectedPlaceString, PlaceRecord.class);
            placeDisplayName = selectedPlace.mapPlaceName.trim();
            placeId = selectedPlace.documentId.trim();
            wifiName = selectedPlace.wifiSSID;
            bluetoothName = selectedPlace.bluetoothAddress;
            savedLatitude = selectedPlace.latitude;
            savedLongitude = selectedPlace.longitude;
            placeName = selectedPlace.placeName.trim();
            originalName = selectedPlace.placeName;
            selectedCategory = selectedPlace.placeType;
            selectedCategoryName = selectedPlace.placeType;
            placeDirection = selectedPlace.direction.trim();
            // This lookup uses the lower-cased name with getPlaceIconByName, while other paths
            // call getPlaceIconBasic.
            categoryIcon.setImageResource(PlaceIconMapper.getPlaceIconByName(selectedCategoryName.toLowerCase()));
            updateCategoryLabel(selectedCategoryName);
            savedPlaceName = placeName;

            directionEdit.setText("");
            if (!placeDirection.isEmpty()) {
                directionEdit.setText(placeDirection);
            }

        }
        // isUpdate defaults to true when the caller passes no "isUpdate" extra.
        isUpdate = getIntent().getBooleanExtra("isUpdate", true);
        // A preselected category from the caller overrides the record's type, and counts as the
        // user's choice only when creating a new place.
        if (getIntent().getStringExtra("selectedPlaceCategoryId")!=null){
            selectedCategory =  getIntent().getStringExtra("selectedPlaceCategoryId");
            if (!isUpdate)
                userChoseCategory = true;
        }
        if(isUpdate) {
            deleteButton.setVisibility(View.VISIBLE);
        }
        // Keeps the saved name equal to the category key at startup, including one overridden by
        // the extra.
        selectedCategoryName = selectedCategory;

        commonPlaces = getResources().getStringArray(R.array.commonPlaces);
        commonPlaceList = new ArrayList(Arrays.asList(commonPlaces));

        // Category grid with 4 columns and 1 dp spacing between cells.
        GridLayoutManager layoutManager = new GridLayoutManager(App.getContext(), 4);
        categoryRecycler.setLayoutManager(layoutManager);
        categoryRecycler.addItemDecoration(new GridSpacingItemDecoration(4, CommonUtils.dpToPx(1), true, false));
        categoryRecycler.setItemAnimator(new DefaultItemAnimator());

        // The adapter starts with the current category already selected.
        categoryAdapter = new PlaceCategoryAdapter(commonPlaceList, selectedCategory);
        categoryRecycler.setAdapter(categoryAdapter);

        // The category grid starts collapsed, which matches typeListExpanded being false.
        placeTypeLayout.setVisibility(View.GONE);

        // On DOWN and MOVE the ScrollView is told not to steal the gesture, and returning false
        // lets the touch reach the map underneath so the map can pan; UP hands control back to the
        // ScrollView.
        transparentOverlay.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Allow ScrollView to intercept touch events.
                    scrollView.requestDisallowInterceptTouchEvent(false);
                    return true;

                case MotionEvent.ACTION_DOWN:
                    // Disallow ScrollView to intercept touch events.
                    scrollView.requestDisallowInterceptTouchEvent(true);
                    return false;

                case MotionEvent.ACTION_MOVE:
                    scrollView.requestDisallowInterceptTouchEvent(true);
                    return false;
            }
            return true;
        });



    }

    /**
     * Resolves every view reference and then wires the listeners, so it must run right after
     * setContentView.
     */
    private void bindViews() {
        mAutocompleteTextView =  findViewById(R.id.autocomplete_places);
        saveButton = findViewById(R.id.ivSave);
        closeButton = findViewById(R.id.ivBack);
        wifiLayout = findViewById(R.id.rlWifi);
        categoryIcon = findViewById(R.id.ivPlaceCategory);
        placeTypeLabel = findViewById(R.id.llPlaceTypeLabel);
        directionEdit = findViewById(R.id.etPlaceDirection);
        deleteButton = findViewById(R.id.ivDeletePlace);
        wifiText = findViewById(R.id.tvSelectedWifi);
        nameEdit = findViewById(R.id.etPlaceName);
        categoryRecycler = findViewById(R.id.rvCategoryView);
        placeTypeLayout = findViewById(R.id.rlPlaceType);
        typeExpandIcon = findViewById(R.id.ivPlaceTypeExpand);
        placeTypeText = findViewById(R.id.tvPlaceType);
        wifiDeleteIcon = findViewById(R.id.ivWifiDelete);
        transparentOverlay = findViewById(R.id.transparentImage);
        // When the caller preselects a category, the coordinates start as untagged (0.0, 0.0).
        if (getIntent().getStringExtra("selectedPlaceCategoryId")!=null){
            currentLatitude = 0.0;
            currentLongitude = 0.0;
        }
        setListeners();
    }

    /**
     * The argument is a category, not a place name; an empty one leaves the label text unchanged.
     */
    private void updateCategoryLabel(String placeName) {
         if(!placeName.isEmpty()){
             placeTypeText.setText(placeName);
         }
        if (isUpdate) {
            refreshSaveVisibility();
        }
    }

    private void setListeners() {
        saveButton.setOnClickListener(v -> {
                    // Debounce for the save button. A click goes through if it is the first one,
                    // or if more than minClickInterval (2000 ms) has passed since the last click.
                    // For example, with the last click at 10000 ms, a click at 11500 ms is dropped
                    // and one at 12100 ms goes through. lastClickTime is updated after every
                    // click, even dropped ones, so a run of fast clicks keeps pushing the window
                    // forward. Only a click that goes through shows the saving dialog.
                    if (AddPlaces.lastClickTime == 0
                            || (Math.abs(System.currentTimeMillis() - lastClickTime) > minClickInterval)) {
                        showSavingDialogAsync();
                        // Measured after trimming, so a name made only of spaces counts as empty.
                        final int length = nameEdit.getText().toString().trim().length();
                        if (length == 0) {
                            Toast.makeText(App.getContext(),
                                    "Place name can't be empty",
                                    Toast.LENGTH_SHORT).show();
                            hideSavingDialogAsync();
                        } else {
                            placeName = nameEdit.getText().toString().trim();
                            // Only selectedCategoryName gets the "Other" default; selectedCategory
                            // stays as it is.
                            if(!placeName.isEmpty() && selectedCategoryName.isEmpty()){
                                selectedCategoryName = "Other";
                            }
                            // A place needs at least a non-zero coordinate pair, a Wi-Fi tag or a
                            // Bluetooth tag; for example (0.0, 0.0) with no Wi-Fi and no Bluetooth
                            // is rejected.
                            if (currentLatitude == 0 && currentLongitude == 0 && this.wifiName.isEmpty() && bluetoothName.isEmpty()) {
                                Toast.makeText(App.getContext(),
                                        "Location should be tagged to either location or wifi or bluetooth",
                                        Toast.LENGTH_SHORT).show();
                                hideSavingDialogAsync();
                            } else {
                                if (!selectedCategoryName.isEmpty() && !placeName.isEmpty()) {
                                    // The final coordinates are geocoded again, synchronously
                                    // inside the click handler, to refresh the address parts; an
                                    // IOException leaves them as they were.
                                    Geocoder gcd = new Geocoder(App.getContext(), Locale.getDefault());
                                    try {
                                        List<Address> addresses = gcd.getFromLocation(currentLatitude, currentLongitude, 1);
                                        if (addresses.size() > 0) {
                                            Address address = addresses.get(0);
                                            String fullAddressLine = address.getAddressLine(0);
                                            if (fullAddressLine != null) {
                                                // Takes parts counted from the end of the line; for
                                                // "A, B, C, D, E, F" (6 parts) subLocality is "C"
                                                // and locality is "D". Non-empty Address getters
                                                // below override these values.
                                                String[] addressArray = fullAddressLine.split(", ");
                                                if (addressArray.length > 4) {
                                                    subLocality = addressArray[addressArray.length - 4];
                                                    locality = addressArray[addressArray.length - 3];
                                                }

                                                fullAddress = fullAddressLine;
                                            }
                                            if (address.getSubLocality() != null && !address.getSubLocality().isEmpty()) {
                                                subLocality = address.getSubLocality();
                                            }
                                            if (address.getLocality() != null && !address.getLocality().isEmpty()) {
                                                locality = address.getLocality();
                                            }
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // The duplicate-name check runs only for new places and
                                    // ignores case, so "Home" blocks "home".
                                    if (!isUpdate) {
                                        List<PlaceRecord> myPlaces = MyPlacesVM.getPlaces();
                                        if (myPlaces.size() > 0) {
                                            for (PlaceRecord currentPlace :
                                                    myPlaces) {
                                                if (currentPlace.placeName.equalsIgnoreCase(nameEdit.getText().toString().trim())) {
                                                    Toast.makeText(App.getContext(),
                                                            "Place name already exists",
                                                            Toast.LENGTH_SHORT).show();
                                                    hideSavingDialogAsync();
                                                    return;
                                                }
                                            }

                                        }
                                    }

                                    // The condition itself stores the direction text in
                                    // placeDirection, so the field holds the current text even
                                    // when it is empty.
                                    if (!TextUtils.isEmpty(placeDirection = directionEdit.getText().toString())) {
                                        placeDirection = directionEdit.getText().toString();
                                    }
                                    // WifiStateMonitor.ssidList is saved with the record along
                                    // with the chosen Wi-Fi tag.
                                    PlaceRecord placeRecord = new PlaceRecord(placeId, nameEdit.getText().toString().trim(),
                                            placeDisplayName, currentLatitude, currentLongitude, this.wifiName,
                                            bluetoothName, selectedCategory, selectedCategoryName, subLocality,
                                            locality, fullAddress, WifiStateMonitor.ssidList, placeDirection);

                                    Gson gson = new Gson();
                                    // The result of the upload comes back through
                                    // onResult, which closes the saving dialog.
                                    ServerOperations.uploadProfile(placeRecord, this, true, this);

                                } else {
                                    Toast.makeText(App.getContext(),
                                            "Category type or place name is empty",
                                            Toast.LENGTH_SHORT).show();
                                    hideSavingDialogAsync();
                                }
                            }
                        }
                    }

                    lastClickTime = System.currentTimeMillis();

        });

        // Close simply finishes the screen; unsaved changes are dropped.
        closeButton.setOnClickListener(v -> closeScreen(v));
        wifiLayout.setOnClickListener(v -> openWifiPicker(v));
        placeTypeLabel.setOnClickListener(v -> toggleTypeList(v));
        directionEdit.setOnEditorActionListener((v, actionId, event) -> onDirectionEditorAction(v, actionId, event));
        // Every edit to the direction text re-checks in update mode whether the save button should
        // show.
        directionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isUpdate) {
                    refreshSaveVisibility();
                }
            }
        });
        // Same re-check as for the direction field, for edits to the name.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isUpdate) {
                    refreshSaveVisibility();
                }
            }
        });

        deleteButton.setOnClickListener(v -> showDeleteDialog(v));

        // A grid tap sets both category fields from commonPlaceList at that position, updates the
        // icon and label, and marks the category as chosen by the user.
        categoryRecycler.addOnItemTouchListener(new RecyclerItemClickListener(App.getContext(), categoryRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, int position) {

                categoryAdapter.selectCategory(position);
                selectedCategory = commonPlaceList.get(position).toString();
                updateCategoryLabel(selectedCategory);
                if(!selectedCategory.isEmpty()) {
                    categoryIcon.setImageResource(PlaceIconMapper.getPlaceIconBasic(selectedCategory));
                }else{
                    categoryIcon.setImageDrawable(App.getContext().getResources().getDrawable(R.drawable.ic_default_location));
                }
                selectedCategoryName = selectedCategory;
                CommonUtils.hideKeyboard(nameEdit);
                userChoseCategory = true;
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // Clearing the Wi-Fi tag resets the label to its hint and hides the delete icon.
        wifiDeleteIcon.setOnClickListener(v -> clearWifi(v));

    }

    /**
     * Hides the keyboard on Enter, Done or Next, and returns false so the default IME action still
     * runs.
     */
    private boolean onDirectionEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                || (actionId == EditorInfo.IME_ACTION_DONE)
                || (actionId == EditorInfo.IME_ACTION_NEXT)

                ) {
            CommonUtils.hideKeyboard(directionEdit);
        }
        return false;
    }

    /**
     * Flips the category grid between shown and hidden and swaps the expand/collapse icon to
     * match.
     */
    private void toggleTypeList(View v) {
        if (typeListExpanded) {
            typeListExpanded = false;
            placeTypeLayout.setVisibility(View.GONE);
            typeExpandIcon.setImageResource(R.drawable.ic_add_place_expand);
        } else {
            typeListExpanded = true;
            placeTypeLayout.setVisibility(View.VISIBLE);
            typeExpandIcon.setImageResource(R.drawable.ic_add_place_collapse);
        }

    }

    /**
     * Opens the Wi-Fi picker as a plain activity start; no result is awaited here.
     */
    private void openWifiPicker(View v) {
        Intent intent = new Intent(AddPlaces.this, AddLocationFromWiFiActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void closeScreen(View v) {
        finish();
    }

    /**
     * The dialog is kept in the shared dialog field, which the saving progress dialog also uses,
     * so the cancel and OK handlers can dismiss it.
     */
    private void showDeleteDialog(View v) {
        final android.view.View.OnClickListener positiveListener = v1 -> deletePlace(v1);

        final android.view.View.OnClickListener negativeListener = v12 -> onCancelDeleteClick(v12);

        String deleteMessage = App.getContext().getString(R.string.addPlacesDeteteText);

        dialog = DialogHelper.createDoubleButtonDialog(AddPlaces.this,
                App.getContext().getString(R.string.DIALOG_ALERT),
                deleteMessage,
                negativeListener, positiveListener,
                App.getContext().getString(R.string.DIALOG_CANCEL),
                App.getContext().getString(R.string.DIALOG_OK));
        dialog.show();

    }

    private void onCancelDeleteClick(View v12) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Passes the record found under savedPlaceName to ServerOperations.updatePlace, then finishes
     * at once without waiting for any result.
     */
    private void deletePlace(View v) {
        if (dialog != null) {
            dialog.dismiss();
        }
        ServerOperations.updatePlace(MyPlacesVM.getPlaceById(savedPlaceName), this, true);
        finish();
    }

    /**
     * After this, wifiName is empty, so a save needs coordinates or Bluetooth instead.
     */
    private void clearWifi(View v) {
        wifiText.setText("");
        wifiText.setHint(App.getContext().getString(R.string.layoutTextSelectAWiFiForTheLocation));
        wifiDeleteIcon.setVisibility(View.GONE);
        wifiName = "";
        if (isUpdate) {
            refreshSaveVisibility();
        }
    }

    /**
     * Registers for EventBus once and then re-applies the field state to the views. Name text
     * typed but not yet saved is replaced here by placeName, or cleared when placeName is empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if(!selectedCategory.isEmpty()) {
            categoryIcon.setImageResource(PlaceIconMapper.getPlaceIconBasic(selectedCategory));
        }else{
            categoryIcon.setImageDrawable(App.getContext().getResources().getDrawable(R.drawable.ic_default_location));
        }
        categoryAdapter.selectCategory(selectedCategory);

        updateCategoryLabel(selectedCategory);
        if (!placeName.isEmpty()) {
            nameEdit.setText(placeName);
            mAutocompleteTextView.setText(placeName);
        } else {
            nameEdit.setText("");
        }
        if (!wifiName.isEmpty()) {
            // Only the part before the first "`!`" is shown; for example "Home`!`abc" shows
            // "Home".
            wifiText.setText(wifiName.split("`!`")[0]);
            wifiDeleteIcon.setVisibility(View.VISIBLE);
        } else {
            wifiText.setText("");
            wifiText.setHint(App.getContext().getString(R.string.layoutTextSelectAWiFiForTheLocation));
            wifiDeleteIcon.setVisibility(View.GONE);
        }
        if (isUpdate) {
            refreshSaveVisibility();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Forwards destruction to MapView, detaches from the shared API client and leaves EventBus, so
     * no events reach a dead activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        apiClient.unregisterConnectionCallbacks(this);
        apiClient.disconnect();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    //For event handler UI updates
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LabelValue labelValue) {

        AppLogger.getInstance(App.getContext()).logTagged(logTag, labelValue.getLabel());

        placeName = labelValue.getValue();
        selectedCategory = labelValue.getLabel();
        selectedCategoryName = labelValue.getLabel();
        categoryIcon.setImageResource(PlaceIconMapper.getPlaceIconBasic(selectedCategory));

        nameEdit.setText(placeName);
        categoryAdapter.selectCategory(selectedCategory);

        updateCategoryLabel(selectedCategory);


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PhoneNumber phoneNumber) {
        wifiText.setText(phoneNumber.getNumber());
        wifiDeleteIcon.setVisibility(View.VISIBLE);
        wifiName = phoneNumber.getNumber();
        if (isUpdate) {
            refreshSaveVisibility();
        }
    }

    //For event handler UI updates
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Location location) {
        AppLogger.getInstance(App.getContext()).logTagged(logTag, "Got location from subscriber " + currentLocation);
        if (mAutocompleteTextView.getText().toString().isEmpty()) {
            currentLocation = location;
            initMap();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        LocationRequest mLocationRequest = LocationRequest.create();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> result =
                com.google.android.gms.location.LocationServices.getSettingsClient(App.getContext()).checkLocationSettings(builder.build());

        result.addOnCompleteListener(result1 -> {
            try {
                result1.getResult(ApiException.class);
                // All location settings are satisfied. The client can initialize
                // location requests here.
                AppLogger.getInstance(App.getContext()).logWarning(AddPlaces.logTag, "All location settings are satisfied.");
            } catch (ApiException exception) {
                switch (exception.getStatusCode()) {
                    case LocationSettingsStatusCodes
                            .RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        AppLogger.getInstance(App.getContext()).logWarning(AddPlaces.logTag, "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            // Cast to a resolvable exception.
                            ResolvableApiException resolvable = (ResolvableApiException) exception;
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            resolvable.startResolutionForResult(AddPlaces.this, 2);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                            Log.i(AddPlaces.logTag, "PendingIntent unable to execute request.");
                        } catch (ClassCastException e) {
                            Log.i(AddPlaces.logTag, e.toString());
                        }
                        break;

                    case LocationSettingsStatusCodes
                            .SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are inadequate, and cannot be fixed here. Dialog
                        // not created.
                        AppLogger.getInstance(App.getContext()).logWarning(AddPlaces.logTag, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Does nothing without a location; otherwise onMapReady runs once the map is ready.
     */
    public void initMap() {

        if (this.currentLocation!= null) {
            mapView.getMapAsync(googleMap ->
                    onMapReady(googleMap));
        }

    }

    /**
     * Applies the night style outside daytime, rearranges the map's built-in views, and places the
     * first marker at the saved coordinates or at currentLocation. It also installs the tap and
     * my-location handlers.
     */
    private void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        if (!DateTimeUtils.isDaytime(DateTimeUtils.defaultTimeZoneId())) {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(App.getContext(), R.raw.mapstyle_night));
        }

        // Move the map's built-in controls to the bottom of the map.
        View controlView = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("4"));
        int width = controlView.getLayoutParams().width;
        int height = controlView.getLayoutParams().height;
        RelativeLayout.LayoutParams controlParams = new RelativeLayout.LayoutParams(width, height);
        // Bottom margin is a fifth of the view's width; for example 120 px wide gives 24 px.
        controlParams.setMargins(0, 0, 0, width / 5);
        controlParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        controlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        controlView.setLayoutParams(controlParams);
        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) ((View) mapView.findViewById(Integer.parseInt("1"))
                .getParent()).findViewById(Integer.parseInt("2")).getLayoutParams();
        // Passing 0 removes the top alignment so that only the bottom alignment applies.
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        buttonParams.setMargins(0, 0, 0, 0);
        buttonParams.setMarginEnd(0);

        // Publishes this location as the shared LocationTracker.lastLocation.
        LocationTracker.lastLocation = currentLocation;
        // Without fine-location permission it asks for it and stops here; the marker and tap
        // handlers are then set up by showCurrentLocation after the grant.
        if (!PermissionUtils.hasPermissions(App.getContext().getApplicationContext(),
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION})) {
            PermissionUtils.requestPermissions2(App.getContext(), 101,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION});
            return;
        }
        map.clear();
        map.setMyLocationEnabled(true);
        // Saved coordinates from the edited record win over the device position, so editing shows
        // the place where it was stored.
        if (savedLatitude != null && savedLongitude != null) {
            LatLng ltLng = new LatLng(savedLatitude, savedLongitude);
            map.addMarker(new MarkerOptions().position(ltLng).title("You are located here").snippet("Your location is within 10m of this range"));
            CameraPosition cameraPosition = new CameraPosition.Builder().target(ltLng).zoom(17).build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            currentLatitude = savedLatitude;
            currentLongitude = savedLongitude;
            selectedLatLng = ltLng;
        } else {
            LatLng ltLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            map.addMarker(new MarkerOptions().position(ltLng).title("You are located here").snippet("Your location is within 10m of this range"));
            CameraPosition cameraPosition = new CameraPosition.Builder().target(ltLng).zoom(17).build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            currentLatitude = ltLng.latitude;
            currentLongitude = ltLng.longitude;
            selectedLatLng = ltLng;
        }
        // One Geocoder instance is reused by every later map tap.
        Geocoder gcd = new Geocoder(App.getContext(), Locale.getDefault());
        map.setOnMapClickListener(latLng -> handleMapClick(gcd, latLng));
        map.setOnMyLocationButtonClickListener(() -> onMyLocationButtonClick());
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        AppLogger.getInstance(App.getContext()).logDebug(logTag, "onConnectionFailed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
        Toast.makeText(App.getContext(), "Could not connect to Google API Client: Error " + result.getErrorCode(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.getInstance(App.getContext()).logError(logTag, Integer.toString(resultCode));
        if (requestCode == 2) {
            switch (resultCode) {
                // All required changes were successfully made
                case RESULT_OK:

                    // The user was asked to change settings, but chose not to
                case RESULT_CANCELED:
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        PermissionUtils.notifyResult(requestCode, permissions, grantResults, (code, granted, denied) -> {
            if (!denied.isEmpty()) {
                AppLogger.getInstance(App.getContext()).logDebug(logTag, "Few permissions not granted");
                return;
            }
            LocationTracker.getInstance().startLocationUpdates();
            AppLogger.getInstance(App.getContext()).logDebug(logTag, "All permissions granted");
            for (String p : (List<String>) granted) {
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(p)) {
                    mapView.getMapAsync(googleMap -> showCurrentLocation(googleMap));
                }
            }
        });
    }


    /**
     * Permission-grant path for the map. It centers on the best last known fix, and map taps go to
     * showSelectedLocation instead of handleMapClick.
     */
    private void showCurrentLocation(GoogleMap googleMap) {
        map = googleMap;
        if (!DateTimeUtils.isDaytime(DateTimeUtils.defaultTimeZoneId())) {
            boolean success = map.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(App.getContext(), R.raw.mapstyle_night));
        }

        if (!PermissionUtils.hasPermissions(App.getContext(),
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION})) {
            PermissionUtils.requestPermissions2(App.getContext().getApplicationContext(), 101,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION});
        } else {

            // Returning false from this handler leaves the map's default my-location behaviour in
            // place.
            map.setOnMyLocationButtonClickListener(() -> onMapLoaded());
            // With no last known location the map shows no marker until a spot is picked.
            Location location = CommonUtils.getBestLastKnownLocation();
            LocationTracker.lastLocation = location;
            if (location != null) {
                LatLng ltLng = new LatLng(location.getLatitude(), location.getLongitude());
                map.addMarker(new MarkerOptions().position(ltLng).title("You are located here").snippet("Your location is within 10m of this range"));
                CameraPosition cameraPosition = new CameraPosition.Builder().target(ltLng).zoom(17).build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                currentLatitude = ltLng.latitude;
                currentLongitude = ltLng.longitude;
            }
            map.setOnMapClickListener(latLng ->
                    showSelectedLocation(latLng));

        }

    }

    private static boolean onMapLoaded() {
        return false;
    }


    /**
     * Moves the marker and the camera, and the picked spot becomes the coordinates that get saved.
     */
    private void showSelectedLocation(LatLng latLng) {
        LatLng selectedLatLng = new LatLng(latLng.latitude, latLng.longitude);
        currentLatitude = selectedLatLng.latitude;
        currentLongitude = selectedLatLng.longitude;
        map.addMarker(new MarkerOptions().position(selectedLatLng).title("This is your selected location").snippet("Your location is within 10m of this range"));
        CameraPosition cameraPosition = new CameraPosition.Builder().target(selectedLatLng).zoom(17).build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void onResult(boolean success) {
        // The callback may arrive off the main thread, so dialog work is posted to the main
        // looper.
        if (mainHandler == null) {
            mainHandler = new Handler(App.getContext().getMainLooper());
        }
        if (!success) {
            mainHandler.post(() -> {
                hideSavingDialogAsync();
            });
        } else {
            mainHandler.post(() -> {
                dismissDialog();
            });
        }
        AppLogger.getInstance(App.getContext()).logError("PlaceSaveError", "ErrorCallActivity " + success);

    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Posting puts the dismissal after any show already queued by showSavingDialogAsync, so a show
     * and hide from the same click run in order.
     */
    private void hideSavingDialogAsync() {
        if (mainHandler == null) {
            mainHandler = new Handler(App.getContext().getMainLooper());
        }
        mainHandler.post(() -> {
            hideSavingDialog();
        });
    }

    private void hideSavingDialog() {
        // Skips the dismissal once the activity is finishing.
        if (!this.isFinishing()) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    private void showSavingDialogAsync() {
        if (mainHandler == null) {
            mainHandler = new Handler(App.getContext().getMainLooper());
        }
        mainHandler.post(() -> {
            showSavingDialog();
        });
    }

    /**
     * Replaces the shared dialog field with a non-cancelable progress dialog, so only code can
     * close it.
     */
    private void showSavingDialog() {
        if (!this.isFinishing()) {
            dialog = DialogHelper.createProgressDialog(this, "Saving");
            dialog.setCancelable(false);

            dialog.show();
        }
    }

    /**
     * Hides save when the form matches the edited record: name and direction compared ignoring
     * case, the category label, the exact Wi-Fi tag and the saved coordinates. Needs selectedPlace
     * and the saved coordinates, which only the selected_place extra provides.
     */
    public void refreshSaveVisibility() {

        if (nameEdit.getText().toString().equalsIgnoreCase(selectedPlace.placeName.trim())
                && directionEdit.getText().toString().equalsIgnoreCase(selectedPlace.direction)
                && placeTypeText.getText().toString().equalsIgnoreCase(selectedPlace.placeType)
                && wifiName.equals(selectedPlace.wifiSSID)
                && savedLatitude.doubleValue() == selectedPlace.latitude
                && savedLongitude.doubleValue() == selectedPlace.longitude
                ) {

            saveButton.setVisibility(View.GONE);
        } else {

            saveButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the marker and camera at once, then geocodes the tapped point on a background thread
     * to build a suggested name and address, which are applied on the main thread.
     */
    private void handleMapClick(Geocoder gcd, LatLng latLng) {
         map.clear();
        LatLng selectedLatLng = new LatLng(latLng.latitude, latLng.longitude);
        currentLatitude = selectedLatLng.latitude;
        currentLongitude = selectedLatLng.longitude;
        map.addMarker(new MarkerOptions().position(latLng).title("This is your selected location").snippet("Your location is within 10m of this range"));
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(17).build();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        new BackgroundTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // Clears the previous tap's results first, so a failed lookup leaves the address
                // parts and suggested name empty.
                addressPrefix = "";
                generatedPlaceName = "";
                subLocality = "";
                locality  = "";

                List<Address> addresses = null;
                try {
                    addresses = gcd.getFromLocation(latLng.latitude, latLng.longitude, 1);
                } catch (Exception ex) {
                    AppLogger.getInstance(App.getContext()).logTagged(logTag, "On Map Click  " + Arrays.toString(ex.getStackTrace()));

                }
                if (addresses != null && !addresses.isEmpty()) {
                    fullAddress = addresses.get(0).getAddressLine(0);
                    if (addresses.size() > 0) {
                        Address address = addresses.get(0);
                        String fullAddressLine = address.getAddressLine(0);
                        if (fullAddressLine != null) {
                            // For "10, Main St, Area, City, State, Country" (6 parts) subLocality
                            // is "Area", locality is "City" and the prefix becomes "Main St, ".
                            String[] addressArray = fullAddressLine.split(", ");
                            if (addressArray.length > 4) {
                                subLocality = addressArray[addressArray.length - 4];
                                locality = addressArray[addressArray.length - 3];
                                if(!org.apache.commons.lang3.StringUtils.isBlank(addressArray[addressArray.length - 5])) {
                                    addressPrefix = addressArray[addressArray.length - 5];
                                    addressPrefix = addressPrefix + ", ";
                                }
                                // When the Address has neither sub-locality nor locality, the
                                // split values are appended, for example "Main St, Area,City".
                                if(address.getSubLocality() ==null && address.getLocality() == null){
                                    addressPrefix = addressPrefix + subLocality + ",";
                                    addressPrefix = addressPrefix + locality ;
                                }

                            }
                        }
                        // With getSubLocality "Area" and getLocality "City", the prefix grows from
                        // "Main St, " to "Main St, Area", then to "Main St, Area, City".
                        if (address.getSubLocality() != null) {
                            addressPrefix = addressPrefix + address.getSubLocality();
                            subLocality = address.getSubLocality();
                        }
                         if (address.getLocality() != null) {
                            if(!addressPrefix.isEmpty()){
                                addressPrefix = addressPrefix + ", ";
                            }
                            // An empty subLocality takes the locality value as it stands before
                            // the next lines replace it.
                            if(subLocality.isEmpty()){
                                subLocality = locality;
                           }
                            addressPrefix =  addressPrefix + address.getLocality();
                            locality = address.getLocality();
                        }

                    }
                    // Splitting on "," and dropping pieces that are exactly one space rebuilds the
                    // name; "Main St, Area, City" comes out unchanged.
                    String[] placeAddresses = addressPrefix.split(",");
                    for (String currentAddress :
                            placeAddresses) {
                        if (!currentAddress.equals(" ")) {
                            if(!TextUtils.isEmpty(generatedPlaceName))
                                generatedPlaceName = generatedPlaceName + ",";
                            generatedPlaceName = generatedPlaceName + currentAddress;
                        }

                    }

                    // With no usable pieces, the full address line becomes the suggested name.
                    if(generatedPlaceName.isEmpty())
                        generatedPlaceName = fullAddress;
                    AppLogger.getInstance(App.getContext()).logTagged(logTag, "placeName: " + generatedPlaceName);


                }


                if (mainHandler == null) {
                    mainHandler = new Handler(App.getContext().getMainLooper());
                }
                // Views can only be changed on the main thread, so the result is applied through a
                // post.
                Runnable r = () -> {
                    updateUi(selectedLatLng);
                };
                mainHandler.post(r);
                return "";


            }

            private void updateUi(LatLng latLng1) {
                AddPlaces.this.selectedLatLng = latLng1;
                // Setting the text can open the suggestion list, so it is dismissed right after.
                mAutocompleteTextView.setText(fullAddress);
                mAutocompleteTextView.dismissDropDown();
                CommonUtils.hideKeyboard(mAutocompleteTextView);

                placeName = generatedPlaceName;
                placeDisplayName = generatedPlaceName;
                nameEdit.setText(generatedPlaceName);
                directionEdit.setText(fullAddress);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Runs when the task has only been started, before updateUi has changed the name and
        // direction fields.
        if (isUpdate) {
            refreshSaveVisibility();
        }
    }

    /**
     * Returns to currentLocation and clears the search box. For a new place it also clears the
     * name, direction and category; in update mode those are kept. Returning false keeps the map's
     * default my-location behaviour.
     */
    private boolean onMyLocationButtonClick() {
        map.clear();

        mAutocompleteTextView.setText("");
        LocationTracker.lastLocation = currentLocation;
        LatLng selectedLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        map.addMarker(new MarkerOptions().position(selectedLatLng).title("You are located here").snippet("Your location is within 10m of this range"));
        CameraPosition cameraPosition = new CameraPosition.Builder().target(selectedLatLng).zoom(17).build();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        currentLatitude = selectedLatLng.latitude;
        currentLongitude = selectedLatLng.longitude;
        this.selectedLatLng = selectedLatLng;

        if (!isUpdate) {
            placeName = "";
            nameEdit.setText("");
            selectedCategoryName = "";
            selectedCategory = "";
            directionEdit.setText("");
            categoryIcon.setImageResource(PlaceIconMapper.getPlaceIconBasic(selectedCategoryName));
            placeTypeText.setText(selectedCategory);
            categoryAdapter.selectCategory(selectedCategory);
        }
        return false;
    }



}
