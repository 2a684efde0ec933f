/*
 * Defines the SQLite schema of ten tables for a Room database and hands out the data-access
 * objects that read and write them. createOpenHelper wraps an anonymous RoomOpenHelper delegate
 * that creates, drops and checks the tables, and gives it to the configured helper factory; Room
 * then calls the delegate's hooks when the file is created, opened or upgraded. The same ten table
 * names recur in createAllTables, dropAllTables, validateMigration, createInvalidationTracker and
 * clearAllTables, so a schema change has to touch every one of those lists. Each DAO getter builds
 * its implementation on first use and caches it in a volatile field that all threads share.
 */
package com.mimefen.smartdevices;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.mimefen.smartdevices.database.MyPlacesDao;
import com.mimefen.smartdevices.database.PlaceDaoImpl;
import com.mimefen.smartdevices.db.contacts.ContactDao;
import com.mimefen.smartdevices.db.contacts.ContactRoomDao;
import com.mimefen.smartdevices.things.model.ThingVersionDao;
import com.mimefen.smartdevices.things.model.ThingVersionDaoImpl;
import com.mimefen.smartdevices.things.model.FirmwareUpdateStatusDao;
import com.mimefen.smartdevices.things.model.FirmwareUpdateStatusDaoImpl;
import com.mimefen.smartdevices.things.model.ThingItemDao;
import com.mimefen.smartdevices.things.model.SceneConfigurationDaoImpl;
import com.mimefen.smartdevices.things.model.ThingDao;
import com.mimefen.smartdevices.things.model.ThingDataDaoImpl;
import com.mimefen.smartdevices.things.model.AccessoryDao;
import com.mimefen.smartdevices.things.model.OnlineStatusDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete AppDatabase whose abstract DAO getters and schema hooks are filled in here; every DAO
 * implementation receives this instance in its constructor and runs its queries through it.
 */
public class AppDatabase_Impl extends AppDatabase {
  /**
   * DAO caches start null and are filled once by their getters; volatile lets the unsynchronized
   * first check in a getter see a fully constructed object written by another thread.
   */
  private volatile ThingDao thingDao;

  /**
   * Filled by getAccessoryDao with an OnlineStatusDaoImpl, so calls made through this interface
   * run that class's code.
   */
  private volatile AccessoryDao accessoryDao;

  private volatile ThingVersionDao thingVersionDao;

  private volatile FirmwareUpdateStatusDao firmwareUpdateStatusDao;

  private volatile MyPlacesDao myPlacesDao;

  private volatile ContactDao contactDao;

