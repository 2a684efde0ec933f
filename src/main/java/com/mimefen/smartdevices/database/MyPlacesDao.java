package com.mimefen.smartdevices.database;

import android.arch.lifecycle.LiveData;

import java.util.List;

/**
 * Storage contract for PlaceRecord. getAllPlacesLive returns LiveData; the other reads return plain
 * values.
 */
public interface MyPlacesDao {

    public void insertPlace(PlaceRecord place);

    public void deleteAllPlaces();

    public void deletePlace(PlaceRecord place);

    public PlaceRecord getPlaceByName(String placeName);

    public List<PlaceRecord> getAllPlaces();

    LiveData<List<PlaceRecord>> getAllPlacesLive();

    public List<PlaceRecord> getPlacesWithWifi();
}
