/*
 * Defines the concrete database for the app's user context: it builds the SQLite open helper,
 * declares four tables (my_context, my_details, vehicle, thing_notification) and hands out one
 * lazily built DAO of each kind. createOpenHelper wires a RoomOpenHelper delegate. The delegate
 * creates or drops the tables and checks the live schema after a migration. On open it stores the
 * database and starts invalidation tracking before running registered callbacks. The CREATE
 * statements, the TableInfo checks in validateMigration and the table names in
 * createInvalidationTracker describe one schema and must change together.
 */
package com.mimefen.smartdevices;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.mimefen.smartdevices.database.DetailsDao;
import com.mimefen.smartdevices.database.DetailsDaoImpl;
import com.mimefen.smartdevices.database.ProfileDetailsDao_Impl;
import com.mimefen.smartdevices.database.SessionStateDao;
import com.mimefen.smartdevices.things.model.ThingNotificationDao;
import com.mimefen.smartdevices.things.model.ThingNotificationDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabaseUserContext_Impl extends AppDatabaseUserContext {
  /**
   * Cached DAO, built on the first call to getDetailsDao. It is volatile so a thread reading it
   * outside the lock sees a fully constructed object.
   */
  private volatile DetailsDao detailsDao;

  /**
   * Cached DAO for getSessionStateDao, published the same way as detailsDao.
   */
  private volatile SessionStateDao sessionStateDao;

  /**
   * Cached DAO for getThingNotificationDao, published the same way as detailsDao.
   */
  private volatile ThingNotificationDao thingNotificationDao;

  /**
   * Called by the base class to build its helper. Schema creation, migration checks and open hooks
   * all run through the callback built here.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 is the schema version. The two strings after the delegate are the identity hashes that
    // RoomOpenHelper compares with the value stored in room_master_table when an existing file is
    // opened.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes each statement a no-op for a table already present. my_context is
        // keyed on time alone, so two rows with the same time value cannot coexist.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `my_context` (`time` INTEGER NOT NULL, `mqttStatus` INTEGER, `isPluginActive` INTEGER, `location_time` INTEGER, `place_name` TEXT, `mapPlaceName` TEXT, `latitude` REAL, `longitude` REAL, `place_type` TEXT, `area` TEXT, `city` TEXT, `full_address` TEXT, `is_tagged_place` INTEGER, `id` TEXT, `whatsApp` TEXT, `messenger` TEXT, `skype` TEXT, `duo` TEXT, `isShutDown` TEXT, PRIMARY KEY(`time`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `my_details` (`name` TEXT, `password` TEXT, `phone_number` TEXT NOT NULL, `email` TEXT, `is_logged_in` INTEGER NOT NULL, `otp_key` TEXT, `user_token` TEXT, `country_code` TEXT, `profile_version` INTEGER NOT NULL, `fcm_token` TEXT, `referralCode` TEXT, `dateOfBirth` INTEGER NOT NULL, PRIMARY KEY(`phone_number`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `vehicle` (`phone_number` TEXT NOT NULL, `is_car` INTEGER NOT NULL, `is_bike` INTEGER NOT NULL, `is_cycle` INTEGER NOT NULL, PRIMARY KEY(`phone_number`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `thing_notification` (`mac_id` TEXT NOT NULL, `accessory_map` TEXT, PRIMARY KEY(`mac_id`))");
        // The master table holds one row carrying the identity hash. INSERT OR REPLACE overwrites
        // that row instead of failing on a repeated create. The hash must equal the first string
        // passed to RoomOpenHelper.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"2892722a0bc7822ddd5f4e2b82a51098\")");
      }

      // Drops only the four entity tables and leaves room_master_table in place. Afterwards
      // createAllTables can rebuild them from scratch.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `my_context`");
        _db.execSQL("DROP TABLE IF EXISTS `my_details`");
        _db.execSQL("DROP TABLE IF EXISTS `vehicle`");
        _db.execSQL("DROP TABLE IF EXISTS `thing_notification`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callback was registered, and then the loop is skipped. The
        // size is read once, so the list must not change while the loop runs.
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i ++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the tracker starts and before callbacks run. That way a
        // callback that queries through this instance finds it already set.
        mDatabase = _db;
        AppDatabaseUserContext_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i ++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected layout of each table and compares it with the one read from the file
        // after migrations. The last argument of Column is the column's position in the primary
        // key, 0 for none. For example, time is INTEGER, not null, key position 1, so a migration
        // that left it nullable would fail the equals check below.
        final HashMap<String, TableInfo.Column> _columnsMyContext = new HashMap<String, TableInfo.Column>(19);
        _columnsMyContext.put("time", new TableInfo.Column("time", "INTEGER", true, 1));
        _columnsMyContext.put("mqttStatus", new TableInfo.Column("mqttStatus", "INTEGER", false, 0));
        _columnsMyContext.put("isPluginActive", new TableInfo.Column("isPluginActive", "INTEGER", false, 0));
        _columnsMyContext.put("location_time", new TableInfo.Column("location_time", "INTEGER", false, 0));
        _columnsMyContext.put("place_name", new TableInfo.Column("place_name", "TEXT", false, 0));
        _columnsMyContext.put("mapPlaceName", new TableInfo.Column("mapPlaceName", "TEXT", false, 0));
        _columnsMyContext.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0));
        _columnsMyContext.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0));
        _columnsMyContext.put("place_type", new TableInfo.Column("place_type", "TEXT", false, 0));
        _columnsMyContext.put("area", new TableInfo.Column("area", "TEXT", false, 0));
        _columnsMyContext.put("city", new TableInfo.Column("city", "TEXT", false, 0));
        _columnsMyContext.put("full_address", new TableInfo.Column("full_address", "TEXT", false, 0));
        _columnsMyContext.put("is_tagged_place", new TableInfo.Column("is_tagged_place", "INTEGER", false, 0));
        _columnsMyContext.put("id", new TableInfo.Column("id", "TEXT", false, 0));
        _columnsMyContext.put("whatsApp", new TableInfo.Column("whatsApp", "TEXT", false, 0));
        _columnsMyContext.put("messenger", new TableInfo.Column("messenger", "TEXT", false, 0));
        _columnsMyContext.put("skype", new TableInfo.Column("skype", "TEXT", false, 0));
        _columnsMyContext.put("duo", new TableInfo.Column("duo", "TEXT", false, 0));
        _columnsMyContext.put("isShutDown", new TableInfo.Column("isShutDown", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMyContext = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMyContext = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMyContext = new TableInfo("my_context", _columnsMyContext, _foreignKeysMyContext, _indicesMyContext);
        final TableInfo _existingMyContext = TableInfo.read(_db, "my_context");
        // Any difference in columns, types, nullability, key positions, foreign keys or indices
        // throws. This stops the open instead of letting the app run on a mismatched table.
        if (! _infoMyContext.equals(_existingMyContext)) {
          throw new IllegalStateException("Migration didn't properly handle my_context(com.mimefen.smartdevices.db.UserContext).\n"
                  + " Expected:\n" + _infoMyContext + "\n"
                  + " Found:\n" + _existingMyContext);
        }
        // my_details is keyed on phone_number. is_logged_in, profile_version and dateOfBirth are
        // not null here, matching the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsMyDetails = new HashMap<String, TableInfo.Column>(12);
        _columnsMyDetails.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsMyDetails.put("password", new TableInfo.Column("password", "TEXT", false, 0));
        _columnsMyDetails.put("phone_number", new TableInfo.Column("phone_number", "TEXT", true, 1));
        _columnsMyDetails.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsMyDetails.put("is_logged_in", new TableInfo.Column("is_logged_in", "INTEGER", true, 0));
        _columnsMyDetails.put("otp_key", new TableInfo.Column("otp_key", "TEXT", false, 0));
        _columnsMyDetails.put("user_token", new TableInfo.Column("user_token", "TEXT", false, 0));
        _columnsMyDetails.put("country_code", new TableInfo.Column("country_code", "TEXT", false, 0));
        _columnsMyDetails.put("profile_version", new TableInfo.Column("profile_version", "INTEGER", true, 0));
        _columnsMyDetails.put("fcm_token", new TableInfo.Column("fcm_token", "TEXT", false, 0));
        _columnsMyDetails.put("referralCode", new TableInfo.Column("referralCode", "TEXT", false, 0));
        _columnsMyDetails.put("dateOfBirth", new TableInfo.Column("dateOfBirth", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMyDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMyDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMyDetails = new TableInfo("my_details", _columnsMyDetails, _foreignKeysMyDetails, _indicesMyDetails);
        final TableInfo _existingMyDetails = TableInfo.read(_db, "my_details");
        if (! _infoMyDetails.equals(_existingMyDetails)) {
          throw new IllegalStateException("Migration didn't properly handle my_details(com.mimefen.smartdevices.db.ProfileDetails).\n"
                  + " Expected:\n" + _infoMyDetails + "\n"
                  + " Found:\n" + _existingMyDetails);
        }
        // vehicle also uses phone_number as its key, so it holds at most one row per number.
        final HashMap<String, TableInfo.Column> _columnsVehicle = new HashMap<String, TableInfo.Column>(4);
        _columnsVehicle.put("phone_number", new TableInfo.Column("phone_number", "TEXT", true, 1));
        _columnsVehicle.put("is_car", new TableInfo.Column("is_car", "INTEGER", true, 0));
        _columnsVehicle.put("is_bike", new TableInfo.Column("is_bike", "INTEGER", true, 0));
        _columnsVehicle.put("is_cycle", new TableInfo.Column("is_cycle", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVehicle = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVehicle = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVehicle = new TableInfo("vehicle", _columnsVehicle, _foreignKeysVehicle, _indicesVehicle);
        final TableInfo _existingVehicle = TableInfo.read(_db, "vehicle");
        if (! _infoVehicle.equals(_existingVehicle)) {
          throw new IllegalStateException("Migration didn't properly handle vehicle(com.mimefen.smartdevices.db.Vehicle).\n"
                  + " Expected:\n" + _infoVehicle + "\n"
                  + " Found:\n" + _existingVehicle);
        }
        // thing_notification keeps one row per mac_id; accessory_map is the only nullable column.
        final HashMap<String, TableInfo.Column> _columnsThingNotification = new HashMap<String, TableInfo.Column>(2);
        _columnsThingNotification.put("mac_id", new TableInfo.Column("mac_id", "TEXT", true, 1));
        _columnsThingNotification.put("accessory_map", new TableInfo.Column("accessory_map", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysThingNotification = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesThingNotification = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoThingNotification = new TableInfo("thing_notification", _columnsThingNotification, _foreignKeysThingNotification, _indicesThingNotification);
        final TableInfo _existingThingNotification = TableInfo.read(_db, "thing_notification");
        if (! _infoThingNotification.equals(_existingThingNotification)) {
          throw new IllegalStateException("Migration didn't properly handle thing_notification(com.mimefen.smartdevices.things.db.ThingNotification).\n"
                  + " Expected:\n" + _infoThingNotification + "\n"
                  + " Found:\n" + _existingThingNotification);
        }
      }
    }, "2892722a0bc7822ddd5f4e2b82a51098", "7dab62a0c5d7a3cfa96ed3695886a6eb");
    // The callback is handed to the factory from the configuration, so the SQLite implementation
    // used is whatever that factory supplies.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists the tables whose writes notify observers. A table added to the schema but left out
    // here would not trigger invalidation.
    return new InvalidationTracker(this, "my_context","my_details","vehicle","thing_notification");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes, checkpoint and vacuum all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four deletes commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `my_context`");
      _db.execSQL("DELETE FROM `my_details`");
      _db.execSQL("DELETE FROM `vehicle`");
      _db.execSQL("DELETE FROM `thing_notification`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even when a delete throws, and then rolls back because
      // setTransactionSuccessful was never reached. The checkpoint then writes the write-ahead log
      // back into the main file, and its cursor is closed at once.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller already held an outer transaction,
      // it is still open here and the vacuum is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking: the unlocked read serves the common case, and the second null check
   * inside synchronized stops two threads from each building an instance.
   */
  @Override
  public DetailsDao getDetailsDao() {
    if (detailsDao != null) {
      return detailsDao;
    } else {
      synchronized(this) {
        if(detailsDao == null) {
          detailsDao = new DetailsDaoImpl(this);
        }
        return detailsDao;
      }
    }
  }

  /**
   * Same double-checked pattern as getDetailsDao. The instance built for this interface is
   * ProfileDetailsDao_Impl.
   */
  @Override
  public SessionStateDao getSessionStateDao() {
    if (sessionStateDao != null) {
      return sessionStateDao;
    } else {
      synchronized(this) {
        if(sessionStateDao == null) {
          sessionStateDao = new ProfileDetailsDao_Impl(this);
        }
        return sessionStateDao;
      }
    }
  }

  /**
   * Same double-checked pattern, locking on this, so all three getters share one monitor.
   */
  @Override
  public ThingNotificationDao getThingNotificationDao() {
    if (thingNotificationDao != null) {
      return thingNotificationDao;
    } else {
      synchronized(this) {
        if(thingNotificationDao == null) {
          thingNotificationDao = new ThingNotificationDaoImpl(this);
        }
        return thingNotificationDao;
      }
    }
  }
}
