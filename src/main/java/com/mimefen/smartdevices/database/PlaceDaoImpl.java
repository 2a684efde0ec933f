/*
 * Saves, deletes and reads places in the my_places table, mapping each row to and from a
 * PlaceRecord. The constructor prepares an insert-or-replace adapter, a delete-by-document-id
 * adapter and a reusable delete-all statement, and each write method runs one of them inside a
 * transaction. The read methods run SELECT queries and copy every column by name into new
 * PlaceRecord objects. They convert the SSID list between a list and a single stored string
 * through JsonUtils. getAllPlacesLive returns LiveData that re-runs its query whenever Room
 * reports a change to my_places.
 */
package com.mimefen.smartdevices.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import com.mimefen.smartdevices.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PlaceDaoImpl implements MyPlacesDao {
    /**
     * Shared by every adapter and query; it also supplies the invalidation tracker that
     * getAllPlacesLive registers with.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter __insertionAdapterOfPlaceRecord;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPlaceRecord;
    /**
     * Compiled once and reused across calls; each use must be bracketed by acquire and release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllPlaces;

    public PlaceDaoImpl(RoomDatabase database) {
        this.database = database;
        // Placeholders 1 to 14 follow the INSERT column list. If the new row conflicts on a unique
        // or primary key column, OR REPLACE removes the old row first, so insertPlace can also
        // overwrite an existing place.
        this.__insertionAdapterOfPlaceRecord = new EntityInsertionAdapter<PlaceRecord>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `my_places`(`place_data_id`,`place_name`,`mapPlaceName`,`latitude`,`longitude`,`wifi_ssid`,`ble_address`,`place_id`,`place_type`,`area`,`city`,`full_address`,`wifiSSID_list`,`place_description`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PlaceRecord value) {
                // String fields become SQL NULL when null, because bindString rejects null.
                if (value.documentId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.documentId);
                }

                if (value.placeName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.placeName);
                }

                if (value.mapPlaceName == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.mapPlaceName);
                }

                // latitude and longitude are primitive doubles, so they are always bound as
                // numbers with no null case.
                stmt.bindDouble(4, value.latitude);
                stmt.bindDouble(5, value.longitude);
                if (value.wifiSSID == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.wifiSSID);
                }

                if (value.bluetoothAddress == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.bluetoothAddress);
                }

                if (value.placeId == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.placeId);
                }

                if (value.placeType == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.placeType);
                }

                if (value.area == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.area);
                }

                if (value.city == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.city);
                }

                if (value.fullAddress == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.fullAddress);
                }

                // The SSID list is stored as a single serialized string column
                String _tmp = JsonUtils.toJsonStringList(value.wifiSSIDList);
                if (_tmp == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, _tmp);
                }

                // The direction field is stored in the place_description column, and every read
                // method maps that column back to direction.
                if (value.direction == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.direction);
                }

            }
        };
        // Deletes by documentId, which maps to place_data_id. A null documentId compares as
        // place_data_id = NULL, which never matches, so nothing is removed.
        this.__deletionAdapterOfPlaceRecord = new EntityDeletionOrUpdateAdapter<PlaceRecord>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `my_places` WHERE `place_data_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PlaceRecord value) {
                if (value.documentId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.documentId);
                }

            }
        };
        // A SharedSQLiteStatement compiles its SQL once and hands out the same statement while no
        // one else holds it, instead of building it on every call.
        this.__preparedStmtOfDeleteAllPlaces = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM my_places";
            }
        };
    }

    @Override
    public void insertPlace(PlaceRecord placeRecord) {
        this.database.beginTransaction();

        try {
            // A throw from insert skips setTransactionSuccessful, so endTransaction rolls the
            // insert back.
            this.__insertionAdapterOfPlaceRecord.insert(placeRecord);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void deletePlace(PlaceRecord record) {
        this.database.beginTransaction();

        try {
            // The affected-row count from handle is dropped, so deleting a place that is not
            // stored returns normally.
            this.__deletionAdapterOfPlaceRecord.handle(record);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void deleteAllPlaces() {
        // The statement is acquired before the transaction starts and released in finally after it
        // ends, so it is handed back even when the delete throws.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAllPlaces.acquire();
        this.database.beginTransaction();

        try {
            // executeUpdateDelete returns the number of rows removed; that count is ignored, so
            // clearing an empty table is not an error.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.__preparedStmtOfDeleteAllPlaces.release(_stmt);
        }

    }

    @Override
    public List<PlaceRecord> getAllPlaces() {
        // Returns every row with no ORDER BY, so the list order is whatever SQLite yields. An
        // empty table gives an empty list, not null.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM my_places", 0);
        Cursor _cursor = this.database.query(_statement);

        List<PlaceRecord> places;
        try {
            // Indexes are resolved by column name once per query rather than once per row; a
            // missing column makes getColumnIndexOrThrow throw before any row is read.
            int _cursorIndexOfPlaceDataId = _cursor.getColumnIndexOrThrow("place_data_id");
            int _cursorIndexOfPlaceName = _cursor.getColumnIndexOrThrow("place_name");
            int _cursorIndexOfMapPlaceName = _cursor.getColumnIndexOrThrow("mapPlaceName");
            int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            int _cursorIndexOfWifiSsid = _cursor.getColumnIndexOrThrow("wifi_ssid");
            int _cursorIndexOfBleAddress = _cursor.getColumnIndexOrThrow("ble_address");
            int _cursorIndexOfPlaceId = _cursor.getColumnIndexOrThrow("place_id");
            int _cursorIndexOfPlaceType = _cursor.getColumnIndexOrThrow("place_type");
            int _cursorIndexOfArea = _cursor.getColumnIndexOrThrow("area");
            int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
            int _cursorIndexOfFullAddress = _cursor.getColumnIndexOrThrow("full_address");
            int _cursorIndexOfWifiSsidList = _cursor.getColumnIndexOrThrow("wifiSSID_list");
            int _cursorIndexOfPlaceDescription = _cursor.getColumnIndexOrThrow("place_description");
            // Sized from the row count, so the list does not have to grow as rows are added.
            List<PlaceRecord> _result = new ArrayList<>(_cursor.getCount());

            // The cursor starts before the first row, so the first moveToNext lands on row one and
            // the loop ends after the last row.
            while (_cursor.moveToNext()) {
                PlaceRecord _item = new PlaceRecord();
                _item.documentId = _cursor.getString(_cursorIndexOfPlaceDataId);
                _item.placeName = _cursor.getString(_cursorIndexOfPlaceName);
                _item.mapPlaceName = _cursor.getString(_cursorIndexOfMapPlaceName);
                _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _item.wifiSSID = _cursor.getString(_cursorIndexOfWifiSsid);
                _item.bluetoothAddress = _cursor.getString(_cursorIndexOfBleAddress);
                _item.placeId = _cursor.getString(_cursorIndexOfPlaceId);
                _item.placeType = _cursor.getString(_cursorIndexOfPlaceType);
                _item.area = _cursor.getString(_cursorIndexOfArea);
                _item.city = _cursor.getString(_cursorIndexOfCity);
                _item.fullAddress = _cursor.getString(_cursorIndexOfFullAddress);
                // The SSID list column holds one string; JsonUtils rebuilds the list from it, the
                // reverse of the conversion in the insert adapter.
                _item.wifiSSIDList = JsonUtils.fromJsonStringList(_cursor.getString(_cursorIndexOfWifiSsidList));
                _item.direction = _cursor.getString(_cursorIndexOfPlaceDescription);
                _result.add(_item);
            }

            places = _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

        return places;
    }

    @Override
    public PlaceRecord getPlaceByName(String placeName) {
        // Matches place_name exactly, case included, under SQLite's default comparison. When
        // several places share a name, only the first returned row is used. A null name binds
        // NULL, which matches no row.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM my_places where place_name=? ", 1);
        if (placeName == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, placeName);
        }

        Cursor _cursor = this.database.query(_statement);

        PlaceRecord place;
        try {
            int _cursorIndexOfPlaceDataId = _cursor.getColumnIndexOrThrow("place_data_id");
            int _cursorIndexOfPlaceName = _cursor.getColumnIndexOrThrow("place_name");
            int _cursorIndexOfMapPlaceName = _cursor.getColumnIndexOrThrow("mapPlaceName");
            int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            int _cursorIndexOfWifiSsid = _cursor.getColumnIndexOrThrow("wifi_ssid");
            int _cursorIndexOfBleAddress = _cursor.getColumnIndexOrThrow("ble_address");
            int _cursorIndexOfPlaceId = _cursor.getColumnIndexOrThrow("place_id");
            int _cursorIndexOfPlaceType = _cursor.getColumnIndexOrThrow("place_type");
            int _cursorIndexOfArea = _cursor.getColumnIndexOrThrow("area");
            int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
            int _cursorIndexOfFullAddress = _cursor.getColumnIndexOrThrow("full_address");
            int _cursorIndexOfWifiSsidList = _cursor.getColumnIndexOrThrow("wifiSSID_list");
            int _cursorIndexOfPlaceDescription = _cursor.getColumnIndexOrThrow("place_description");
            PlaceRecord _result;
            // No matching row gives null, so callers must handle a missing place.
            if (_cursor.moveToFirst()) {
                _result = new PlaceRecord();
                _result.documentId = _cursor.getString(_cursorIndexOfPlaceDataId);
                _result.placeName = _cursor.getString(_cursorIndexOfPlaceName);
                _result.mapPlaceName = _cursor.getString(_cursorIndexOfMapPlaceName);
                _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _result.wifiSSID = _cursor.getString(_cursorIndexOfWifiSsid);
                _result.bluetoothAddress = _cursor.getString(_cursorIndexOfBleAddress);
                _result.placeId = _cursor.getString(_cursorIndexOfPlaceId);
                _result.placeType = _cursor.getString(_cursorIndexOfPlaceType);
                _result.area = _cursor.getString(_cursorIndexOfArea);
                _result.city = _cursor.getString(_cursorIndexOfCity);
                _result.fullAddress = _cursor.getString(_cursorIndexOfFullAddress);
                _result.wifiSSIDList = JsonUtils.fromJsonStringList(_cursor.getString(_cursorIndexOfWifiSsidList));
                _result.direction = _cursor.getString(_cursorIndexOfPlaceDescription);
            } else {
                _result = null;
            }

            place = _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

        return place;
    }

    @Override
    public LiveData<List<PlaceRecord>> getAllPlacesLive() {
        // Acquired once, outside compute, because the same query object is run again on every
        // recompute for as long as the LiveData lives.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM my_places", 0);
        // ComputableLiveData runs compute on a background thread when its LiveData becomes active
        // and again after each invalidate(); getLiveData hands that LiveData to the caller.
        return (new ComputableLiveData<List<PlaceRecord>>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<PlaceRecord> compute() {
                // Register once so the query is re-run whenever my_places changes
                if (this.observer == null) {
                    // The observer watches only my_places; onInvalidated ignores which tables
                    // changed and marks the data stale, which schedules another compute.
                    this.observer = new InvalidationTracker.Observer("my_places") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    // The tracker holds the observer only weakly, so this field is what keeps it
                    // alive. Once this object is unreachable, the observer can be collected and
                    // stops firing.
                    database.getInvalidationTracker().addWeakObserver(this.observer);
                }

                // Each run builds a fresh list, so observers receive a new object after every
                // change to the table.
                Cursor _cursor = database.query(_statement);

                List<PlaceRecord> places;
                try {
                    int _cursorIndexOfPlaceDataId = _cursor.getColumnIndexOrThrow("place_data_id");
                    int _cursorIndexOfPlaceName = _cursor.getColumnIndexOrThrow("place_name");
                    int _cursorIndexOfMapPlaceName = _cursor.getColumnIndexOrThrow("mapPlaceName");
                    int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
                    int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
                    int _cursorIndexOfWifiSsid = _cursor.getColumnIndexOrThrow("wifi_ssid");
                    int _cursorIndexOfBleAddress = _cursor.getColumnIndexOrThrow("ble_address");
                    int _cursorIndexOfPlaceId = _cursor.getColumnIndexOrThrow("place_id");
                    int _cursorIndexOfPlaceType = _cursor.getColumnIndexOrThrow("place_type");
                    int _cursorIndexOfArea = _cursor.getColumnIndexOrThrow("area");
                    int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
                    int _cursorIndexOfFullAddress = _cursor.getColumnIndexOrThrow("full_address");
                    int _cursorIndexOfWifiSsidList = _cursor.getColumnIndexOrThrow("wifiSSID_list");
                    int _cursorIndexOfPlaceDescription = _cursor.getColumnIndexOrThrow("place_description");
                    List<PlaceRecord> _result = new ArrayList<>(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        PlaceRecord _item = new PlaceRecord();
                        _item.documentId = _cursor.getString(_cursorIndexOfPlaceDataId);
                        _item.placeName = _cursor.getString(_cursorIndexOfPlaceName);
                        _item.mapPlaceName = _cursor.getString(_cursorIndexOfMapPlaceName);
                        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                        _item.wifiSSID = _cursor.getString(_cursorIndexOfWifiSsid);
                        _item.bluetoothAddress = _cursor.getString(_cursorIndexOfBleAddress);
                        _item.placeId = _cursor.getString(_cursorIndexOfPlaceId);
                        _item.placeType = _cursor.getString(_cursorIndexOfPlaceType);
                        _item.area = _cursor.getString(_cursorIndexOfArea);
                        _item.city = _cursor.getString(_cursorIndexOfCity);
                        _item.fullAddress = _cursor.getString(_cursorIndexOfFullAddress);
                        _item.wifiSSIDList = JsonUtils.fromJsonStringList(_cursor.getString(_cursorIndexOfWifiSsidList));
                        _item.direction = _cursor.getString(_cursorIndexOfPlaceDescription);
                        _result.add(_item);
                    }

                    places = _result;
                } finally {
                    // Only the cursor is closed here; the statement stays acquired so the next
                    // compute can run it again.
                    _cursor.close();
                }

                return places;
            }

            // The query object lives as long as the LiveData, so release it here
            @Override
            protected void finalize() {
                // finalize runs only when the garbage collector reclaims this object, so the
                // pooled query can stay held for some time after the LiveData is dropped.
                _statement.release();
            }
        }).getLiveData();
    }

    @Override
    public List<PlaceRecord> getPlacesWithWifi() {
        // wifi_ssid!='' keeps only rows with a non-empty SSID. A NULL wifi_ssid makes the
        // comparison NULL, which WHERE treats as false, so empty and NULL SSIDs are both left out.
        // For SSIDs 'Lab', '' and NULL, only 'Lab' comes back.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM my_places where wifi_ssid!=''", 0);
        Cursor _cursor = this.database.query(_statement);

        List<PlaceRecord> places;
        try {
            int _cursorIndexOfPlaceDataId = _cursor.getColumnIndexOrThrow("place_data_id");
            int _cursorIndexOfPlaceName = _cursor.getColumnIndexOrThrow("place_name");
            int _cursorIndexOfMapPlaceName = _cursor.getColumnIndexOrThrow("mapPlaceName");
            int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            int _cursorIndexOfWifiSsid = _cursor.getColumnIndexOrThrow("wifi_ssid");
            int _cursorIndexOfBleAddress = _cursor.getColumnIndexOrThrow("ble_address");
            int _cursorIndexOfPlaceId = _cursor.getColumnIndexOrThrow("place_id");
            int _cursorIndexOfPlaceType = _cursor.getColumnIndexOrThrow("place_type");
            int _cursorIndexOfArea = _cursor.getColumnIndexOrThrow("area");
            int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
            int _cursorIndexOfFullAddress = _cursor.getColumnIndexOrThrow("full_address");
            int _cursorIndexOfWifiSsidList = _cursor.getColumnIndexOrThrow("wifiSSID_list");
            int _cursorIndexOfPlaceDescription = _cursor.getColumnIndexOrThrow("place_description");
            List<PlaceRecord> _result = new ArrayList<>(_cursor.getCount());

            // Same row mapping as getAllPlaces. A change to the PlaceRecord columns has to be made
            // in every read method and in the insert adapter.
            while (_cursor.moveToNext()) {
                PlaceRecord _item = new PlaceRecord();
                _item.documentId = _cursor.getString(_cursorIndexOfPlaceDataId);
                _item.placeName = _cursor.getString(_cursorIndexOfPlaceName);
                _item.mapPlaceName = _cursor.getString(_cursorIndexOfMapPlaceName);
                _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _item.wifiSSID = _cursor.getString(_cursorIndexOfWifiSsid);
                _item.bluetoothAddress = _cursor.getString(_cursorIndexOfBleAddress);
                _item.placeId = _cursor.getString(_cursorIndexOfPlaceId);
                _item.placeType = _cursor.getString(_cursorIndexOfPlaceType);
                _item.area = _cursor.getString(_cursorIndexOfArea);
                _item.city = _cursor.getString(_cursorIndexOfCity);
                _item.fullAddress = _cursor.getString(_cursorIndexOfFullAddress);
                _item.wifiSSIDList = JsonUtils.fromJsonStringList(_cursor.getString(_cursorIndexOfWifiSsidList));
                _item.direction = _cursor.getString(_cursorIndexOfPlaceDescription);
                _result.add(_item);
            }

            places = _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

        return places;
    }
}
