/*
 * Provides static access to saved places, backed by the places DAO. A lazily built cache, keyed by
 * documentId, serves the proximity lookups. getPlaceNameAt and getPlaceAt scan that cache and
 * match any place whose distance from LocationUpdateIntentService is at most 200 m. savePlace and
 * deletePlace update the cache and the table together, then ask the location service to refresh.
 */
package com.mimefen.smartdevices.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.database.PlaceRecord;
import com.mimefen.smartdevices.services.LocationUpdateIntentService;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.List;

/**
 * Place lookups and writes are static, so every caller shares one process-wide cache keyed by
 * documentId.
 */
public class MyPlacesVM extends AndroidViewModel {

    private static HashMap<String, PlaceRecord> placeCache;

    public MyPlacesVM(Application application) {
        super(application);
    }

    /**
     * Reads the whole places table only when the cache is null and returns the same map after
     * that. clearPlaces resets the map to null, which forces a fresh load on the next call.
     */
    public static HashMap<String, PlaceRecord> getPlaceCache() {
        if (placeCache == null) {
            placeCache = new HashMap<>();
            List<PlaceRecord> places = App.getInstance().getDatabase().getMyPlacesDao().getAllPlaces();
            for (PlaceRecord placeRecord : places) {
                placeCache.put(placeRecord.documentId, placeRecord);
            }
        }
        return placeCache;
    }

    public LiveData<List<PlaceRecord>> getPlacesLiveData() {
        return App.getInstance().getDatabase().getMyPlacesDao().getAllPlacesLive();
    }

    public static List<PlaceRecord> getPlaces() {
        return App.getInstance().getDatabase().getMyPlacesDao().getAllPlaces();
    }

    public static PlaceRecord getPlaceById(String placeId) {
        return App.getInstance().getDatabase().getMyPlacesDao().getPlaceByName(placeId);
    }

    /**
     * The cache is loaded before the new record is put into it. Otherwise the map would hold only
     * this record and, being non-null, would never load the other rows.
     */
    public static void savePlace(PlaceRecord placeRecord) {

        if (placeCache == null) {
            placeCache = new HashMap<>();
            List<PlaceRecord> places = App.getInstance().getDatabase().getMyPlacesDao().getAllPlaces();
            for (PlaceRecord place : places) {
                placeCache.put(place.documentId, place);
            }
        }
        // A record whose documentId is already present replaces the cached entry.
        placeCache.put(placeRecord.documentId, placeRecord);

        App.getInstance().getDatabase().getMyPlacesDao().insertPlace(placeRecord);
        // The refresh runs after the insert so the location service sees the updated set of
        // places.
        LocationUpdateIntentService.getInstance().refresh();
    }

    public static void deletePlace(PlaceRecord placeRecord) {
        // A null cache is left alone; the next getPlaceCache call reads the table after this
        // delete.
        if (placeCache != null) {
            placeCache.remove(placeRecord.documentId);
        }
        App.getInstance().getDatabase().getMyPlacesDao().deletePlace(placeRecord);
        LocationUpdateIntentService.getInstance().refresh();
    }

    public static void clearPlaces() {
        App.getInstance().getDatabase().getMyPlacesDao().deleteAllPlaces();
        placeCache = null;
    }

    public static List<PlaceRecord> getSavedPlaces() {

        return App.getInstance().getDatabase().getMyPlacesDao().getPlacesWithWifi();
    }

    /**
     * Returns "" when no place lies within 200 m (inclusive). For example, a place 150 m away
     * gives its name and one 250 m away does not. If several places match, the one visited last
     * wins, and HashMap iteration order is unspecified.
     */
    public static String getPlaceNameAt(LatLng coordinate) {
        String placeName = "";

        getPlaceCache();
        for (String name : placeCache.keySet()) {
            if (placeCache.containsKey(name)) {
                PlaceRecord placeRecord = placeCache.get(name);
                double distance = LocationUpdateIntentService.getInstance()
                        .distanceMeters(new LatLng(placeRecord.latitude, placeRecord.longitude), coordinate);
                if (distance <= 200) {
                    placeName = placeRecord.placeName;
                }
            }
        }
        return placeName;
    }

    /**
     * Same scan as getPlaceNameAt, but it returns the matching record, or null when nothing lies
     * within 200 m.
     */
    public static PlaceRecord getPlaceAt(LatLng coordinate) {
        PlaceRecord placeRecord = null;

        getPlaceCache();
        for (String id : placeCache.keySet()) {
            if (placeCache.containsKey(id)) {
                PlaceRecord place = placeCache.get(id);
                double distance = LocationUpdateIntentService.getInstance()
                        .distanceMeters(new LatLng(place.latitude, place.longitude), coordinate);
                if (distance <= 200) {
                    placeRecord = place;
                }
            }
        }
        return placeRecord;
    }

}