  /**
   * Filled by getThingItemDao with a SceneConfigurationDaoImpl instance.
   */
  private volatile ThingItemDao thingItemDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate is built with 95 as its schema version, and its callbacks below define what
    // that version looks like on disk; the version and the two hash strings passed after the
    // delegate travel together into RoomOpenHelper.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(95) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // my_places is keyed on place_data_id, and latitude and longitude are NOT NULL here, so a
        // place must always carry both coordinates, unlike the nullable coordinates in thing_data.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `my_places` (`place_data_id` TEXT NOT NULL, `place_name` TEXT NOT NULL, `mapPlaceName` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `wifi_ssid` TEXT, `ble_address` TEXT, `place_id` TEXT, `place_type` TEXT, `area` TEXT, `city` TEXT, `full_address` TEXT, `wifiSSID_list` TEXT, `place_description` TEXT, PRIMARY KEY(`place_data_id`))");
        // The key is message, not topic, so two rows with the same message text cannot coexist
        // even under different topics; a second insert of that message conflicts with the first
        // whatever its topic.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `offline` (`topic` TEXT NOT NULL, `message` TEXT NOT NULL, PRIMARY KEY(`message`))");
        // thing_data is keyed on mac_id, not on id: id is NOT NULL but not unique, so two rows may
        // share an id but never a mac_id. latitude, longitude, can_edit_location and locId have no
        // NOT NULL and may hold nulls.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `thing_data` (`id` TEXT NOT NULL, `mac_id` TEXT NOT NULL, `server_id` TEXT NOT NULL, `action` TEXT, `type` TEXT, `time_stamp` INTEGER NOT NULL, `thing_accessories` TEXT, `admins` TEXT, `user_access` TEXT, `is_online` INTEGER NOT NULL, `is_registered` INTEGER NOT NULL, `is_newly_added` INTEGER NOT NULL, `can_change_thing_type` INTEGER NOT NULL, `is_linkable_thing` INTEGER NOT NULL, `model` TEXT, `version` TEXT, `initial_model` TEXT, `initial_version` TEXT, `build_number` INTEGER NOT NULL, `group_by` TEXT, `room_name` TEXT, `hardware_connected_ssid` TEXT, `sub_version` REAL NOT NULL, `connectivity_timestamp` INTEGER NOT NULL, `SDK_version` INTEGER NOT NULL, `password` TEXT, `customField` TEXT, `place_id` TEXT, `place_type` TEXT, `place_name` TEXT, `latitude` REAL, `longitude` REAL, `can_edit_location` INTEGER, `model_number` TEXT, `model_name` TEXT, `serial_number` TEXT, `manufacturer` TEXT, `manufacturer_url` TEXT, `lockData` TEXT, `locId` INTEGER, `accessDetails` TEXT, PRIMARY KEY(`mac_id`))");
        // Keyed on ip_address, so at most one row exists per address; mac_id here is an ordinary
        // nullable column with no uniqueness.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `upnp_device_data` (`time_stamp` INTEGER NOT NULL, `ip_address` TEXT NOT NULL, `friendly_name` TEXT, `serial_number` TEXT, `model_name` TEXT, `model_number` TEXT, `manufacturer` TEXT, `manufacturer_url` TEXT, `mac_id` TEXT, `version` TEXT, `buildNumber` INTEGER NOT NULL, `group_by` TEXT, `is_updating_firmware` INTEGER NOT NULL, `scanned_time_stamp` INTEGER NOT NULL, PRIMARY KEY(`ip_address`))");
        // The AUTOINCREMENT id only numbers rows; whether two rows describe the same scene entry
        // is decided by the unique index created next.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `scene_configuration` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT, `mac_id` TEXT, `place_type` TEXT, `activity_status` TEXT, `action_state` TEXT, `control_identifier` TEXT, `place_id` TEXT, `place_name` TEXT, `control_json` TEXT, `control_topic` TEXT, `accessory_identifier` TEXT, `is_enable` INTEGER NOT NULL)");
        // Five-column unique index; in SQLite NULLs count as distinct in a unique index, so two
        // rows that match on four columns but both have a NULL accessory_identifier do not
        // collide.
        _db.execSQL("CREATE UNIQUE INDEX `index_scene_configuration_place_type_action_state_control_identifier_mac_id_accessory_identifier` ON `scene_configuration` (`place_type`, `action_state`, `control_identifier`, `mac_id`, `accessory_identifier`)");
        // Contacts get an AUTOINCREMENT id; the three INTEGER flag columns are NOT NULL while
        // every TEXT column, is_cogcon_user included, is nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cc_contact` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `phone_number` TEXT, `display_name` TEXT, `display_image` TEXT, `email` TEXT, `is_cogcon_user` TEXT, `has_whats_app_contact` INTEGER NOT NULL, `phone_number_type` TEXT, `has_duo_app_contact` INTEGER NOT NULL, `is_favourite` INTEGER NOT NULL)");
        // phone_number is unique but nullable, so any number of contacts without a number may be
        // stored while a repeated number conflicts.
        _db.execSQL("CREATE UNIQUE INDEX `index_cc_contact_phone_number` ON `cc_contact` (`phone_number`)");
        // Rows are numbered by an AUTOINCREMENT id; duplicates are kept out by the index that
        // follows rather than by the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `thing_online_status` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mac_id` TEXT, `status_json` TEXT, `topic` TEXT)");
        // The same topic may appear many times with different status_json values, but each exact
        // topic and payload pair is stored only once.
        _db.execSQL("CREATE UNIQUE INDEX `index_thing_online_status_topic_status_json` ON `thing_online_status` (`topic`, `status_json`)");
        // Keyed on group_by, so the table holds at most one build_number and version per group.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `thing_version` (`group_by` TEXT NOT NULL, `build_number` INTEGER NOT NULL, `version` TEXT, PRIMARY KEY(`group_by`))");
        // Keyed on mac_id, so each device has a single firmware status row that later writes
        // replace or conflict with; percentage and timeStamp are NOT NULL integers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `firmware_update_status` (`mac_id` TEXT NOT NULL, `build_number` INTEGER NOT NULL, `version` TEXT, `status` TEXT, `percentage` INTEGER NOT NULL, `message` TEXT, `timeStamp` INTEGER NOT NULL, PRIMARY KEY(`mac_id`))");
        // Keyed on phone_number, the only NOT NULL text column; dateOfBirth and profile_version
        // are NOT NULL integers, so every row needs a value for both.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `my_details` (`name` TEXT, `password` TEXT, `phone_number` TEXT NOT NULL, `email` TEXT, `is_logged_in` INTEGER NOT NULL, `otp_key` TEXT, `user_token` TEXT, `country_code` TEXT, `profile_version` INTEGER NOT NULL, `fcm_token` TEXT, `referralCode` TEXT, `dateOfBirth` INTEGER NOT NULL, PRIMARY KEY(`phone_number`))");
        // room_master_table is Room's bookkeeping table and is not one of the ten entity tables
        // listed elsewhere in this class.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here is the same string passed first to the RoomOpenHelper constructor
        // below; the two must stay identical, or the stored hash no longer matches the schema the
        // code expects.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d665797ff7d2e2df014cf1fec803bf30\")");
      }

      // Drops exactly the ten entity tables and leaves room_master_table; SQLite removes a table's
      // indexes along with the table, so the three unique indexes need no separate statements.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `my_places`");
        _db.execSQL("DROP TABLE IF EXISTS `offline`");
        _db.execSQL("DROP TABLE IF EXISTS `thing_data`");
        _db.execSQL("DROP TABLE IF EXISTS `upnp_device_data`");
        _db.execSQL("DROP TABLE IF EXISTS `scene_configuration`");
        _db.execSQL("DROP TABLE IF EXISTS `cc_contact`");
        _db.execSQL("DROP TABLE IF EXISTS `thing_online_status`");
        _db.execSQL("DROP TABLE IF EXISTS `thing_version`");
        _db.execSQL("DROP TABLE IF EXISTS `firmware_update_status`");
        _db.execSQL("DROP TABLE IF EXISTS `my_details`");
      }

      // Runs once after createAllTables on a freshly created file and forwards the event to each
      // registered callback in list order; mCallbacks is null when no callbacks were registered,
      // so the loop is skipped.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Order matters: mDatabase is set and the invalidation tracker is initialised before user
      // callbacks run, so a callback that queries or writes already sees a tracked, usable
      // database.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Checks an upgraded file against the expected schema one table at a time, in the same order
      // as createAllTables, and throws on the first table whose actual shape differs; tables after
      // that one are not checked.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The map's initial capacity equals the column count. Each TableInfo.Column takes the
        // name, declared type, a not-null flag and a primary-key position, where 1 marks the
        // single key column and 0 any other column.
        final HashMap<String, TableInfo.Column> _columnsMyPlaces = new HashMap<String, TableInfo.Column>(14);
        // place_data_id is the only column with position 1, matching PRIMARY KEY(place_data_id) in
        // createAllTables.
        _columnsMyPlaces.put("place_data_id", new TableInfo.Column("place_data_id", "TEXT", true, 1));
        _columnsMyPlaces.put("place_name", new TableInfo.Column("place_name", "TEXT", true, 0));
        _columnsMyPlaces.put("mapPlaceName", new TableInfo.Column("mapPlaceName", "TEXT", false, 0));
        _columnsMyPlaces.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsMyPlaces.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsMyPlaces.put("wifi_ssid", new TableInfo.Column("wifi_ssid", "TEXT", false, 0));
        _columnsMyPlaces.put("ble_address", new TableInfo.Column("ble_address", "TEXT", false, 0));
        _columnsMyPlaces.put("place_id", new TableInfo.Column("place_id", "TEXT", false, 0));
        _columnsMyPlaces.put("place_type", new TableInfo.Column("place_type", "TEXT", false, 0));
        _columnsMyPlaces.put("area", new TableInfo.Column("area", "TEXT", false, 0));
        _columnsMyPlaces.put("city", new TableInfo.Column("city", "TEXT", false, 0));
        _columnsMyPlaces.put("full_address", new TableInfo.Column("full_address", "TEXT", false, 0));
        _columnsMyPlaces.put("wifiSSID_list", new TableInfo.Column("wifiSSID_list", "TEXT", false, 0));
        _columnsMyPlaces.put("place_description", new TableInfo.Column("place_description", "TEXT", false, 0));
        // my_places has no foreign keys and no indexes, so both sets stay empty, and a migration
        // that adds an index to the table would make the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMyPlaces = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMyPlaces = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMyPlaces = new TableInfo("my_places", _columnsMyPlaces, _foreignKeysMyPlaces, _indicesMyPlaces);
        // TableInfo.read inspects the table as it exists in the opened file; equals compares
        // columns, foreign keys and indexes, and on a mismatch the exception text prints both
        // descriptions so the differing part can be read from the message.
        final TableInfo _existingMyPlaces = TableInfo.read(_db, "my_places");
        if (! _infoMyPlaces.equals(_existingMyPlaces)) {
          throw new IllegalStateException("Migration didn't properly handle my_places(com.mimefen.smartdevices.db.MyPlaces).\n"
                  + " Expected:\n" + _infoMyPlaces + "\n"
                  + " Found:\n" + _existingMyPlaces);
        }
        // For offline, message carries key position 1 and topic 0, mirroring PRIMARY KEY(message);
        // swapping them here without changing the CREATE statement would fail validation.
        final HashMap<String, TableInfo.Column> _columnsOffline = new HashMap<String, TableInfo.Column>(2);
        _columnsOffline.put("topic", new TableInfo.Column("topic", "TEXT", true, 0));
        _columnsOffline.put("message", new TableInfo.Column("message", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOffline = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOffline = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOffline = new TableInfo("offline", _columnsOffline, _foreignKeysOffline, _indicesOffline);
        final TableInfo _existingOffline = TableInfo.read(_db, "offline");
        if (! _infoOffline.equals(_existingOffline)) {
          throw new IllegalStateException("Migration didn't properly handle offline(com.mimefen.smartdevices.mqtt.db.Offline).\n"
                  + " Expected:\n" + _infoOffline + "\n"
                  + " Found:\n" + _existingOffline);
        }
        // Capacity 41 matches the 41 columns of thing_data; mac_id, not id, carries key position
        // 1.
        final HashMap<String, TableInfo.Column> _columnsThingData = new HashMap<String, TableInfo.Column>(41);
        _columnsThingData.put("id", new TableInfo.Column("id", "TEXT", true, 0));
        _columnsThingData.put("mac_id", new TableInfo.Column("mac_id", "TEXT", true, 1));
        _columnsThingData.put("server_id", new TableInfo.Column("server_id", "TEXT", true, 0));
        _columnsThingData.put("action", new TableInfo.Column("action", "TEXT", false, 0));
        _columnsThingData.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsThingData.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 0));
        _columnsThingData.put("thing_accessories", new TableInfo.Column("thing_accessories", "TEXT", false, 0));
        _columnsThingData.put("admins", new TableInfo.Column("admins", "TEXT", false, 0));
        _columnsThingData.put("user_access", new TableInfo.Column("user_access", "TEXT", false, 0));
        _columnsThingData.put("is_online", new TableInfo.Column("is_online", "INTEGER", true, 0));
        _columnsThingData.put("is_registered", new TableInfo.Column("is_registered", "INTEGER", true, 0));
        _columnsThingData.put("is_newly_added", new TableInfo.Column("is_newly_added", "INTEGER", true, 0));
        _columnsThingData.put("can_change_thing_type", new TableInfo.Column("can_change_thing_type", "INTEGER", true, 0));
        _columnsThingData.put("is_linkable_thing", new TableInfo.Column("is_linkable_thing", "INTEGER", true, 0));
        _columnsThingData.put("model", new TableInfo.Column("model", "TEXT", false, 0));
        _columnsThingData.put("version", new TableInfo.Column("version", "TEXT", false, 0));
        _columnsThingData.put("initial_model", new TableInfo.Column("initial_model", "TEXT", false, 0));
        _columnsThingData.put("initial_version", new TableInfo.Column("initial_version", "TEXT", false, 0));
        _columnsThingData.put("build_number", new TableInfo.Column("build_number", "INTEGER", true, 0));
        _columnsThingData.put("group_by", new TableInfo.Column("group_by", "TEXT", false, 0));
        _columnsThingData.put("room_name", new TableInfo.Column("room_name", "TEXT", false, 0));
        _columnsThingData.put("hardware_connected_ssid", new TableInfo.Column("hardware_connected_ssid", "TEXT", false, 0));
        _columnsThingData.put("sub_version", new TableInfo.Column("sub_version", "REAL", true, 0));
        _columnsThingData.put("connectivity_timestamp", new TableInfo.Column("connectivity_timestamp", "INTEGER", true, 0));
        _columnsThingData.put("SDK_version", new TableInfo.Column("SDK_version", "INTEGER", true, 0));
        _columnsThingData.put("password", new TableInfo.Column("password", "TEXT", false, 0));
        _columnsThingData.put("customField", new TableInfo.Column("customField", "TEXT", false, 0));
        _columnsThingData.put("place_id", new TableInfo.Column("place_id", "TEXT", false, 0));
        _columnsThingData.put("place_type", new TableInfo.Column("place_type", "TEXT", false, 0));
        _columnsThingData.put("place_name", new TableInfo.Column("place_name", "TEXT", false, 0));
        // latitude and longitude are expected as nullable REAL here but as NOT NULL in my_places;
        // each flag must match its own CREATE statement, since a flipped flag makes every migrated
        // open throw.
        _columnsThingData.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0));
        _columnsThingData.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0));
        _columnsThingData.put("can_edit_location", new TableInfo.Column("can_edit_location", "INTEGER", false, 0));
        _columnsThingData.put("model_number", new TableInfo.Column("model_number", "TEXT", false, 0));
        _columnsThingData.put("model_name", new TableInfo.Column("model_name", "TEXT", false, 0));
        _columnsThingData.put("serial_number", new TableInfo.Column("serial_number", "TEXT", false, 0));
        _columnsThingData.put("manufacturer", new TableInfo.Column("manufacturer", "TEXT", false, 0));
        _columnsThingData.put("manufacturer_url", new TableInfo.Column("manufacturer_url", "TEXT", false, 0));
        _columnsThingData.put("lockData", new TableInfo.Column("lockData", "TEXT", false, 0));
        _columnsThingData.put("locId", new TableInfo.Column("locId", "INTEGER", false, 0));
        _columnsThingData.put("accessDetails", new TableInfo.Column("accessDetails", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysThingData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesThingData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoThingData = new TableInfo("thing_data", _columnsThingData, _foreignKeysThingData, _indicesThingData);
        final TableInfo _existingThingData = TableInfo.read(_db, "thing_data");
        if (! _infoThingData.equals(_existingThingData)) {
          throw new IllegalStateException("Migration didn't properly handle thing_data(com.mimefen.smartdevices.things.db.ThingData).\n"
                  + " Expected:\n" + _infoThingData + "\n"
                  + " Found:\n" + _existingThingData);
        }
        // upnp_device_data expects 14 columns, with ip_address as the key at position 1 and every
        // other column at 0.
        final HashMap<String, TableInfo.Column> _columnsUpnpDeviceData = new HashMap<String, TableInfo.Column>(14);
        _columnsUpnpDeviceData.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 0));
        _columnsUpnpDeviceData.put("ip_address", new TableInfo.Column("ip_address", "TEXT", true, 1));
        _columnsUpnpDeviceData.put("friendly_name", new TableInfo.Column("friendly_name", "TEXT", false, 0));
        _columnsUpnpDeviceData.put("serial_number", new TableInfo.Column("serial_number", "TEXT", false, 0));
        _columnsUpnpDeviceData.put("model_name", new TableInfo.Column("model_name", "TEXT", false, 0));
        _columnsUpnpDeviceData.put("model_number", new TableInfo.Column("model_number", "TEXT", false, 0));
        _columnsUpnpDeviceData.put("manufacturer", new TableInfo.Column("manufacturer", "TEXT", false, 0));
        _columnsUpnpDeviceData.put("manufacturer_url", new TableInfo.Column("manufacturer_url", "TEXT", false, 0));
        _columnsUpnpDeviceData.put("mac_id", new TableInfo.Column("mac_id", "TEXT", false, 0));
        _columnsUpnpDeviceData.put("version", new TableInfo.Column("version", "TEXT", false, 0));
        // This column is spelled buildNumber, unlike build_number in other tables; names are
        // compared exactly, so renaming it in one place only breaks validation.
        _columnsUpnpDeviceData.put("buildNumber", new TableInfo.Column("buildNumber", "INTEGER", true, 0));
        _columnsUpnpDeviceData.put("group_by", new TableInfo.Column("group_by", "TEXT", false, 0));
        _columnsUpnpDeviceData.put("is_updating_firmware", new TableInfo.Column("is_updating_firmware", "INTEGER", true, 0));
        _columnsUpnpDeviceData.put("scanned_time_stamp", new TableInfo.Column("scanned_time_stamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUpnpDeviceData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUpnpDeviceData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUpnpDeviceData = new TableInfo("upnp_device_data", _columnsUpnpDeviceData, _foreignKeysUpnpDeviceData, _indicesUpnpDeviceData);
        final TableInfo _existingUpnpDeviceData = TableInfo.read(_db, "upnp_device_data");
        if (! _infoUpnpDeviceData.equals(_existingUpnpDeviceData)) {
          throw new IllegalStateException("Migration didn't properly handle upnp_device_data(com.mimefen.smartdevices.things.utils.UPNPDeviceData).\n"
                  + " Expected:\n" + _infoUpnpDeviceData + "\n"
                  + " Found:\n" + _existingUpnpDeviceData);
        }
        // scene_configuration expects 13 columns; the AUTOINCREMENT id is INTEGER, not null and at
        // key position 1.
        final HashMap<String, TableInfo.Column> _columnsSceneConfiguration = new HashMap<String, TableInfo.Column>(13);
        _columnsSceneConfiguration.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSceneConfiguration.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
        _columnsSceneConfiguration.put("mac_id", new TableInfo.Column("mac_id", "TEXT", false, 0));
        _columnsSceneConfiguration.put("place_type", new TableInfo.Column("place_type", "TEXT", false, 0));
        _columnsSceneConfiguration.put("activity_status", new TableInfo.Column("activity_status", "TEXT", false, 0));
        _columnsSceneConfiguration.put("action_state", new TableInfo.Column("action_state", "TEXT", false, 0));
        _columnsSceneConfiguration.put("control_identifier", new TableInfo.Column("control_identifier", "TEXT", false, 0));
        _columnsSceneConfiguration.put("place_id", new TableInfo.Column("place_id", "TEXT", false, 0));
        _columnsSceneConfiguration.put("place_name", new TableInfo.Column("place_name", "TEXT", false, 0));
        _columnsSceneConfiguration.put("control_json", new TableInfo.Column("control_json", "TEXT", false, 0));
        _columnsSceneConfiguration.put("control_topic", new TableInfo.Column("control_topic", "TEXT", false, 0));
        _columnsSceneConfiguration.put("accessory_identifier", new TableInfo.Column("accessory_identifier", "TEXT", false, 0));
        _columnsSceneConfiguration.put("is_enable", new TableInfo.Column("is_enable", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSceneConfiguration = new HashSet<TableInfo.ForeignKey>(0);
        // Unlike the tables before it, this one expects an index; name, unique flag and column
        // order must equal the CREATE UNIQUE INDEX statement, since reordering the five columns
        // would count as a different index.
        final HashSet<TableInfo.Index> _indicesSceneConfiguration = new HashSet<TableInfo.Index>(1);
        _indicesSceneConfiguration.add(new TableInfo.Index("index_scene_configuration_place_type_action_state_control_identifier_mac_id_accessory_identifier", true, Arrays.asList("place_type","action_state","control_identifier","mac_id","accessory_identifier")));
        final TableInfo _infoSceneConfiguration = new TableInfo("scene_configuration", _columnsSceneConfiguration, _foreignKeysSceneConfiguration, _indicesSceneConfiguration);
        final TableInfo _existingSceneConfiguration = TableInfo.read(_db, "scene_configuration");
        if (! _infoSceneConfiguration.equals(_existingSceneConfiguration)) {
          throw new IllegalStateException("Migration didn't properly handle scene_configuration(com.mimefen.smartdevices.things.db.SceneConfigurationData).\n"
                  + " Expected:\n" + _infoSceneConfiguration + "\n"
                  + " Found:\n" + _existingSceneConfiguration);
        }
        // cc_contact expects 10 columns with the integer id as key; is_cogcon_user is declared
        // TEXT, not INTEGER like the other flags.
        final HashMap<String, TableInfo.Column> _columnsCcContact = new HashMap<String, TableInfo.Column>(10);
        _columnsCcContact.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCcContact.put("phone_number", new TableInfo.Column("phone_number", "TEXT", false, 0));
        _columnsCcContact.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0));
        _columnsCcContact.put("display_image", new TableInfo.Column("display_image", "TEXT", false, 0));
        _columnsCcContact.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsCcContact.put("is_cogcon_user", new TableInfo.Column("is_cogcon_user", "TEXT", false, 0));
        _columnsCcContact.put("has_whats_app_contact", new TableInfo.Column("has_whats_app_contact", "INTEGER", true, 0));
        _columnsCcContact.put("phone_number_type", new TableInfo.Column("phone_number_type", "TEXT", false, 0));
        _columnsCcContact.put("has_duo_app_contact", new TableInfo.Column("has_duo_app_contact", "INTEGER", true, 0));
        _columnsCcContact.put("is_favourite", new TableInfo.Column("is_favourite", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCcContact = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCcContact = new HashSet<TableInfo.Index>(1);
        // Expects the unique single-column index on phone_number created alongside the table.
        _indicesCcContact.add(new TableInfo.Index("index_cc_contact_phone_number", true, Arrays.asList("phone_number")));
        final TableInfo _infoCcContact = new TableInfo("cc_contact", _columnsCcContact, _foreignKeysCcContact, _indicesCcContact);
        final TableInfo _existingCcContact = TableInfo.read(_db, "cc_contact");
        if (! _infoCcContact.equals(_existingCcContact)) {
          throw new IllegalStateException("Migration didn't properly handle cc_contact(com.mimefen.smartdevices.db.contacts.CCContact).\n"
                  + " Expected:\n" + _infoCcContact + "\n"
                  + " Found:\n" + _existingCcContact);
        }
        // thing_online_status expects four columns, only id being not null, plus one unique index.
        final HashMap<String, TableInfo.Column> _columnsThingOnlineStatus = new HashMap<String, TableInfo.Column>(4);
        _columnsThingOnlineStatus.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsThingOnlineStatus.put("mac_id", new TableInfo.Column("mac_id", "TEXT", false, 0));
        _columnsThingOnlineStatus.put("status_json", new TableInfo.Column("status_json", "TEXT", false, 0));
        _columnsThingOnlineStatus.put("topic", new TableInfo.Column("topic", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysThingOnlineStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesThingOnlineStatus = new HashSet<TableInfo.Index>(1);
        // The index column order is topic then status_json, matching the statement in
        // createAllTables.
        _indicesThingOnlineStatus.add(new TableInfo.Index("index_thing_online_status_topic_status_json", true, Arrays.asList("topic","status_json")));
        final TableInfo _infoThingOnlineStatus = new TableInfo("thing_online_status", _columnsThingOnlineStatus, _foreignKeysThingOnlineStatus, _indicesThingOnlineStatus);
        final TableInfo _existingThingOnlineStatus = TableInfo.read(_db, "thing_online_status");
        if (! _infoThingOnlineStatus.equals(_existingThingOnlineStatus)) {
          throw new IllegalStateException("Migration didn't properly handle thing_online_status(com.mimefen.smartdevices.things.db.ThingsOnlineStatus).\n"
                  + " Expected:\n" + _infoThingOnlineStatus + "\n"
                  + " Found:\n" + _existingThingOnlineStatus);
        }
        // thing_version expects group_by as a not-null key, build_number not null and version
        // nullable.
        final HashMap<String, TableInfo.Column> _columnsThingVersion = new HashMap<String, TableInfo.Column>(3);
        _columnsThingVersion.put("group_by", new TableInfo.Column("group_by", "TEXT", true, 1));
        _columnsThingVersion.put("build_number", new TableInfo.Column("build_number", "INTEGER", true, 0));
        _columnsThingVersion.put("version", new TableInfo.Column("version", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysThingVersion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesThingVersion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoThingVersion = new TableInfo("thing_version", _columnsThingVersion, _foreignKeysThingVersion, _indicesThingVersion);
        final TableInfo _existingThingVersion = TableInfo.read(_db, "thing_version");
        if (! _infoThingVersion.equals(_existingThingVersion)) {
          throw new IllegalStateException("Migration didn't properly handle thing_version(com.mimefen.smartdevices.things.db.ThingVersions).\n"
                  + " Expected:\n" + _infoThingVersion + "\n"
                  + " Found:\n" + _existingThingVersion);
        }
        // firmware_update_status expects seven columns keyed on mac_id, with build_number,
        // percentage and timeStamp not null.
        final HashMap<String, TableInfo.Column> _columnsFirmwareUpdateStatus = new HashMap<String, TableInfo.Column>(7);
        _columnsFirmwareUpdateStatus.put("mac_id", new TableInfo.Column("mac_id", "TEXT", true, 1));
        _columnsFirmwareUpdateStatus.put("build_number", new TableInfo.Column("build_number", "INTEGER", true, 0));
        _columnsFirmwareUpdateStatus.put("version", new TableInfo.Column("version", "TEXT", false, 0));
        _columnsFirmwareUpdateStatus.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsFirmwareUpdateStatus.put("percentage", new TableInfo.Column("percentage", "INTEGER", true, 0));
        _columnsFirmwareUpdateStatus.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsFirmwareUpdateStatus.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFirmwareUpdateStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFirmwareUpdateStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFirmwareUpdateStatus = new TableInfo("firmware_update_status", _columnsFirmwareUpdateStatus, _foreignKeysFirmwareUpdateStatus, _indicesFirmwareUpdateStatus);
        final TableInfo _existingFirmwareUpdateStatus = TableInfo.read(_db, "firmware_update_status");
        if (! _infoFirmwareUpdateStatus.equals(_existingFirmwareUpdateStatus)) {
          throw new IllegalStateException("Migration didn't properly handle firmware_update_status(com.mimefen.smartdevices.things.db.FirmwareUpdateStatus).\n"
                  + " Expected:\n" + _infoFirmwareUpdateStatus + "\n"
                  + " Found:\n" + _existingFirmwareUpdateStatus);
        }
        // my_details expects twelve columns with phone_number as the not-null key; name, password,
        // email and the token columns are nullable.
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
      }
    }, "d665797ff7d2e2df014cf1fec803bf30", "2e9772a6a65d7a399000c4ed5285e6f7");
    // The helper configuration takes the context and file name from the Room configuration and
    // installs the RoomOpenHelper as the callback, so the create, open and migrate hooks above run
    // when the helper first opens the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory carried by the configuration builds the actual helper; this method only
    // describes the file and its callbacks and does not open anything itself.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Registers the ten tables whose writes notify observers; a table left out of this list would
   * still work but queries watching it would never be told it changed.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "my_places","offline","thing_data","upnp_device_data","scene_configuration","cc_contact","thing_online_status","thing_version","firmware_update_status","my_details");
  }

  /**
   * Empties every entity table while keeping the schema and room_master_table, then compacts the
   * file.
   */
  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since ten deletes, a checkpoint and a VACUUM can block
    // for a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All ten deletes share one transaction, so either every table is emptied or, if any delete
      // throws, none of them is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `my_places`");
      _db.execSQL("DELETE FROM `offline`");
      _db.execSQL("DELETE FROM `thing_data`");
      _db.execSQL("DELETE FROM `upnp_device_data`");
      _db.execSQL("DELETE FROM `scene_configuration`");
      _db.execSQL("DELETE FROM `cc_contact`");
      _db.execSQL("DELETE FROM `thing_online_status`");
      _db.execSQL("DELETE FROM `thing_version`");
      _db.execSQL("DELETE FROM `firmware_update_status`");
      _db.execSQL("DELETE FROM `my_details`");
      // Success is marked only after the last delete; if an earlier statement throws, this line is
      // skipped and endTransaction rolls everything back.
      super.setTransactionSuccessful();
    } finally {
      // The finally block runs on success and on failure alike, so the transaction is always
      // closed before the checkpoint and vacuum are attempted.
      super.endTransaction();
      // A FULL checkpoint copies write-ahead log contents back into the main file; the returned
      // cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so the rebuild is skipped while a transaction
      // opened by a caller is still active; otherwise it runs and rewrites the file without the
      // space the deletes freed.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking: the fast path returns the cached DAO without locking, and only a first
   * call takes the lock and re-checks, so concurrent first calls still share one PlaceDaoImpl.
   */
  @Override
  public MyPlacesDao getMyPlacesDao() {
    if (myPlacesDao != null) {
      return myPlacesDao;
    } else {
      synchronized(this) {
        // Re-checking inside the lock stops a second thread that waited on the lock from replacing
        // the instance the first thread just stored.
        if(myPlacesDao == null) {
          myPlacesDao = new PlaceDaoImpl(this);
        }
        return myPlacesDao;
      }
    }
  }

  /**
   * Same lazy pattern as getMyPlacesDao, building a ThingDataDaoImpl once and returning that
   * cached instance on every later call.
   */
  @Override
  public ThingDao getThingDao() {
    if (thingDao != null) {
      return thingDao;
    } else {
      synchronized(this) {
        if(thingDao == null) {
          thingDao = new ThingDataDaoImpl(this);
        }
        return thingDao;
      }
    }
  }

  /**
   * Returns an OnlineStatusDaoImpl typed as AccessoryDao, created once under the same lock as
   * every other getter here.
   */
  @Override
  public AccessoryDao getAccessoryDao() {
    if (accessoryDao != null) {
      return accessoryDao;
    } else {
      synchronized(this) {
        if(accessoryDao == null) {
          accessoryDao = new OnlineStatusDaoImpl(this);
        }
        return accessoryDao;
      }
    }
  }

  /**
   * Caches a single ThingVersionDaoImpl using the same check, lock and re-check sequence.
   */
  @Override
  public ThingVersionDao getThingVersionDao() {
    if (thingVersionDao != null) {
      return thingVersionDao;
    } else {
      synchronized(this) {
        if(thingVersionDao == null) {
          thingVersionDao = new ThingVersionDaoImpl(this);
        }
        return thingVersionDao;
      }
    }
  }

  /**
   * Caches a single FirmwareUpdateStatusDaoImpl; all getters lock on this database instance, so
   * first calls to different getters wait on each other briefly.
   */
  @Override
  public FirmwareUpdateStatusDao getFirmwareUpdateStatusDao() {
    if (firmwareUpdateStatusDao != null) {
      return firmwareUpdateStatusDao;
    } else {
      synchronized(this) {
        if(firmwareUpdateStatusDao == null) {
          firmwareUpdateStatusDao = new FirmwareUpdateStatusDaoImpl(this);
        }
        return firmwareUpdateStatusDao;
      }
    }
  }

  /**
   * Caches a single ContactRoomDao built against this database.
   */
  @Override
  public ContactDao getContactDao() {
    if (contactDao != null) {
      return contactDao;
    } else {
      synchronized(this) {
        if(contactDao == null) {
          contactDao = new ContactRoomDao(this);
        }
        return contactDao;
      }
    }
  }

  /**
   * Returns a SceneConfigurationDaoImpl typed as ThingItemDao, built on the first call and reused
   * after that.
   */
  @Override
  public ThingItemDao getThingItemDao() {
    if (thingItemDao != null) {
      return thingItemDao;
    } else {
      synchronized(this) {
        if(thingItemDao == null) {
          thingItemDao = new SceneConfigurationDaoImpl(this);
        }
        return thingItemDao;
      }
    }
  }
}
