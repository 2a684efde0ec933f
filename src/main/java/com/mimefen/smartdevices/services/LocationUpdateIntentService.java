/*
 * Receives fused location updates as intents, matches each fix against the user's saved places and
 * publishes the result through UserContextVM and EventBus. onHandleIntent records the fix in
 * LocationTracker and in the static lastLocation, picks the nearest saved place within its own
 * radius, posts a UserContext for it and then posts the raw Location. When no saved place matches,
 * updateAddress asks the Places API asynchronously for the most likely nearby place and posts an
 * untagged UserContext, which applyPlaceDetails fills in. refresh re-posts the stored fix and
 * repeats the Places lookup.
 */
package com.mimefen.smartdevices.services;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.app.ActivityCompat;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.location.LocationTracker;
import com.mimefen.smartdevices.callback.LocationRefreshListener;
import com.mimefen.smartdevices.database.PlaceRecord;
import com.mimefen.smartdevices.database.UserContext;
import com.mimefen.smartdevices.utils.PlaceIconMapper;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.DateTimeUtils;
import com.mimefen.smartdevices.utils.PreferenceHelper;
import com.mimefen.smartdevices.viewmodel.MyPlacesVM;
import com.mimefen.smartdevices.viewmodel.UserContextVM;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.PlaceDetectionClient;
import com.google.android.libraries.places.compat.PlaceLikelihood;
import com.google.android.libraries.places.compat.PlaceLikelihoodBufferResponse;
import com.google.android.libraries.places.compat.Places;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

public class LocationUpdateIntentService extends IntentService implements LocationRefreshListener {
    private static String TAG = "LocationUpdateIntentService";
    public static Location lastLocation;
    /**
     * Static and rewritten for every place checked, so after the scan it holds the radius of the
     * last cached place, not that of the match.
     */
    private static int accuracyThreshold = 200; //meters
    /**
     * Created on first use in updateAddress and reused by every later request.
     */
    private static PlaceDetectionClient placeDetectionClient;
    public static LocationUpdateIntentService instance;

    /**
     * Place picked by the most recently completed Places request, which the closing log line of
     * updateAddress reads.
     */
    private Place currentPlace;


