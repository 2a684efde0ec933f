package com.mimefen.smartdevices.database;

import android.arch.b.b.b_2;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import com.mimefen.smartdevices.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PlaceDaoImpl implements MyPlacesDao {
    private final android.arch.b.b.f database;
    private final android.arch.b.b.c __insertionAdapterOfPlaceRecord;
    private final b_2 __deletionAdapterOfPlaceRecord;
    private final android.arch.b.b.j __preparedStmtOfDeleteAllPlaces;

    public PlaceDaoImpl(android.arch.b.b.f database) {
        this.database = database;
        this.__insertionAdapterOfPlaceRecord = new android.arch.b.b.c<PlaceRecord>(database) {
            @Override
            public String a() {
                return "INSERT OR REPLACE INTO `my_places`(`place_data_id`,`place_name`,`mapPlaceName`,`latitude`,`longitude`,`wifi_ssid`,`ble_address`,`place_id`,`place_type`,`area`,`city`,`full_address`,`wifiSSID_list`,`place_description`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void a(android.arch.b.a.f stmt, PlaceRecord value) {
                if (value.placeDataId == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.placeDataId);
                }

                if (value.placeName == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.placeName);
                }

                if (value.mapPlaceName == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.mapPlaceName);
                }

                stmt.a(4, value.latitude);
                stmt.a(5, value.longitude);
                if (value.wifiSsid == null) {
                    stmt.a(6);
                } else {
                    stmt.a(6, value.wifiSsid);
                }

                if (value.bleAddress == null) {
                    stmt.a(7);
                } else {
                    stmt.a(7, value.bleAddress);
                }

                if (value.placeId == null) {
                    stmt.a(8);
                } else {
                    stmt.a(8, value.placeId);
                }

                if (value.placeType == null) {
                    stmt.a(9);
                } else {
                    stmt.a(9, value.placeType);
                }

                if (value.area == null) {
                    stmt.a(10);
                } else {
                    stmt.a(10, value.area);
                }

                if (value.city == null) {
                    stmt.a(11);
                } else {
                    stmt.a(11, value.city);
                }

                if (value.fullAddress == null) {
                    stmt.a(12);
                } else {
                    stmt.a(12, value.fullAddress);
                }

                // The SSID list is stored as a single serialized string column
                String _tmp = JsonUtils.toJsonStringList(value.wifiSsidList);
                if (_tmp == null) {
                    stmt.a(13);
                } else {
                    stmt.a(13, _tmp);
                }

                if (value.placeDescription == null) {
                    stmt.a(14);
                } else {
                    stmt.a(14, value.placeDescription);
                }

            }
        };
        this.__deletionAdapterOfPlaceRecord = new b_2<PlaceRecord>(database) {
            @Override
            public String a() {
                return "DELETE FROM `my_places` WHERE `place_data_id` = ?";
            }

            @Override
            public void a(android.arch.b.a.f stmt, PlaceRecord value) {
                if (value.placeDataId == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.placeDataId);
                }

            }
        };
        this.__preparedStmtOfDeleteAllPlaces = new android.arch.b.b.j(database) {
            @Override
            public String a() {
                return "DELETE FROM my_places";
            }
        };
    }

    @Override
    public void insertPlace(PlaceRecord placeRecord) {
        this.database.g();

        try {
            this.__insertionAdapterOfPlaceRecord.a(placeRecord);
            this.database.i();
        } finally {
            this.database.h();
        }

    }

    @Override
    public void deletePlace(PlaceRecord record) {
        this.database.g();

        try {
            this.__deletionAdapterOfPlaceRecord.a(record);
            this.database.i();
        } finally {
            this.database.h();
        }

    }

    @Override
    public void deleteAllPlaces() {
        android.arch.b.a.f _stmt = this.__preparedStmtOfDeleteAllPlaces.c();
        this.database.g();

        try {
            _stmt.a();
            this.database.i();
        } finally {
            this.database.h();
            this.__preparedStmtOfDeleteAllPlaces.a(_stmt);
        }

    }

    @Override
    public List<PlaceRecord> getAllPlaces() {
        android.arch.b.b.i _statement = android.arch.b.b.i.a("SELECT * FROM my_places", 0);
        Cursor _cursor = this.database.a(_statement);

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
                _item.placeDataId = _cursor.getString(_cursorIndexOfPlaceDataId);
                _item.placeName = _cursor.getString(_cursorIndexOfPlaceName);
                _item.mapPlaceName = _cursor.getString(_cursorIndexOfMapPlaceName);
                _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _item.wifiSsid = _cursor.getString(_cursorIndexOfWifiSsid);
                _item.bleAddress = _cursor.getString(_cursorIndexOfBleAddress);
                _item.placeId = _cursor.getString(_cursorIndexOfPlaceId);
                _item.placeType = _cursor.getString(_cursorIndexOfPlaceType);
                _item.area = _cursor.getString(_cursorIndexOfArea);
                _item.city = _cursor.getString(_cursorIndexOfCity);
                _item.fullAddress = _cursor.getString(_cursorIndexOfFullAddress);
                _item.wifiSsidList = JsonUtils.fromJsonStringList(_cursor.getString(_cursorIndexOfWifiSsidList));
                _item.placeDescription = _cursor.getString(_cursorIndexOfPlaceDescription);
                _result.add(_item);
            }

            places = _result;
        } finally {
            _cursor.close();
            _statement.b();
        }

        return places;
    }

    @Override
    public PlaceRecord getPlaceByName(String placeName) {
        android.arch.b.b.i _statement = android.arch.b.b.i.a("SELECT * FROM my_places where place_name=? ", 1);
        if (placeName == null) {
            _statement.a(1);
        } else {
            _statement.a(1, placeName);
        }

        Cursor _cursor = this.database.a(_statement);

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
            if (_cursor.moveToFirst()) {
                _result = new PlaceRecord();
                _result.placeDataId = _cursor.getString(_cursorIndexOfPlaceDataId);
                _result.placeName = _cursor.getString(_cursorIndexOfPlaceName);
                _result.mapPlaceName = _cursor.getString(_cursorIndexOfMapPlaceName);
                _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _result.wifiSsid = _cursor.getString(_cursorIndexOfWifiSsid);
                _result.bleAddress = _cursor.getString(_cursorIndexOfBleAddress);
                _result.placeId = _cursor.getString(_cursorIndexOfPlaceId);
                _result.placeType = _cursor.getString(_cursorIndexOfPlaceType);
                _result.area = _cursor.getString(_cursorIndexOfArea);
                _result.city = _cursor.getString(_cursorIndexOfCity);
                _result.fullAddress = _cursor.getString(_cursorIndexOfFullAddress);
                _result.wifiSsidList = JsonUtils.fromJsonStringList(_cursor.getString(_cursorIndexOfWifiSsidList));
                _result.placeDescription = _cursor.getString(_cursorIndexOfPlaceDescription);
            } else {
                _result = null;
            }

            place = _result;
        } finally {
            _cursor.close();
            _statement.b();
        }

        return place;
    }

    @Override
    public LiveData<List<PlaceRecord>> getAllPlacesLive() {
        final android.arch.b.b.i _statement = android.arch.b.b.i.a("SELECT * FROM my_places", 0);
        return (new android.arch.lifecycle.b() {
            private android.arch.b.b.d.b observer;

            @Override
            protected List<PlaceRecord> c() {
                // Register once so the query is re-run whenever my_places changes
                if (this.observer == null) {
                    this.observer = new android.arch.b.b.d.b("my_places") {
                        @Override
                        public void a(Set<String> tables) {
                            b();
                        }
                    };
                    database.j().b(this.observer);
                }

                Cursor _cursor = database.a(_statement);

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
                        _item.placeDataId = _cursor.getString(_cursorIndexOfPlaceDataId);
                        _item.placeName = _cursor.getString(_cursorIndexOfPlaceName);
                        _item.mapPlaceName = _cursor.getString(_cursorIndexOfMapPlaceName);
                        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                        _item.wifiSsid = _cursor.getString(_cursorIndexOfWifiSsid);
                        _item.bleAddress = _cursor.getString(_cursorIndexOfBleAddress);
                        _item.placeId = _cursor.getString(_cursorIndexOfPlaceId);
                        _item.placeType = _cursor.getString(_cursorIndexOfPlaceType);
                        _item.area = _cursor.getString(_cursorIndexOfArea);
                        _item.city = _cursor.getString(_cursorIndexOfCity);
                        _item.fullAddress = _cursor.getString(_cursorIndexOfFullAddress);
                        _item.wifiSsidList = JsonUtils.fromJsonStringList(_cursor.getString(_cursorIndexOfWifiSsidList));
                        _item.placeDescription = _cursor.getString(_cursorIndexOfPlaceDescription);
                        _result.add(_item);
                    }

                    places = _result;
                } finally {
                    _cursor.close();
                }

                return places;
            }

            // The query object lives as long as the LiveData, so release it here
            @Override
            protected void finalize() {
                _statement.b();
            }
        }).a();
    }

    @Override
    public List<PlaceRecord> getPlacesWithWifi() {
        android.arch.b.b.i _statement = android.arch.b.b.i.a("SELECT * FROM my_places where wifi_ssid!=''", 0);
        Cursor _cursor = this.database.a(_statement);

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
                _item.placeDataId = _cursor.getString(_cursorIndexOfPlaceDataId);
                _item.placeName = _cursor.getString(_cursorIndexOfPlaceName);
                _item.mapPlaceName = _cursor.getString(_cursorIndexOfMapPlaceName);
                _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _item.wifiSsid = _cursor.getString(_cursorIndexOfWifiSsid);
                _item.bleAddress = _cursor.getString(_cursorIndexOfBleAddress);
                _item.placeId = _cursor.getString(_cursorIndexOfPlaceId);
                _item.placeType = _cursor.getString(_cursorIndexOfPlaceType);
                _item.area = _cursor.getString(_cursorIndexOfArea);
                _item.city = _cursor.getString(_cursorIndexOfCity);
                _item.fullAddress = _cursor.getString(_cursorIndexOfFullAddress);
                _item.wifiSsidList = JsonUtils.fromJsonStringList(_cursor.getString(_cursorIndexOfWifiSsidList));
                _item.placeDescription = _cursor.getString(_cursorIndexOfPlaceDescription);
                _result.add(_item);
            }

            places = _result;
        } finally {
            _cursor.close();
            _statement.b();
        }

        return places;
    }
}
