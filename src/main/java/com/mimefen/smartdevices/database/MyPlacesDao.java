package com.mimefen.smartdevices.database;

import android.arch.lifecycle.LiveData;

import java.util.List;

/**
 * Storage contract for PlaceRecord. observeAll returns LiveData; the other reads return plain
 * values.
 */
public interface MyPlacesDao {

    public void insert(PlaceRecord place);

    public void deleteAll();

    public void delete(PlaceRecord place);

    public PlaceRecord findByPlaceId(String placeId);

    public List<PlaceRecord> getAll();

    LiveData<List<PlaceRecord>> observeAll();

    public List<PlaceRecord> getSavedPlaces();
}