    public LocationUpdateIntentService() {
        super("LocationUpdateIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppLogger.getInstance(App.getInstance()).logTagged(TAG, "Location Updated..!!!");
        final LocationResult result = LocationResult.extractResult(intent);
        if (result == null) {
            return;
        }
        // This local shadows the static field. The static field is set through this.lastLocation
        // below, and updateAddress's callback reads LocationTracker.lastLocation.
        Location lastLocation = result.getLastLocation();
        AppLogger.getInstance(App.getInstance()).logTagged(TAG, "Location Updated..!!!" + lastLocation.getAccuracy());
        double lat, lon;
        lat = lastLocation.getLatitude();
        lon = lastLocation.getLongitude();

        LatLng currentLatLng = new LatLng(lat, lon);

        // Reset on every update; the scan sets it per place (250 for Worship places).
        accuracyThreshold = 200;
        LocationTracker.lastLocation = lastLocation;
        this.lastLocation = lastLocation;

        boolean found = false;

        HashMap<String, PlaceRecord> placeCache = MyPlacesVM.getPlaceCache();

        UserContext userContext = null;
        try {
            // Closest saved place so far; each place must lie within its own threshold
            double minDist = Double.MAX_VALUE;
            // Checks every cached place instead of stopping at the first hit, because a later
            // place may be closer. With an empty cache nothing matches and the Places fallback
            // runs.
            for (String key : placeCache.keySet()) {
                AppLogger.getInstance(App.getInstance()).logTagged(TAG, "Checking " + key);
                PlaceRecord recPlace = placeCache.get(key);
                // If toLatLng gives null, distanceMeters returns 99999 m, which is beyond both
                // radii, so that place never matches.
                double dist = distanceMeters(currentLatLng, CommonUtils.toLatLng(recPlace));
                // With the Worship setting on, a Worship place matches within 250 m, others within 200 m.
                boolean isWorship = PreferenceHelper.getBooleanFrom(App.getInstance().getResources().getString(R.string.preference), "isWorshipEnabled", false);
                accuracyThreshold = (recPlace.placeType.equalsIgnoreCase("Worship") && isWorship) ? 250 : 200;
                // Example: Home at 180 m with a 200 m radius and a Worship place at 240 m with a
                // 250 m radius (setting on). Both are in range and Home wins as the nearer one,
                // whatever their order. With the setting off, the 240 m place fails its 200 m
                // radius.
                if (dist <= accuracyThreshold && dist < minDist) {

                    //*******************Its Pointing to this place**********************************
                    userContext = new UserContext(DateTimeUtils.currentTimeMillis(), recPlace.placeName, recPlace.mapPlaceName, recPlace.latitude, recPlace.longitude, recPlace.placeType, recPlace.area, recPlace.city, recPlace.fullAddress, false);
                    userContext.longitude = recPlace.longitude;
                    userContext.latitude = recPlace.latitude;
                    userContext.city = recPlace.city;
                    userContext.area = recPlace.area;
                    userContext.fullAddress = recPlace.fullAddress;
                    userContext.placeType = recPlace.placeType;
                    userContext.setNotTaggedPlace(false);

                    AppLogger.getInstance(App.getInstance()).logTagged(TAG, "Checking " + key);

                    minDist = dist;
                    found = true;
                }
            }

            // Posted once, for the final nearest match only. An exception inside the loop, such as
            // a null placeType, skips this post but leaves found as the loop had set it.
            if (userContext != null) {
                UserContextVM.setUserContext(userContext);
                EventBus.getDefault().post(userContext);
            }
        } catch (Exception ex) {
            AppLogger.getInstance(App.getInstance()).logDebug(TAG, "" + ex.getMessage());
        }

        EventBus.getDefault().post(lastLocation);
        AppLogger.getInstance(App.getInstance()).logTagged("PlaceUsageHistory", "Data posted");
        // found stays false when the cache is empty, when nothing lies within range, or when the
        // loop threw before any match.
        if (!found) {
            //last resort
            updateAddress();
        }
    }


    /*
     * Update address on each request
     * */
    private void updateAddress() {
        AppLogger.getInstance(App.getInstance()).logTagged(TAG, "update address called");
        if (placeDetectionClient == null){
            placeDetectionClient = Places.getPlaceDetectionClient(App.getInstance());
        }
        // Without fine location permission no Places request is made, so no UserContext is posted
        // for this fix.
        if (ActivityCompat.checkSelfPermission(App.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        //Get the current nearby location details
        placeDetectionClient.getCurrentPlace(null).addOnCompleteListener(new OnCompleteListener<PlaceLikelihoodBufferResponse>() {
            PlaceLikelihood bestChoice;
            double bestChoiceConfidence;

            @Override
            public void onComplete(Task<PlaceLikelihoodBufferResponse> task) {
                PlaceLikelihoodBufferResponse likelyPlaces = null;
                try {
                    likelyPlaces = task.getResult();
                    // An empty result returns early, and the finally block still releases the
                    // buffer.
                    if (likelyPlaces.getCount() < 1) {
                        return;
                    }
                    bestChoiceConfidence = 0.0;
                    for (PlaceLikelihood placeLikelihood : likelyPlaces) {
                        Place currentPlace = placeLikelihood.getPlace();

                        //Excluded List
                        if (placeLikelihood.getPlace().getPlaceTypes().contains(1010) ||
                                placeLikelihood.getPlace().getPlaceTypes().contains(1020) ||
                                placeLikelihood.getPlace().getPlaceTypes().contains(1021) ||
                                placeLikelihood.getPlace().getPlaceTypes().contains(1007)) {
                            // Results carrying any of the four listed type codes are skipped and
                            // never become the best choice.
                            continue;
                        }

                        double currentConfidence = placeLikelihood.getLikelihood();
                        // Using >= lets a later candidate with equal likelihood replace an earlier
                        // one. After the first pick the stored confidence is at least 1e-7, so a
                        // 0.0 likelihood can win only while nothing has been picked. For
                        // likelihoods 0.0 and 0.0, the first one is kept.
                        if (currentConfidence >= bestChoiceConfidence) {
                            bestChoice = placeLikelihood;
                            bestChoiceConfidence = Math.max(currentConfidence, 0.0000001);
                        }
                    }
                    if (bestChoice == null) {
                        AppLogger.getInstance(App.getInstance()).logTagged(TAG, "place is null!!!");
                    }
                    if (bestChoice != null) {
                        // freeze() gives a copy of the place data that stays usable after the
                        // buffer is released in the finally block.
                        currentPlace = bestChoice.getPlace().freeze();

                        // Starts with zero coordinates and empty strings and is marked as not a
                        // tagged place. applyPlaceDetails then fills in coordinates, type, full
                        // address, city and area.
                        UserContext uc = new UserContext(DateTimeUtils.currentTimeMillis(),
                                currentPlace.getName().toString(),
                                currentPlace.getName().toString(), 0, 0,
                                "", "", "", "", false);
                        uc.setNotTaggedPlace(true);
                        uc=applyPlaceDetails(currentPlace, uc);
                        // A result whose name or map name contains "eurasia", or whose type equals
                        // it, is dropped: nothing is stored, posted or logged after this line.
                        if (uc.placeName.toLowerCase().contains("eurasia") || uc.mapPlaceName.toLowerCase().contains("eurasia") || uc.placeType.equalsIgnoreCase("eurasia")) {
                            AppLogger.getInstance(App.getInstance()).logTagged(TAG, "EURASIA detected");
                            return;
                        }
                        UserContextVM.setUserContext(uc);
                        EventBus.getDefault().post(uc);

                        // Builds a pipe-separated record of current time, fix time, latitude,
                        // longitude, accuracy, speed, altitude, place name, address and
                        // comma-joined type names, each followed by a pipe.
                        String dataIs =
                                DateTimeUtils.formatDateTimeDayFirst(DateTimeUtils.currentTimeMillis()) + "|" +
                                        DateTimeUtils.formatDateTime(LocationTracker.lastLocation.getTime()) + "|" +
                                        LocationTracker.lastLocation.getLatitude() + "|" +
                                        LocationTracker.lastLocation.getLongitude() + "|" +
                                        LocationTracker.lastLocation.getAccuracy() + "|" +
                                        LocationTracker.lastLocation.getSpeed() + "|" +
                                        LocationTracker.lastLocation.getAltitude() + "|" +
                                        currentPlace.getName() + "|" +
                                        currentPlace.getAddress() + "|" +
                                        placeTypesToString(currentPlace.getPlaceTypes()) + "|";

                        AppLogger.getInstance(App.getInstance()).log(dataIs);
                    }
                } catch (Exception ex) {
                    AppLogger.getInstance(App.getInstance()).logDebug(TAG, "Places API Exception : " + ex.getMessage());
                } finally {
                    // Released on every path once getResult has returned a buffer, including the
                    // early return and the eurasia return.
                    if (likelyPlaces != null) {
                        likelyPlaces.release();
                    }
                }
            }
        });

        // The request above completes asynchronously, so this logs the place from an earlier
        // completed request, or an empty string if none has finished yet.
        String addressOut = currentPlace != null ? currentPlace.getName().toString() : "";
        AppLogger.getInstance(App.getInstance()).logTagged(TAG, "Returning Maps Address:" + addressOut);
    }

    private UserContext applyPlaceDetails(Place place, UserContext uc) {
        uc.latitude = place.getLatLng().latitude;
        uc.longitude = place.getLatLng().longitude;

        // Only the first of the place's type codes decides placeType. An empty type list throws
        // here, and the caller's catch logs it.
        uc.placeType = PlaceIconMapper.getPlaceTypeName(place.getPlaceTypes().get(0));
        uc.fullAddress = place.getAddress().toString();

        String[] addTokens = place.getAddress().toString().split(App.getInstance().getResources().getString(R.string.addressDelimiter));

        // With fewer than three address parts, city and area keep the empty strings set when the
        // UserContext was built.
        if (addTokens.length < 3)
            return uc;

        // Example with five parts Street, Area, City, State PIN, India: city is City and area is
        // Area. Without a trailing India, for Street, Area, City, State the city is City (second
        // from last) and the area is Area.
        if (addTokens[addTokens.length-1].equalsIgnoreCase("india") && addTokens.length >=4){ //just to handle the pin code in address
            uc.city = addTokens[addTokens.length - 3];
            uc.area = addTokens[addTokens.length - 4];
        }else{
            uc.city = addTokens[addTokens.length - 2];
            uc.area = addTokens[addTokens.length - 3];
        }


        return uc;
    }

    private String placeTypesToString(List<Integer> placeTypes) {
        StringBuilder sb = new StringBuilder();
        for (Integer iType : placeTypes) {
            sb.append(this.placeTypeName(iType));
            sb.append(",");
        }
        return sb.toString();
    }

    private String placeTypeName(int iType) {
        // Returns the name of the first int field declared on Place whose value equals the code,
        // found by reflection. When nothing matches it returns UNKNOWN_NO_MATCH.
        for (Field field : Place.class.getDeclaredFields()) {
            if (field.getType() == int.class) {
                int code;
                try {
                    code = field.getInt(null);
                    if (iType == code) {
                        return field.getName();
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return "UNKNOWN_NO_MATCH";
    }

    public double distanceMeters(LatLng point1, LatLng point2){

        // 99999 m exceeds both match radii, so a missing point never counts as a match.
        if(point1 == null || point2 == null) {
            return 99999;
        }

        double RADIUS_OF_EARTH_MILES = 3958.75;
        double METERS_PER_MILE = 1609;
                // it's about 1609 meters in 1 mile
        //Calculate distance
            double dLat = Math.toRadians(point2.latitude - point1.latitude);
            double dLng = Math.toRadians(point2.longitude - point1.longitude);
            double sindLat = Math.sin(dLat / 2);
            double sindLng = Math.sin(dLng / 2);
            double va1 = Math.pow(sindLat, 2)
                    + Math.pow(sindLng, 2)
                    * Math.cos(Math.toRadians(point1.latitude))
                    * Math.cos(Math.toRadians(point2.latitude));
            // Haversine formula: va1 is the squared half-chord and va2 the central angle in
            // radians. Example: a 0.001° latitude step gives va2 ≈ 1.745e-5 rad, 3958.75 ×
            // 1.745e-5 ≈ 0.0691 miles, and × 1609 ≈ 111 m.
            double va2 = 2 * Math.atan2(Math.sqrt(va1), Math.sqrt(1 - va1));
            double dist = RADIUS_OF_EARTH_MILES * va2;
            return (dist*METERS_PER_MILE);
    }

    @Override
    public void onResult(boolean tracking) {

    }

    public void refresh() {
        // Does nothing until onHandleIntent has stored a fix. Otherwise it re-posts that fix and
        // runs the Places lookup without rechecking saved places.
        if(lastLocation == null) return;

        EventBus.getDefault().post(lastLocation);
        LatLng currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

        HashMap<String, PlaceRecord> placeCache = MyPlacesVM.getPlaceCache();
        updateAddress();
    }

    /**
     * Lazily creates one shared object through the public constructor and keeps it in the static
     * field.
     */
    public static LocationUpdateIntentService getInstance(){
        if(instance == null){
            instance = new LocationUpdateIntentService();
        }
        return instance;
    }

}
