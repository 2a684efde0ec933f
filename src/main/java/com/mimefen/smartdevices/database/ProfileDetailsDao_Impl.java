package com.mimefen.smartdevices.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.mimefen.smartdevices.utils.JsonUtils;

/**
 * SessionStateDao over my_context: one row per saved SessionState, keyed by its update time, with
 * the zone (UserContext) and the settings flattened into columns. getSessionState reads the latest
 * row. is_tagged_place holds the opposite of UserContext.notTaggedPlace.
 */
public class ProfileDetailsDao_Impl implements SessionStateDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SessionState> __insertionAdapterOfSessionState;

  public ProfileDetailsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSessionState = new EntityInsertionAdapter<SessionState>(__db) {
      @Override
      public String createQuery() {
        // The 19 placeholders follow this column order, and bind fills them by the same indexes. A
        // row with an existing key, the update time, is replaced, not duplicated.
        return "INSERT OR REPLACE INTO `my_context`(`time`,`mqttStatus`,`isPluginActive`,`location_time`,`place_name`,`mapPlaceName`,`latitude`,`longitude`,`place_type`,`area`,`city`,`full_address`,`is_tagged_place`,`id`,`whatsApp`,`messenger`,`skype`,`duo`,`isShutDown`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SessionState value) {
        stmt.bindLong(1, value.getUpdatedAt());
        if (value.device == null) {
          stmt.bindNull(2);
        } else {
          // The status is stored as an int. getSessionState maps it back with statusFromInt, so
          // the two conversions must stay inverse.
          stmt.bindLong(2, JsonUtils.statusToInt(value.device));
        }
        // SessionState keeps no plugin flag.
        stmt.bindNull(3);
        final UserContext _tmpZone = value.zone;
        if (_tmpZone != null) {
          stmt.bindLong(4, _tmpZone.time);
          bindText(stmt, 5, _tmpZone.placeName);
          bindText(stmt, 6, _tmpZone.mapPlaceName);
          stmt.bindDouble(7, _tmpZone.latitude);
          stmt.bindDouble(8, _tmpZone.longitude);
          bindText(stmt, 9, _tmpZone.placeType);
          bindText(stmt, 10, _tmpZone.area);
          bindText(stmt, 11, _tmpZone.city);
          bindText(stmt, 12, _tmpZone.fullAddress);
          // Stored inverted: a tagged place is 1. The read side compares with 0 to get
          // notTaggedPlace back.
          stmt.bindLong(13, _tmpZone.isNotTaggedPlace() ? 0 : 1);
        } else {
          // A null zone writes NULL in columns 4 to 13. A non-null zone always binds latitude and
          // longitude, so it never reads back as null.
          for (int _i = 4; _i <= 13; _i++) {
            stmt.bindNull(_i);
          }
        }
        final Settings2 _tmpSettings = value.settings;
        if (_tmpSettings != null) {
          bindText(stmt, 14, _tmpSettings.id);
          bindText(stmt, 15, _tmpSettings.whatsApp);
          bindText(stmt, 16, _tmpSettings.messenger);
          bindText(stmt, 17, _tmpSettings.skype);
          bindText(stmt, 18, _tmpSettings.duo);
          bindText(stmt, 19, _tmpSettings.isShutDown);
        } else {
          // A Settings2 whose six fields are all null is stored like a null one and reads back as
          // null settings.
          for (int _i = 14; _i <= 19; _i++) {
            stmt.bindNull(_i);
          }
        }
      }
    };
  }

  private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void saveSessionState(SessionState state) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfSessionState.insert(state);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public SessionState getSessionState() {
    // Only the newest row by time is read. An empty table gives null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM my_context ORDER BY time DESC LIMIT 1", 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      if (!_cursor.moveToFirst()) {
        return null;
      }
      final long _tmpTime = _cursor.getLong(_cursor.getColumnIndexOrThrow("time"));
      final int _cursorIndexOfMqttStatus = _cursor.getColumnIndexOrThrow("mqttStatus");
      UserContext _zone = null;
      if (!allNull(_cursor, "location_time", "place_name", "mapPlaceName", "latitude", "longitude", "place_type", "area", "city", "full_address", "is_tagged_place")) {
        _zone = new UserContext(
                _cursor.getLong(_cursor.getColumnIndexOrThrow("location_time")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("place_name")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("mapPlaceName")),
                _cursor.getDouble(_cursor.getColumnIndexOrThrow("latitude")),
                _cursor.getDouble(_cursor.getColumnIndexOrThrow("longitude")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("place_type")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("area")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("city")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("full_address")),
                _cursor.getInt(_cursor.getColumnIndexOrThrow("is_tagged_place")) == 0);
      }
      Settings2 _settings = null;
      if (!allNull(_cursor, "id", "whatsApp", "messenger", "skype", "duo", "isShutDown")) {
        _settings = new Settings2(
                _cursor.getString(_cursor.getColumnIndexOrThrow("id")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("whatsApp")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("messenger")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("skype")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("duo")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("isShutDown")));
      }
      // The plugin column is not read back.
      return new SessionState(_tmpTime, _cursor.isNull(_cursorIndexOfMqttStatus) ? null : JsonUtils.statusFromInt(_cursor.getInt(_cursorIndexOfMqttStatus)), _zone, _settings, false);
    } finally {
      // The cursor is closed and the statement released on every path, including the early null
      // return.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * An unknown column name throws IllegalArgumentException from getColumnIndexOrThrow. An empty
   * column list gives true.
   */
  private static boolean allNull(Cursor cursor, String... columns) {
    for (String column : columns) {
      if (!cursor.isNull(cursor.getColumnIndexOrThrow(column))) {
        return false;
      }
    }
    return true;
  }
}
