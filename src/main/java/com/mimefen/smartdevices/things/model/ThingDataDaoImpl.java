/*
 * Stores Thing records as flat rows of the thing_data table in a Room database and rebuilds them
 * from query results. The constructor prepares reusable statement objects. Writes bind a Thing's
 * fields by position into 41 placeholders. Reads bind filter arguments into a pooled
 * RoomSQLiteQuery, then walk a Cursor and pass each column back into a Thing constructor. Lists
 * and maps travel as JSON text through JsonUtils, booleans as 1 or 0, and three nested objects are
 * spread over their own column groups. Two methods return LiveData that reruns its query whenever
 * thing_data is reported changed.
 */
package com.mimefen.smartdevices.things.model;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.mimefen.smartdevices.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Every SQL string here names columns by position, and every binder and cursor block depends on
 * that order. Adding or moving a column of thing_data therefore means editing the insert binder,
 * the update binder (whose WHERE index, now 42, would shift), every block of column-index lookups
 * and every Thing constructor call together. Otherwise values land in the wrong column without any
 * error.
 */
public class ThingDataDaoImpl implements ThingDao {
    /**
     * The one database that every statement object below is built against. It also supplies
     * transactions, blocking queries and the invalidation tracker used by the LiveData methods.
     */
    private final RoomDatabase database;

    /**
     * Binds a Thing into the 41 placeholders of an INSERT OR REPLACE statement. insertThing wraps
     * each use of it in a transaction.
     */
    private final EntityInsertionAdapter insertionAdapter;

    /**
     * Deletes rows by mac_id taken from a Thing. Only the first placeholder is bound, so no other
     * field of the Thing affects which rows go.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    /**
     * Rewrites all 41 columns of the rows whose mac_id matches the Thing's own mac_id. It binds 42
     * values: the SET list plus the WHERE key.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * A shared statement with no placeholders that removes every row of thing_data.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    /**
     * A shared statement with one placeholder for mac_id. deleteByMacId acquires it and hands it
     * back in a finally block, so the same compiled statement can serve later calls.
     */
    private final SharedSQLiteStatement deleteByMacIdStatement;

    /**
     * Only wires each adapter and shared statement to the database and gives it its SQL through a
     * createQuery override. Nothing is read or written until one of the DAO methods runs.
     */
    public ThingDataDaoImpl(RoomDatabase database) {
        this.database = database;
        // bind fills placeholders strictly by number. Index n here must be the n-th column named
        // in createQuery below. If a number is off by one, a value is written into its neighbour's
        // column whenever the types are compatible, and SQLite reports nothing.
        this.insertionAdapter = new EntityInsertionAdapter<Thing>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Thing value) {
                // bindString rejects a null argument, so each nullable String column is written as
                // an explicit SQL NULL instead. The same null check guards every String and JSON
                // column that follows.
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getId());
                }

                if (value.getMacId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getMacId());
                }

                if (value.getServerId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getServerId());
                }

                if (value.getAction() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getAction());
                }

                if (value.getType() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getType());
                }

                // time_stamp is a primitive long, so this column always holds a number and is
                // never NULL for a row written by this binder. The readers fetch it with getLong.
                statement.bindLong(6, value.getTimeStamp());

                String _tmp;
                // The accessory list is stored as one JSON string in thing_accessories. When
                // JsonUtils hands back null, the column gets NULL, and later that same null is
                // what fromJsonThingAccessoryList receives on read.
                _tmp = JsonUtils.toJsonThingAccessoryList(value.getThingAccessories());
                if (_tmp == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _tmp);
                }

                String _tmp_1;
                // The admins list of strings is stored as one JSON value in the admins column,
                // with the same null-to-NULL rule as the accessory list.
                _tmp_1 = JsonUtils.toJsonStringList(value.getAdmins());
                if (_tmp_1 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, _tmp_1);
                }

                String _tmp_2;
                // User access groups are stored as JSON in user_access and decoded on read by
                // fromJsonUserGroupList.
                _tmp_2 = JsonUtils.toJsonUserGroupList(value.getUserAccess());
                if (_tmp_2 == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, _tmp_2);
                }

                final int _tmp_3;
                // Booleans are stored as 1 for true and 0 for false. The readers turn any non-zero
                // value back into true, so a row edited by hand to hold 2 would still read as
                // online.
                _tmp_3 = value.isOnline() ? 1 : 0;
                statement.bindLong(10, _tmp_3);

                final int _tmp_4;
                _tmp_4 = value.isRegistered() ? 1 : 0;
                statement.bindLong(11, _tmp_4);

                final int _tmp_5;
                _tmp_5 = value.isNewlyAdded() ? 1 : 0;
                statement.bindLong(12, _tmp_5);

                final int _tmp_6;
                _tmp_6 = value.canChangeThingType() ? 1 : 0;
                // canChangeThingType is written to can_change_thing_type under the same 1/0 rule.
                statement.bindLong(13, _tmp_6);

                final int _tmp_7;
                _tmp_7 = value.isLinkable() ? 1 : 0;
                // isLinkable maps to the column named is_linkable_thing, not is_linkable. The
                // readers look up that same name.
                statement.bindLong(14, _tmp_7);

                if (value.getModel() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.getModel());
                }

                if (value.getVersion() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getVersion());
                }

                if (value.getInitialModel() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, value.getInitialModel());
                }

                if (value.getInitialVersion() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, value.getInitialVersion());
                }

                // build_number comes from a primitive, so a number is always written. The readers
                // fetch it with getInt, so values outside the int range would not round-trip.
                statement.bindLong(19, value.getBuildNumber());

                if (value.getGroupBy() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, value.getGroupBy());
                }

                if (value.getRoomName() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, value.getRoomName());
                }

                if (value.getHardwareConnectedSsid() == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, value.getHardwareConnectedSsid());
                }

                // sub_version widens the float to a double for storage, and the readers narrow it
                // back with getFloat. Because float to double is exact, a value such as 1.25f is
                // stored as 1.25 and reads back as exactly 1.25f.
                statement.bindDouble(23, value.getSubVersion());

                // connectivity_timestamp is a primitive long like time_stamp and is always stored
                // as a number.
                statement.bindLong(24, value.getConnectivityTimestamp());

                // The field is named SdkVersion, but the column is named SDK_version in upper
                // case. The readers look up that exact spelling.
                statement.bindLong(25, value.getSdkVersion());

                if (value.getPassword() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindString(26, value.getPassword());
                }

                String _tmp_8;
                // The custom field map is stored as one JSON string in the column named
                // customField (singular). fromJsonStringMap turns it back into a HashMap on read.
                _tmp_8 = JsonUtils.toJsonStringMap(value.getCustomFields());
                if (_tmp_8 == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindString(27, _tmp_8);
                }

                // The state object is spread over columns 28 to 33, not stored as JSON. A null
                // state writes NULL into all six columns, which is exactly the pattern the readers
                // test for to rebuild a null PlaceInfo.
                final PlaceInfo _tmpState = value.getState();
                if (_tmpState != null) {
                    if (_tmpState.getPlaceId() == null) {
                        statement.bindNull(28);
                    } else {
                        statement.bindString(28, _tmpState.getPlaceId());
                    }

                    if (_tmpState.getPlaceType() == null) {
                        statement.bindNull(29);
                    } else {
                        statement.bindString(29, _tmpState.getPlaceType());
                    }

                    if (_tmpState.getPlaceName() == null) {
                        statement.bindNull(30);
                    } else {
                        statement.bindString(30, _tmpState.getPlaceName());
                    }

                    // Latitude, longitude and the edit flag are primitives, so a non-null state
                    // always puts numbers in columns 31 to 33. Such a row can never pass the
                    // readers' all-NULL test, and it reads back as a PlaceInfo even when its three
                    // strings are null.
                    statement.bindDouble(31, _tmpState.getLatitude());

                    statement.bindDouble(32, _tmpState.getLongitude());

                    final int _tmp_9;
                    _tmp_9 = _tmpState.isCanEditLocation() ? 1 : 0;
                    statement.bindLong(33, _tmp_9);
                } else {
                    // A missing state still has to fill every placeholder of its group. Leaving
                    // them unbound would carry over values from the previous row bound to this
                    // reused statement.
                    statement.bindNull(28);

                    statement.bindNull(29);

                    statement.bindNull(30);

                    statement.bindNull(31);

                    statement.bindNull(32);

                    statement.bindNull(33);
                }

                // The device description fills columns 34 to 38, all strings. A non-null
                // DeviceDescription whose five fields are all null is therefore written as five
                // NULLs and later reads back as a null DeviceDescription rather than an empty one.
                final DeviceDescription _tmpDeviceDescription = value.getDeviceDescription();
                if (_tmpDeviceDescription != null) {
                    if (_tmpDeviceDescription.getModelNumber() == null) {
                        statement.bindNull(34);
                    } else {
                        statement.bindString(34, _tmpDeviceDescription.getModelNumber());
                    }

                    if (_tmpDeviceDescription.getModelName() == null) {
                        statement.bindNull(35);
                    } else {
                        statement.bindString(35, _tmpDeviceDescription.getModelName());
                    }

                    if (_tmpDeviceDescription.getSerialNumber() == null) {
                        statement.bindNull(36);
                    } else {
                        statement.bindString(36, _tmpDeviceDescription.getSerialNumber());
                    }

                    if (_tmpDeviceDescription.getManufacturer() == null) {
                        statement.bindNull(37);
                    } else {
                        statement.bindString(37, _tmpDeviceDescription.getManufacturer());
                    }

                    if (_tmpDeviceDescription.getManufacturerUrl() == null) {
                        statement.bindNull(38);
                    } else {
                        statement.bindString(38, _tmpDeviceDescription.getManufacturerUrl());
                    }
                } else {
                    // The null branch writes NULL into the whole 34 to 38 group, mirroring the
                    // state block above.
                    statement.bindNull(34);

                    statement.bindNull(35);

                    statement.bindNull(36);

                    statement.bindNull(37);

                    statement.bindNull(38);
                }

                // The security object fills columns 39 to 41. It reads back as null only when
                // lockData is null, locId is null and the access-detail JSON came out null.
                final LockInfo _tmpSecurity = value.getSecurity();
                if (_tmpSecurity != null) {
                    if (_tmpSecurity.getLockData() == null) {
                        statement.bindNull(39);
                    } else {
                        statement.bindString(39, _tmpSecurity.getLockData());
                    }

                    // locId is an object that may be null. It is written as NULL when absent and
                    // unboxed to a long otherwise, and the readers keep that null by checking
                    // isNull before getInt.
                    if (_tmpSecurity.getLocId() == null) {
                        statement.bindNull(40);
                    } else {
                        statement.bindLong(40, _tmpSecurity.getLocId());
                    }

                    String _tmp_10;
                    // Access details are serialised to JSON in the accessDetails column, with NULL
                    // whenever the converter returns null.
                    _tmp_10 = JsonUtils.toJsonAccessDetailList(_tmpSecurity.getAccessDetails());
                    if (_tmp_10 == null) {
                        statement.bindNull(41);
                    } else {
                        statement.bindString(41, _tmp_10);
                    }
                } else {
                    // With no security object, all three lock columns are NULLed so that the
                    // readers rebuild a null LockInfo.
                    statement.bindNull(39);

                    statement.bindNull(40);

                    statement.bindNull(41);
                }
            }

            @Override
            public String createQuery() {
                // Under INSERT OR REPLACE, when the new row collides with an existing one on a
                // primary key or unique constraint, SQLite deletes the old row and inserts this
                // one. Saving the same Thing twice therefore leaves a single row with the latest
                // values instead of throwing. This column list fixes the meaning of bind indexes 1
                // to 41.
                return "INSERT OR REPLACE INTO `thing_data`(`id`,`mac_id`,`server_id`,`action`,`type`,`time_stamp`,`thing_accessories`,`admins`,`user_access`,`is_online`,`is_registered`,`is_newly_added`,`can_change_thing_type`,`is_linkable_thing`,`model`,`version`,`initial_model`,`initial_version`,`build_number`,`group_by`,`room_name`,`hardware_connected_ssid`,`sub_version`,`connectivity_timestamp`,`SDK_version`,`password`,`customField`,`place_id`,`place_type`,`place_name`,`latitude`,`longitude`,`can_edit_location`,`model_number`,`model_name`,`serial_number`,`manufacturer`,`manufacturer_url`,`lockData`,`locId`,`accessDetails`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Deletes by mac_id alone. Every row sharing the Thing's mac_id is removed, not just one.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Thing>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Thing value) {
                // A null mac_id binds NULL. Because mac_id = NULL is never true in SQL, that
                // deletes nothing.
                if (value.getMacId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getMacId());
                }
            }

            @Override
            public String createQuery() {
                // The WHERE clause uses the single placeholder bound above as index 1.
                return "DELETE FROM `thing_data` WHERE `mac_id` = ?";
            }
        };
        // Repeats the insert's 41 bindings in the same order for the SET list, then binds mac_id
        // once more as placeholder 42 for the WHERE clause.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Thing>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Thing value) {
                // Indexes 1 to 41 here must stay identical to the insert binder, because both SQL
                // strings list the columns in the same order. Change one block and you must change
                // the other.
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getId());
                }

                // mac_id is both set at index 2 and matched at index 42 with the same value. This
                // update therefore cannot move a row to a new mac_id: the WHERE clause would look
                // for the new value, not the old one.
                if (value.getMacId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getMacId());
                }

                if (value.getServerId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getServerId());
                }

                if (value.getAction() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getAction());
                }

                if (value.getType() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getType());
                }

                statement.bindLong(6, value.getTimeStamp());

                String _tmp;
                _tmp = JsonUtils.toJsonThingAccessoryList(value.getThingAccessories());
                if (_tmp == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _tmp);
                }

                String _tmp_1;
                _tmp_1 = JsonUtils.toJsonStringList(value.getAdmins());
                if (_tmp_1 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, _tmp_1);
                }

                String _tmp_2;
                _tmp_2 = JsonUtils.toJsonUserGroupList(value.getUserAccess());
                if (_tmp_2 == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, _tmp_2);
                }

                final int _tmp_3;
                _tmp_3 = value.isOnline() ? 1 : 0;
                statement.bindLong(10, _tmp_3);

                final int _tmp_4;
                _tmp_4 = value.isRegistered() ? 1 : 0;
                statement.bindLong(11, _tmp_4);

                final int _tmp_5;
                _tmp_5 = value.isNewlyAdded() ? 1 : 0;
                statement.bindLong(12, _tmp_5);

                final int _tmp_6;
                _tmp_6 = value.canChangeThingType() ? 1 : 0;
                statement.bindLong(13, _tmp_6);

                final int _tmp_7;
                _tmp_7 = value.isLinkable() ? 1 : 0;
                statement.bindLong(14, _tmp_7);

                if (value.getModel() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.getModel());
                }

                if (value.getVersion() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getVersion());
                }

                if (value.getInitialModel() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, value.getInitialModel());
                }

                if (value.getInitialVersion() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, value.getInitialVersion());
                }

                statement.bindLong(19, value.getBuildNumber());

                if (value.getGroupBy() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, value.getGroupBy());
                }

                if (value.getRoomName() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, value.getRoomName());
                }

                if (value.getHardwareConnectedSsid() == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, value.getHardwareConnectedSsid());
                }

                statement.bindDouble(23, value.getSubVersion());

                statement.bindLong(24, value.getConnectivityTimestamp());

                statement.bindLong(25, value.getSdkVersion());

                if (value.getPassword() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindString(26, value.getPassword());
                }

                String _tmp_8;
                _tmp_8 = JsonUtils.toJsonStringMap(value.getCustomFields());
                if (_tmp_8 == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindString(27, _tmp_8);
                }

                // Writing a null state here overwrites columns 28 to 33 with NULL. Updating a
                // Thing whose state is null erases any location the row held before.
                final PlaceInfo _tmpState = value.getState();
                if (_tmpState != null) {
                    if (_tmpState.getPlaceId() == null) {
                        statement.bindNull(28);
                    } else {
                        statement.bindString(28, _tmpState.getPlaceId());
                    }

                    if (_tmpState.getPlaceType() == null) {
                        statement.bindNull(29);
                    } else {
                        statement.bindString(29, _tmpState.getPlaceType());
                    }

                    if (_tmpState.getPlaceName() == null) {
                        statement.bindNull(30);
                    } else {
                        statement.bindString(30, _tmpState.getPlaceName());
                    }

                    statement.bindDouble(31, _tmpState.getLatitude());

                    statement.bindDouble(32, _tmpState.getLongitude());

                    final int _tmp_9;
                    _tmp_9 = _tmpState.isCanEditLocation() ? 1 : 0;
                    statement.bindLong(33, _tmp_9);
                } else {
                    statement.bindNull(28);

                    statement.bindNull(29);

                    statement.bindNull(30);

                    statement.bindNull(31);

                    statement.bindNull(32);

                    statement.bindNull(33);
                }

                // A null device description clears columns 34 to 38 of the matched rows in the
                // same way.
                final DeviceDescription _tmpDeviceDescription = value.getDeviceDescription();
                if (_tmpDeviceDescription != null) {
                    if (_tmpDeviceDescription.getModelNumber() == null) {
                        statement.bindNull(34);
                    } else {
                        statement.bindString(34, _tmpDeviceDescription.getModelNumber());
                    }

                    if (_tmpDeviceDescription.getModelName() == null) {
                        statement.bindNull(35);
                    } else {
                        statement.bindString(35, _tmpDeviceDescription.getModelName());
                    }

                    if (_tmpDeviceDescription.getSerialNumber() == null) {
                        statement.bindNull(36);
                    } else {
                        statement.bindString(36, _tmpDeviceDescription.getSerialNumber());
                    }

                    if (_tmpDeviceDescription.getManufacturer() == null) {
                        statement.bindNull(37);
                    } else {
                        statement.bindString(37, _tmpDeviceDescription.getManufacturer());
                    }

                    if (_tmpDeviceDescription.getManufacturerUrl() == null) {
                        statement.bindNull(38);
                    } else {
                        statement.bindString(38, _tmpDeviceDescription.getManufacturerUrl());
                    }
                } else {
                    statement.bindNull(34);

                    statement.bindNull(35);

                    statement.bindNull(36);

                    statement.bindNull(37);

                    statement.bindNull(38);
                }

                // A null security object clears lockData, locId and accessDetails on every row
                // this update matches.
                final LockInfo _tmpSecurity = value.getSecurity();
                if (_tmpSecurity != null) {
                    if (_tmpSecurity.getLockData() == null) {
                        statement.bindNull(39);
                    } else {
                        statement.bindString(39, _tmpSecurity.getLockData());
                    }

                    if (_tmpSecurity.getLocId() == null) {
                        statement.bindNull(40);
                    } else {
                        statement.bindLong(40, _tmpSecurity.getLocId());
                    }

                    String _tmp_10;
                    _tmp_10 = JsonUtils.toJsonAccessDetailList(_tmpSecurity.getAccessDetails());
                    if (_tmp_10 == null) {
                        statement.bindNull(41);
                    } else {
                        statement.bindString(41, _tmp_10);
                    }
                } else {
                    statement.bindNull(39);

                    statement.bindNull(40);

                    statement.bindNull(41);
                }

                // Placeholder 42 is the WHERE key, one past the 41 SET values. Example: a Thing
                // with mac_id m updates every row whose mac_id equals m, and a null mac_id matches
                // none.
                if (value.getMacId() == null) {
                    statement.bindNull(42);
                } else {
                    statement.bindString(42, value.getMacId());
                }
            }

            @Override
            public String createQuery() {
                // With OR ABORT, a constraint violation undoes this statement's changes and raises
                // an exception to the caller. A Thing whose mac_id matches no row simply changes
                // zero rows without error.
                return "UPDATE OR ABORT `thing_data` SET `id` = ?,`mac_id` = ?,`server_id` = ?,`action` = ?,`type` = ?,`time_stamp` = ?,`thing_accessories` = ?,`admins` = ?,`user_access` = ?,`is_online` = ?,`is_registered` = ?,`is_newly_added` = ?,`can_change_thing_type` = ?,`is_linkable_thing` = ?,`model` = ?,`version` = ?,`initial_model` = ?,`initial_version` = ?,`build_number` = ?,`group_by` = ?,`room_name` = ?,`hardware_connected_ssid` = ?,`sub_version` = ?,`connectivity_timestamp` = ?,`SDK_version` = ?,`password` = ?,`customField` = ?,`place_id` = ?,`place_type` = ?,`place_name` = ?,`latitude` = ?,`longitude` = ?,`can_edit_location` = ?,`model_number` = ?,`model_name` = ?,`serial_number` = ?,`manufacturer` = ?,`manufacturer_url` = ?,`lockData` = ?,`locId` = ?,`accessDetails` = ? WHERE `mac_id` = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // No placeholders, so nothing is bound before this statement runs. It empties
                // thing_data entirely.
                final String query = "DELETE FROM thing_data";
                return query;
            }
        };
        this.deleteByMacIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // A single placeholder for mac_id. deleteByMacId fills it as index 1 each time it
                // acquires the statement.
                final String query = "DELETE from thing_data where mac_id=?";
                return query;
            }
        };
    }

    /**
     * Runs the insert inside its own transaction. setTransactionSuccessful must come after insert
     * and before endTransaction. If insert throws, that flag is never set and endTransaction in
     * the finally block rolls the row back.
     */
    @Override
    public void insertThing(Thing thing) {
        this.database.beginTransaction();
        try {
            // The adapter binds the Thing through the bind override above and executes the INSERT
            // OR REPLACE.
            insertionAdapter.insert(thing);
            this.database.setTransactionSuccessful();
        } finally {
            // Runs on success and on failure, so the transaction is always closed and the database
            // lock released.
            this.database.endTransaction();
        }
    }

    /**
     * Returns how many rows were removed. Example: two rows with the same mac_id gives 2. A null
     * macId binds NULL, which matches no row, so it returns 0.
     */
    @Override
    public int deleteByMacId(String macId) {
        // The shared statement is acquired before the transaction and released only in the finally
        // block. Later calls can then reuse the compiled statement instead of preparing the SQL
        // again.
        final SupportSQLiteStatement _stmt = deleteByMacIdStatement.acquire();
        this.database.beginTransaction();
        try {
            // The only placeholder is mac_id, at index 1.
            int _argIndex = 1;
            if (macId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, macId);
            }
            // executeUpdateDelete reports the number of rows changed. That count is what the
            // caller receives, captured before the transaction is marked successful.
            final int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            // Released after endTransaction, even when execution threw, so the shared statement
            // goes back for reuse and is not left held.
            deleteByMacIdStatement.release(_stmt);
        }
    }

    /**
     * Blocking read that returns every row whose id column equals the first argument and whose
     * is_registered flag equals the second. The argument named place_id is compared with the id
     * column; the separate place_id column is not consulted.
     */
    @Override
    public List<Thing> getThings(String place_id, boolean is_registered) {
        final String _sql = "SELECT * from thing_data where id=? AND is_registered=?";
        // Takes a query object from Room's pool with two argument slots. It must be released after
        // use, which the finally block below does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (place_id == null) {
            _statement.bindNull(_argIndex);
        } else {
            // A null first argument binds NULL, and id = NULL never matches, so the method then
            // returns an empty list.
            _statement.bindString(_argIndex, place_id);
        }
        _argIndex = 2;
        final int _tmp;
        // true is bound as 1 and false as 0, matching how the insert binder stored is_registered.
        // Passing true finds rows written with isRegistered() true.
        _tmp = is_registered ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        // Runs the query on the calling thread. Room rejects this call on the main thread unless
        // the database was built to allow main-thread queries.
        final Cursor _cursor = database.query(_statement);
        try {
            // Each column position is resolved once by name before the loop rather than per row.
            // getColumnIndexOrThrow raises an IllegalArgumentException if thing_data lacks any of
            // these columns.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfMacId = _cursor.getColumnIndexOrThrow("mac_id");
            final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            final int _cursorIndexOfAction = _cursor.getColumnIndexOrThrow("action");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("time_stamp");
            final int _cursorIndexOfThingAccessories = _cursor.getColumnIndexOrThrow("thing_accessories");
            final int _cursorIndexOfAdmins = _cursor.getColumnIndexOrThrow("admins");
            final int _cursorIndexOfUserAccess = _cursor.getColumnIndexOrThrow("user_access");
            final int _cursorIndexOfIsOnline = _cursor.getColumnIndexOrThrow("is_online");
            final int _cursorIndexOfIsRegistered = _cursor.getColumnIndexOrThrow("is_registered");
            final int _cursorIndexOfIsNewlyAdded = _cursor.getColumnIndexOrThrow("is_newly_added");
            final int _cursorIndexOfCanChangeThingType = _cursor.getColumnIndexOrThrow("can_change_thing_type");
            final int _cursorIndexOfIsLinkable = _cursor.getColumnIndexOrThrow("is_linkable_thing");
            final int _cursorIndexOfModel = _cursor.getColumnIndexOrThrow("model");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfInitialModel = _cursor.getColumnIndexOrThrow("initial_model");
            final int _cursorIndexOfInitialVersion = _cursor.getColumnIndexOrThrow("initial_version");
            final int _cursorIndexOfBuildNumber = _cursor.getColumnIndexOrThrow("build_number");
            final int _cursorIndexOfGroupBy = _cursor.getColumnIndexOrThrow("group_by");
            final int _cursorIndexOfRoomName = _cursor.getColumnIndexOrThrow("room_name");
            final int _cursorIndexOfHardwareConnectedSsid = _cursor.getColumnIndexOrThrow("hardware_connected_ssid");
            final int _cursorIndexOfSubVersion = _cursor.getColumnIndexOrThrow("sub_version");
            final int _cursorIndexOfConnectivityTimestamp = _cursor.getColumnIndexOrThrow("connectivity_timestamp");
            final int _cursorIndexOfSdkVersion = _cursor.getColumnIndexOrThrow("SDK_version");
            final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
            final int _cursorIndexOfCustomFields = _cursor.getColumnIndexOrThrow("customField");
            final int _cursorIndexOfPlaceId = _cursor.getColumnIndexOrThrow("place_id");
            final int _cursorIndexOfPlaceType = _cursor.getColumnIndexOrThrow("place_type");
            final int _cursorIndexOfPlaceName = _cursor.getColumnIndexOrThrow("place_name");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfCanEditLocation = _cursor.getColumnIndexOrThrow("can_edit_location");
            final int _cursorIndexOfModelNumber = _cursor.getColumnIndexOrThrow("model_number");
            final int _cursorIndexOfModelName = _cursor.getColumnIndexOrThrow("model_name");
            final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serial_number");
            final int _cursorIndexOfManufacturer = _cursor.getColumnIndexOrThrow("manufacturer");
            final int _cursorIndexOfManufacturerUrl = _cursor.getColumnIndexOrThrow("manufacturer_url");
            final int _cursorIndexOfLockData = _cursor.getColumnIndexOrThrow("lockData");
            final int _cursorIndexOfLocId = _cursor.getColumnIndexOrThrow("locId");
            final int _cursorIndexOfAccessDetails = _cursor.getColumnIndexOrThrow("accessDetails");
            // The list is sized to the row count up front. With no matching rows it is empty,
            // never null.
            final List<Thing> _result = new ArrayList<Thing>(_cursor.getCount());
            // moveToNext starts before the first row, so each row is visited exactly once and in
            // the order SQLite returns them. No ORDER BY is given.
            while(_cursor.moveToNext()) {
                final Thing _item;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpMacId;
                _tmpMacId = _cursor.getString(_cursorIndexOfMacId);
                final String _tmpServerId;
                _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
                final String _tmpAction;
                _tmpAction = _cursor.getString(_cursorIndexOfAction);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final long _tmpTimeStamp;
                _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                final ArrayList<ThingAccessory> _tmpThingAccessories;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfThingAccessories);
                // The stored JSON text, or null for a NULL column, is decoded back into an
                // ArrayList by the matching JsonUtils reader.
                _tmpThingAccessories = JsonUtils.fromJsonThingAccessoryList(_tmp_1);
                final ArrayList<String> _tmpAdmins;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfAdmins);
                _tmpAdmins = JsonUtils.fromJsonStringList(_tmp_2);
                final ArrayList<UserGroup> _tmpUserAccess;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfUserAccess);
                _tmpUserAccess = JsonUtils.fromJsonUserGroupList(_tmp_3);
                final boolean _tmpIsOnline;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsOnline);
                // Any non-zero value means true, the inverse of the 1/0 rule used when writing.
                _tmpIsOnline = _tmp_4 != 0;
                final boolean _tmpIsRegistered;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsRegistered);
                _tmpIsRegistered = _tmp_5 != 0;
                final boolean _tmpIsNewlyAdded;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfIsNewlyAdded);
                _tmpIsNewlyAdded = _tmp_6 != 0;
                final boolean _tmpCanChangeThingType;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfCanChangeThingType);
                _tmpCanChangeThingType = _tmp_7 != 0;
                final boolean _tmpIsLinkable;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfIsLinkable);
                _tmpIsLinkable = _tmp_8 != 0;
                final String _tmpModel;
                _tmpModel = _cursor.getString(_cursorIndexOfModel);
                final String _tmpVersion;
                _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                final String _tmpInitialModel;
                _tmpInitialModel = _cursor.getString(_cursorIndexOfInitialModel);
                final String _tmpInitialVersion;
                _tmpInitialVersion = _cursor.getString(_cursorIndexOfInitialVersion);
                final int _tmpBuildNumber;
                _tmpBuildNumber = _cursor.getInt(_cursorIndexOfBuildNumber);
                final String _tmpGroupBy;
                _tmpGroupBy = _cursor.getString(_cursorIndexOfGroupBy);
                final String _tmpRoomName;
                _tmpRoomName = _cursor.getString(_cursorIndexOfRoomName);
                final String _tmpHardwareConnectedSsid;
                _tmpHardwareConnectedSsid = _cursor.getString(_cursorIndexOfHardwareConnectedSsid);
                final float _tmpSubVersion;
                // Reads sub_version back as a float, undoing the widening to double done at write
                // time.
                _tmpSubVersion = _cursor.getFloat(_cursorIndexOfSubVersion);
                final long _tmpConnectivityTimestamp;
                _tmpConnectivityTimestamp = _cursor.getLong(_cursorIndexOfConnectivityTimestamp);
                final int _tmpSdkVersion;
                _tmpSdkVersion = _cursor.getInt(_cursorIndexOfSdkVersion);
                final String _tmpPassword;
                _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                final HashMap<String, String> _tmpCustomFields;
                final String _tmp_9;
                _tmp_9 = _cursor.getString(_cursorIndexOfCustomFields);
                _tmpCustomFields = JsonUtils.fromJsonStringMap(_tmp_9);
                final PlaceInfo _tmpState;
                // PlaceInfo becomes null only when all six of its columns are NULL. A row written
                // with a non-null state always has numbers in latitude, longitude and
                // can_edit_location, so it fails this test and is rebuilt as an object.
                if (_cursor.isNull(_cursorIndexOfPlaceId) && _cursor.isNull(_cursorIndexOfPlaceType) && _cursor.isNull(_cursorIndexOfPlaceName) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfCanEditLocation)) {
                    _tmpState = null;
                } else {
                    final String _tmpPlaceId;
                    _tmpPlaceId = _cursor.getString(_cursorIndexOfPlaceId);
                    final String _tmpPlaceType;
                    _tmpPlaceType = _cursor.getString(_cursorIndexOfPlaceType);
                    final String _tmpPlaceName;
                    _tmpPlaceName = _cursor.getString(_cursorIndexOfPlaceName);
                    final double _tmpLatitude;
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                    final double _tmpLongitude;
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                    final boolean _tmpCanEditLocation;
                    final int _tmp_10;
                    _tmp_10 = _cursor.getInt(_cursorIndexOfCanEditLocation);
                    _tmpCanEditLocation = _tmp_10 != 0;
                    // The constructor takes place ID, type, name, latitude, longitude and the edit
                    // flag, in the same order as columns 28 to 33.
                    _tmpState = new PlaceInfo(_tmpPlaceId,_tmpPlaceType,_tmpPlaceName,_tmpLatitude,_tmpLongitude,_tmpCanEditLocation);
                }
                final DeviceDescription _tmpDeviceDescription;
                // DeviceDescription is null only when all five string columns are NULL. One
                // non-null field, say a serial number, is enough to build the object with the
                // other four left null.
                if (_cursor.isNull(_cursorIndexOfModelNumber) && _cursor.isNull(_cursorIndexOfModelName) && _cursor.isNull(_cursorIndexOfSerialNumber) && _cursor.isNull(_cursorIndexOfManufacturer) && _cursor.isNull(_cursorIndexOfManufacturerUrl)) {
                    _tmpDeviceDescription = null;
                } else {
                    final String _tmpModelNumber;
                    _tmpModelNumber = _cursor.getString(_cursorIndexOfModelNumber);
                    final String _tmpModelName;
                    _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
                    final String _tmpSerialNumber;
                    _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                    final String _tmpManufacturer;
                    _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
                    final String _tmpManufacturerUrl;
                    _tmpManufacturerUrl = _cursor.getString(_cursorIndexOfManufacturerUrl);
                    _tmpDeviceDescription = new DeviceDescription(_tmpModelNumber,_tmpModelName,_tmpSerialNumber,_tmpManufacturer,_tmpManufacturerUrl);
                }
                final LockInfo _tmpSecurity;
                // LockInfo is rebuilt unless lockData, locId and accessDetails are all NULL.
                if (_cursor.isNull(_cursorIndexOfLockData) && _cursor.isNull(_cursorIndexOfLocId) && _cursor.isNull(_cursorIndexOfAccessDetails)) {
                    _tmpSecurity = null;
                } else {
                    final String _tmpLockData;
                    _tmpLockData = _cursor.getString(_cursorIndexOfLockData);
                    final Integer _tmpLocId;
                    // locId is read through an isNull check so that a NULL stays a null Integer
                    // instead of becoming a number.
                    if (_cursor.isNull(_cursorIndexOfLocId)) {
                        _tmpLocId = null;
                    } else {
                        _tmpLocId = _cursor.getInt(_cursorIndexOfLocId);
                    }
                    final ArrayList<AccessDetail> _tmpAccessDetails;
                    final String _tmp_11;
                    _tmp_11 = _cursor.getString(_cursorIndexOfAccessDetails);
                    _tmpAccessDetails = JsonUtils.fromJsonAccessDetailList(_tmp_11);
                    _tmpSecurity = new LockInfo(_tmpLockData,_tmpLocId,_tmpAccessDetails);
                }
                // The constructor's argument order differs from the column order. State comes
                // right after the timestamp, device description after the online flag, and
                // security just before the custom fields. A new field must be slotted into this
                // call by parameter position, not by column position.
                _item = new Thing(_tmpId,_tmpMacId,_tmpServerId,_tmpAction,_tmpType,_tmpTimeStamp,_tmpState,_tmpThingAccessories,_tmpAdmins,_tmpUserAccess,_tmpIsOnline,_tmpDeviceDescription,_tmpIsRegistered,_tmpIsNewlyAdded,_tmpCanChangeThingType,_tmpIsLinkable,_tmpModel,_tmpVersion,_tmpInitialModel,_tmpInitialVersion,_tmpBuildNumber,_tmpGroupBy,_tmpRoomName,_tmpHardwareConnectedSsid,_tmpSubVersion,_tmpConnectivityTimestamp,_tmpSdkVersion,_tmpPassword,_tmpSecurity,_tmpCustomFields);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released on every exit path, including
            // when column lookup or JSON decoding throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Uses the same SQL and the same bindings as getThings. For equal arguments the two methods
     * return lists with equal contents.
     */
    @Override
    public List<Thing> getThingsWithFlag(String place_id, boolean is_registered) {
        final String _sql = "SELECT * from thing_data where id=? AND is_registered=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (place_id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, place_id);
        }
        _argIndex = 2;
        final int _tmp;
        _tmp = is_registered ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        // Blocks the caller until the full result has been read. As with getThings, the first
        // argument is matched against the id column.
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfMacId = _cursor.getColumnIndexOrThrow("mac_id");
            final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            final int _cursorIndexOfAction = _cursor.getColumnIndexOrThrow("action");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("time_stamp");
            final int _cursorIndexOfThingAccessories = _cursor.getColumnIndexOrThrow("thing_accessories");
            final int _cursorIndexOfAdmins = _cursor.getColumnIndexOrThrow("admins");
            final int _cursorIndexOfUserAccess = _cursor.getColumnIndexOrThrow("user_access");
            final int _cursorIndexOfIsOnline = _cursor.getColumnIndexOrThrow("is_online");
            final int _cursorIndexOfIsRegistered = _cursor.getColumnIndexOrThrow("is_registered");
            final int _cursorIndexOfIsNewlyAdded = _cursor.getColumnIndexOrThrow("is_newly_added");
            final int _cursorIndexOfCanChangeThingType = _cursor.getColumnIndexOrThrow("can_change_thing_type");
            final int _cursorIndexOfIsLinkable = _cursor.getColumnIndexOrThrow("is_linkable_thing");
            final int _cursorIndexOfModel = _cursor.getColumnIndexOrThrow("model");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfInitialModel = _cursor.getColumnIndexOrThrow("initial_model");
            final int _cursorIndexOfInitialVersion = _cursor.getColumnIndexOrThrow("initial_version");
            final int _cursorIndexOfBuildNumber = _cursor.getColumnIndexOrThrow("build_number");
            final int _cursorIndexOfGroupBy = _cursor.getColumnIndexOrThrow("group_by");
            final int _cursorIndexOfRoomName = _cursor.getColumnIndexOrThrow("room_name");
            final int _cursorIndexOfHardwareConnectedSsid = _cursor.getColumnIndexOrThrow("hardware_connected_ssid");
            final int _cursorIndexOfSubVersion = _cursor.getColumnIndexOrThrow("sub_version");
            final int _cursorIndexOfConnectivityTimestamp = _cursor.getColumnIndexOrThrow("connectivity_timestamp");
            final int _cursorIndexOfSdkVersion = _cursor.getColumnIndexOrThrow("SDK_version");
            final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
            final int _cursorIndexOfCustomFields = _cursor.getColumnIndexOrThrow("customField");
            final int _cursorIndexOfPlaceId = _cursor.getColumnIndexOrThrow("place_id");
            final int _cursorIndexOfPlaceType = _cursor.getColumnIndexOrThrow("place_type");
            final int _cursorIndexOfPlaceName = _cursor.getColumnIndexOrThrow("place_name");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfCanEditLocation = _cursor.getColumnIndexOrThrow("can_edit_location");
            final int _cursorIndexOfModelNumber = _cursor.getColumnIndexOrThrow("model_number");
            final int _cursorIndexOfModelName = _cursor.getColumnIndexOrThrow("model_name");
            final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serial_number");
            final int _cursorIndexOfManufacturer = _cursor.getColumnIndexOrThrow("manufacturer");
            final int _cursorIndexOfManufacturerUrl = _cursor.getColumnIndexOrThrow("manufacturer_url");
            final int _cursorIndexOfLockData = _cursor.getColumnIndexOrThrow("lockData");
            final int _cursorIndexOfLocId = _cursor.getColumnIndexOrThrow("locId");
            final int _cursorIndexOfAccessDetails = _cursor.getColumnIndexOrThrow("accessDetails");
            // Capacity comes from the cursor's row count, so adding rows during the loop never
            // needs to grow the list.
            final List<Thing> _result = new ArrayList<Thing>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Thing _item;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpMacId;
                _tmpMacId = _cursor.getString(_cursorIndexOfMacId);
                final String _tmpServerId;
                _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
                final String _tmpAction;
                _tmpAction = _cursor.getString(_cursorIndexOfAction);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final long _tmpTimeStamp;
                _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                final ArrayList<ThingAccessory> _tmpThingAccessories;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfThingAccessories);
                _tmpThingAccessories = JsonUtils.fromJsonThingAccessoryList(_tmp_1);
                final ArrayList<String> _tmpAdmins;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfAdmins);
                _tmpAdmins = JsonUtils.fromJsonStringList(_tmp_2);
                final ArrayList<UserGroup> _tmpUserAccess;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfUserAccess);
                _tmpUserAccess = JsonUtils.fromJsonUserGroupList(_tmp_3);
                final boolean _tmpIsOnline;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsOnline);
                _tmpIsOnline = _tmp_4 != 0;
                final boolean _tmpIsRegistered;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsRegistered);
                _tmpIsRegistered = _tmp_5 != 0;
                final boolean _tmpIsNewlyAdded;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfIsNewlyAdded);
                _tmpIsNewlyAdded = _tmp_6 != 0;
                final boolean _tmpCanChangeThingType;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfCanChangeThingType);
                _tmpCanChangeThingType = _tmp_7 != 0;
                final boolean _tmpIsLinkable;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfIsLinkable);
                _tmpIsLinkable = _tmp_8 != 0;
                final String _tmpModel;
                _tmpModel = _cursor.getString(_cursorIndexOfModel);
                final String _tmpVersion;
                _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                final String _tmpInitialModel;
                _tmpInitialModel = _cursor.getString(_cursorIndexOfInitialModel);
                final String _tmpInitialVersion;
                _tmpInitialVersion = _cursor.getString(_cursorIndexOfInitialVersion);
                final int _tmpBuildNumber;
                _tmpBuildNumber = _cursor.getInt(_cursorIndexOfBuildNumber);
                final String _tmpGroupBy;
                _tmpGroupBy = _cursor.getString(_cursorIndexOfGroupBy);
                final String _tmpRoomName;
                _tmpRoomName = _cursor.getString(_cursorIndexOfRoomName);
                final String _tmpHardwareConnectedSsid;
                _tmpHardwareConnectedSsid = _cursor.getString(_cursorIndexOfHardwareConnectedSsid);
                final float _tmpSubVersion;
                _tmpSubVersion = _cursor.getFloat(_cursorIndexOfSubVersion);
                final long _tmpConnectivityTimestamp;
                _tmpConnectivityTimestamp = _cursor.getLong(_cursorIndexOfConnectivityTimestamp);
                final int _tmpSdkVersion;
                _tmpSdkVersion = _cursor.getInt(_cursorIndexOfSdkVersion);
                final String _tmpPassword;
                _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                final HashMap<String, String> _tmpCustomFields;
                final String _tmp_9;
                _tmp_9 = _cursor.getString(_cursorIndexOfCustomFields);
                _tmpCustomFields = JsonUtils.fromJsonStringMap(_tmp_9);
                final PlaceInfo _tmpState;
                // The same six-column NULL test as elsewhere decides whether the Thing carries a
                // PlaceInfo.
                if (_cursor.isNull(_cursorIndexOfPlaceId) && _cursor.isNull(_cursorIndexOfPlaceType) && _cursor.isNull(_cursorIndexOfPlaceName) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfCanEditLocation)) {
                    _tmpState = null;
                } else {
                    final String _tmpPlaceId;
                    _tmpPlaceId = _cursor.getString(_cursorIndexOfPlaceId);
                    final String _tmpPlaceType;
                    _tmpPlaceType = _cursor.getString(_cursorIndexOfPlaceType);
                    final String _tmpPlaceName;
                    _tmpPlaceName = _cursor.getString(_cursorIndexOfPlaceName);
                    final double _tmpLatitude;
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                    final double _tmpLongitude;
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                    final boolean _tmpCanEditLocation;
                    final int _tmp_10;
                    _tmp_10 = _cursor.getInt(_cursorIndexOfCanEditLocation);
                    _tmpCanEditLocation = _tmp_10 != 0;
                    _tmpState = new PlaceInfo(_tmpPlaceId,_tmpPlaceType,_tmpPlaceName,_tmpLatitude,_tmpLongitude,_tmpCanEditLocation);
                }
                final DeviceDescription _tmpDeviceDescription;
                if (_cursor.isNull(_cursorIndexOfModelNumber) && _cursor.isNull(_cursorIndexOfModelName) && _cursor.isNull(_cursorIndexOfSerialNumber) && _cursor.isNull(_cursorIndexOfManufacturer) && _cursor.isNull(_cursorIndexOfManufacturerUrl)) {
                    _tmpDeviceDescription = null;
                } else {
                    final String _tmpModelNumber;
                    _tmpModelNumber = _cursor.getString(_cursorIndexOfModelNumber);
                    final String _tmpModelName;
                    _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
                    final String _tmpSerialNumber;
                    _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                    final String _tmpManufacturer;
                    _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
                    final String _tmpManufacturerUrl;
                    _tmpManufacturerUrl = _cursor.getString(_cursorIndexOfManufacturerUrl);
                    _tmpDeviceDescription = new DeviceDescription(_tmpModelNumber,_tmpModelName,_tmpSerialNumber,_tmpManufacturer,_tmpManufacturerUrl);
                }
                final LockInfo _tmpSecurity;
                // A row counts as having security data if any one of its three lock columns is
                // non-NULL.
                if (_cursor.isNull(_cursorIndexOfLockData) && _cursor.isNull(_cursorIndexOfLocId) && _cursor.isNull(_cursorIndexOfAccessDetails)) {
                    _tmpSecurity = null;
                } else {
                    final String _tmpLockData;
                    _tmpLockData = _cursor.getString(_cursorIndexOfLockData);
                    final Integer _tmpLocId;
                    if (_cursor.isNull(_cursorIndexOfLocId)) {
                        _tmpLocId = null;
                    } else {
                        // getInt here is reached only after isNull has ruled out NULL, so locId
                        // holds a stored number.
                        _tmpLocId = _cursor.getInt(_cursorIndexOfLocId);
                    }
                    final ArrayList<AccessDetail> _tmpAccessDetails;
                    final String _tmp_11;
                    _tmp_11 = _cursor.getString(_cursorIndexOfAccessDetails);
                    _tmpAccessDetails = JsonUtils.fromJsonAccessDetailList(_tmp_11);
                    _tmpSecurity = new LockInfo(_tmpLockData,_tmpLocId,_tmpAccessDetails);
                }
                // Argument positions must match the Thing constructor exactly. Swapping two
                // same-typed values, such as model and version, would compile but mislabel the
                // data.
                _item = new Thing(_tmpId,_tmpMacId,_tmpServerId,_tmpAction,_tmpType,_tmpTimeStamp,_tmpState,_tmpThingAccessories,_tmpAdmins,_tmpUserAccess,_tmpIsOnline,_tmpDeviceDescription,_tmpIsRegistered,_tmpIsNewlyAdded,_tmpCanChangeThingType,_tmpIsLinkable,_tmpModel,_tmpVersion,_tmpInitialModel,_tmpInitialVersion,_tmpBuildNumber,_tmpGroupBy,_tmpRoomName,_tmpHardwareConnectedSsid,_tmpSubVersion,_tmpConnectivityTimestamp,_tmpSdkVersion,_tmpPassword,_tmpSecurity,_tmpCustomFields);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Releasing the statement returns it to Room's query pool for reuse by later queries.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up one Thing by mac_id and id and returns null when none matches. If several rows
     * match, only the first row the cursor yields is used, and without ORDER BY that row's choice
     * is left to SQLite.
     */
    @Override
    public Thing getThing(String mac_id, String place_id) {
        // mac_id is bound first and id second, following the order of the placeholders in this
        // SQL, which also matches the parameter order.
        final String _sql = "SELECT * from thing_data where mac_id=? AND id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (mac_id == null) {
            _statement.bindNull(_argIndex);
        } else {
            // A null mac_id binds NULL, so no row can match, and the method returns null.
            _statement.bindString(_argIndex, mac_id);
        }
        _argIndex = 2;
        if (place_id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, place_id);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfMacId = _cursor.getColumnIndexOrThrow("mac_id");
            final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            final int _cursorIndexOfAction = _cursor.getColumnIndexOrThrow("action");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("time_stamp");
            final int _cursorIndexOfThingAccessories = _cursor.getColumnIndexOrThrow("thing_accessories");
            final int _cursorIndexOfAdmins = _cursor.getColumnIndexOrThrow("admins");
            final int _cursorIndexOfUserAccess = _cursor.getColumnIndexOrThrow("user_access");
            final int _cursorIndexOfIsOnline = _cursor.getColumnIndexOrThrow("is_online");
            final int _cursorIndexOfIsRegistered = _cursor.getColumnIndexOrThrow("is_registered");
            final int _cursorIndexOfIsNewlyAdded = _cursor.getColumnIndexOrThrow("is_newly_added");
            final int _cursorIndexOfCanChangeThingType = _cursor.getColumnIndexOrThrow("can_change_thing_type");
            final int _cursorIndexOfIsLinkable = _cursor.getColumnIndexOrThrow("is_linkable_thing");
            final int _cursorIndexOfModel = _cursor.getColumnIndexOrThrow("model");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfInitialModel = _cursor.getColumnIndexOrThrow("initial_model");
            final int _cursorIndexOfInitialVersion = _cursor.getColumnIndexOrThrow("initial_version");
            final int _cursorIndexOfBuildNumber = _cursor.getColumnIndexOrThrow("build_number");
            final int _cursorIndexOfGroupBy = _cursor.getColumnIndexOrThrow("group_by");
            final int _cursorIndexOfRoomName = _cursor.getColumnIndexOrThrow("room_name");
            final int _cursorIndexOfHardwareConnectedSsid = _cursor.getColumnIndexOrThrow("hardware_connected_ssid");
            final int _cursorIndexOfSubVersion = _cursor.getColumnIndexOrThrow("sub_version");
            final int _cursorIndexOfConnectivityTimestamp = _cursor.getColumnIndexOrThrow("connectivity_timestamp");
            final int _cursorIndexOfSdkVersion = _cursor.getColumnIndexOrThrow("SDK_version");
            final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
            final int _cursorIndexOfCustomFields = _cursor.getColumnIndexOrThrow("customField");
            final int _cursorIndexOfPlaceId = _cursor.getColumnIndexOrThrow("place_id");
            final int _cursorIndexOfPlaceType = _cursor.getColumnIndexOrThrow("place_type");
            final int _cursorIndexOfPlaceName = _cursor.getColumnIndexOrThrow("place_name");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfCanEditLocation = _cursor.getColumnIndexOrThrow("can_edit_location");
            final int _cursorIndexOfModelNumber = _cursor.getColumnIndexOrThrow("model_number");
            final int _cursorIndexOfModelName = _cursor.getColumnIndexOrThrow("model_name");
            final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serial_number");
            final int _cursorIndexOfManufacturer = _cursor.getColumnIndexOrThrow("manufacturer");
            final int _cursorIndexOfManufacturerUrl = _cursor.getColumnIndexOrThrow("manufacturer_url");
            final int _cursorIndexOfLockData = _cursor.getColumnIndexOrThrow("lockData");
            final int _cursorIndexOfLocId = _cursor.getColumnIndexOrThrow("locId");
            final int _cursorIndexOfAccessDetails = _cursor.getColumnIndexOrThrow("accessDetails");
            final Thing _result;
            // moveToFirst returns false for an empty result, which leads to the null return below.
            // Only one row is ever converted.
            if(_cursor.moveToFirst()) {
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpMacId;
                _tmpMacId = _cursor.getString(_cursorIndexOfMacId);
                final String _tmpServerId;
                _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
                final String _tmpAction;
                _tmpAction = _cursor.getString(_cursorIndexOfAction);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final long _tmpTimeStamp;
                _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                final ArrayList<ThingAccessory> _tmpThingAccessories;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfThingAccessories);
                // Local variable suffixes start one lower here than in the list readers; they
                // carry no meaning beyond keeping names unique.
                _tmpThingAccessories = JsonUtils.fromJsonThingAccessoryList(_tmp);
                final ArrayList<String> _tmpAdmins;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfAdmins);
                _tmpAdmins = JsonUtils.fromJsonStringList(_tmp_1);
                final ArrayList<UserGroup> _tmpUserAccess;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfUserAccess);
                _tmpUserAccess = JsonUtils.fromJsonUserGroupList(_tmp_2);
                final boolean _tmpIsOnline;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsOnline);
                _tmpIsOnline = _tmp_3 != 0;
                final boolean _tmpIsRegistered;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsRegistered);
                _tmpIsRegistered = _tmp_4 != 0;
                final boolean _tmpIsNewlyAdded;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsNewlyAdded);
                _tmpIsNewlyAdded = _tmp_5 != 0;
                final boolean _tmpCanChangeThingType;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfCanChangeThingType);
                _tmpCanChangeThingType = _tmp_6 != 0;
                final boolean _tmpIsLinkable;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfIsLinkable);
                _tmpIsLinkable = _tmp_7 != 0;
                final String _tmpModel;
                _tmpModel = _cursor.getString(_cursorIndexOfModel);
                final String _tmpVersion;
                _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                final String _tmpInitialModel;
                _tmpInitialModel = _cursor.getString(_cursorIndexOfInitialModel);
                final String _tmpInitialVersion;
                _tmpInitialVersion = _cursor.getString(_cursorIndexOfInitialVersion);
                final int _tmpBuildNumber;
                _tmpBuildNumber = _cursor.getInt(_cursorIndexOfBuildNumber);
                final String _tmpGroupBy;
                _tmpGroupBy = _cursor.getString(_cursorIndexOfGroupBy);
                final String _tmpRoomName;
                _tmpRoomName = _cursor.getString(_cursorIndexOfRoomName);
                final String _tmpHardwareConnectedSsid;
                _tmpHardwareConnectedSsid = _cursor.getString(_cursorIndexOfHardwareConnectedSsid);
                final float _tmpSubVersion;
                _tmpSubVersion = _cursor.getFloat(_cursorIndexOfSubVersion);
                final long _tmpConnectivityTimestamp;
                _tmpConnectivityTimestamp = _cursor.getLong(_cursorIndexOfConnectivityTimestamp);
                final int _tmpSdkVersion;
                _tmpSdkVersion = _cursor.getInt(_cursorIndexOfSdkVersion);
                final String _tmpPassword;
                _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                final HashMap<String, String> _tmpCustomFields;
                final String _tmp_8;
                _tmp_8 = _cursor.getString(_cursorIndexOfCustomFields);
                _tmpCustomFields = JsonUtils.fromJsonStringMap(_tmp_8);
                final PlaceInfo _tmpState;
                // The same all-NULL rule decides whether the single returned Thing has a location.
                if (_cursor.isNull(_cursorIndexOfPlaceId) && _cursor.isNull(_cursorIndexOfPlaceType) && _cursor.isNull(_cursorIndexOfPlaceName) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfCanEditLocation)) {
                    _tmpState = null;
                } else {
                    final String _tmpPlaceId;
                    _tmpPlaceId = _cursor.getString(_cursorIndexOfPlaceId);
                    final String _tmpPlaceType;
                    _tmpPlaceType = _cursor.getString(_cursorIndexOfPlaceType);
                    final String _tmpPlaceName;
                    _tmpPlaceName = _cursor.getString(_cursorIndexOfPlaceName);
                    final double _tmpLatitude;
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                    final double _tmpLongitude;
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                    final boolean _tmpCanEditLocation;
                    final int _tmp_9;
                    _tmp_9 = _cursor.getInt(_cursorIndexOfCanEditLocation);
                    _tmpCanEditLocation = _tmp_9 != 0;
                    _tmpState = new PlaceInfo(_tmpPlaceId,_tmpPlaceType,_tmpPlaceName,_tmpLatitude,_tmpLongitude,_tmpCanEditLocation);
                }
                final DeviceDescription _tmpDeviceDescription;
                if (_cursor.isNull(_cursorIndexOfModelNumber) && _cursor.isNull(_cursorIndexOfModelName) && _cursor.isNull(_cursorIndexOfSerialNumber) && _cursor.isNull(_cursorIndexOfManufacturer) && _cursor.isNull(_cursorIndexOfManufacturerUrl)) {
                    _tmpDeviceDescription = null;
                } else {
                    final String _tmpModelNumber;
                    _tmpModelNumber = _cursor.getString(_cursorIndexOfModelNumber);
                    final String _tmpModelName;
                    _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
                    final String _tmpSerialNumber;
                    _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                    final String _tmpManufacturer;
                    _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
                    final String _tmpManufacturerUrl;
                    _tmpManufacturerUrl = _cursor.getString(_cursorIndexOfManufacturerUrl);
                    _tmpDeviceDescription = new DeviceDescription(_tmpModelNumber,_tmpModelName,_tmpSerialNumber,_tmpManufacturer,_tmpManufacturerUrl);
                }
                final LockInfo _tmpSecurity;
                // A lone non-NULL locId is enough to produce a LockInfo, with lockData and access
                // details null or decoded as stored.
                if (_cursor.isNull(_cursorIndexOfLockData) && _cursor.isNull(_cursorIndexOfLocId) && _cursor.isNull(_cursorIndexOfAccessDetails)) {
                    _tmpSecurity = null;
                } else {
                    final String _tmpLockData;
                    _tmpLockData = _cursor.getString(_cursorIndexOfLockData);
                    final Integer _tmpLocId;
                    if (_cursor.isNull(_cursorIndexOfLocId)) {
                        _tmpLocId = null;
                    } else {
                        _tmpLocId = _cursor.getInt(_cursorIndexOfLocId);
                    }
                    final ArrayList<AccessDetail> _tmpAccessDetails;
                    final String _tmp_10;
                    _tmp_10 = _cursor.getString(_cursorIndexOfAccessDetails);
                    _tmpAccessDetails = JsonUtils.fromJsonAccessDetailList(_tmp_10);
                    _tmpSecurity = new LockInfo(_tmpLockData,_tmpLocId,_tmpAccessDetails);
                }
                // The single row becomes the result with the same constructor argument order used
                // by the list readers.
                _result = new Thing(_tmpId,_tmpMacId,_tmpServerId,_tmpAction,_tmpType,_tmpTimeStamp,_tmpState,_tmpThingAccessories,_tmpAdmins,_tmpUserAccess,_tmpIsOnline,_tmpDeviceDescription,_tmpIsRegistered,_tmpIsNewlyAdded,_tmpCanChangeThingType,_tmpIsLinkable,_tmpModel,_tmpVersion,_tmpInitialModel,_tmpInitialVersion,_tmpBuildNumber,_tmpGroupBy,_tmpRoomName,_tmpHardwareConnectedSsid,_tmpSubVersion,_tmpConnectivityTimestamp,_tmpSdkVersion,_tmpPassword,_tmpSecurity,_tmpCustomFields);
            } else {
                // Reached when no row matched. Callers must handle null instead of expecting an
                // exception.
                _result = null;
            }
            return _result;
        } finally {
            // Cleanup runs whether a Thing, null, or an exception comes out of the block above.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns rows whose id equals the first argument and whose group_by equals the second. Rows
     * with a NULL group_by can never be returned, since comparing with NULL is never true.
     */
    @Override
    public List<Thing> getThingsByFilter(String place_id, String group_by) {
        // Two string placeholders, bound in the order id then group_by.
        final String _sql = "SELECT * from thing_data where id=? AND group_by=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (place_id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, place_id);
        }
        _argIndex = 2;
        if (group_by == null) {
            _statement.bindNull(_argIndex);
        } else {
            // group_by is compared as exact text. Example: a row stored with group_by "Kitchen"
            // does not match "kitchen" under SQLite's default case-sensitive comparison.
            _statement.bindString(_argIndex, group_by);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfMacId = _cursor.getColumnIndexOrThrow("mac_id");
            final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            final int _cursorIndexOfAction = _cursor.getColumnIndexOrThrow("action");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("time_stamp");
            final int _cursorIndexOfThingAccessories = _cursor.getColumnIndexOrThrow("thing_accessories");
            final int _cursorIndexOfAdmins = _cursor.getColumnIndexOrThrow("admins");
            final int _cursorIndexOfUserAccess = _cursor.getColumnIndexOrThrow("user_access");
            final int _cursorIndexOfIsOnline = _cursor.getColumnIndexOrThrow("is_online");
            final int _cursorIndexOfIsRegistered = _cursor.getColumnIndexOrThrow("is_registered");
            final int _cursorIndexOfIsNewlyAdded = _cursor.getColumnIndexOrThrow("is_newly_added");
            final int _cursorIndexOfCanChangeThingType = _cursor.getColumnIndexOrThrow("can_change_thing_type");
            final int _cursorIndexOfIsLinkable = _cursor.getColumnIndexOrThrow("is_linkable_thing");
            final int _cursorIndexOfModel = _cursor.getColumnIndexOrThrow("model");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfInitialModel = _cursor.getColumnIndexOrThrow("initial_model");
            final int _cursorIndexOfInitialVersion = _cursor.getColumnIndexOrThrow("initial_version");
            final int _cursorIndexOfBuildNumber = _cursor.getColumnIndexOrThrow("build_number");
            final int _cursorIndexOfGroupBy = _cursor.getColumnIndexOrThrow("group_by");
            final int _cursorIndexOfRoomName = _cursor.getColumnIndexOrThrow("room_name");
            final int _cursorIndexOfHardwareConnectedSsid = _cursor.getColumnIndexOrThrow("hardware_connected_ssid");
            final int _cursorIndexOfSubVersion = _cursor.getColumnIndexOrThrow("sub_version");
            final int _cursorIndexOfConnectivityTimestamp = _cursor.getColumnIndexOrThrow("connectivity_timestamp");
            final int _cursorIndexOfSdkVersion = _cursor.getColumnIndexOrThrow("SDK_version");
            final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
            final int _cursorIndexOfCustomFields = _cursor.getColumnIndexOrThrow("customField");
            final int _cursorIndexOfPlaceId = _cursor.getColumnIndexOrThrow("place_id");
            final int _cursorIndexOfPlaceType = _cursor.getColumnIndexOrThrow("place_type");
            final int _cursorIndexOfPlaceName = _cursor.getColumnIndexOrThrow("place_name");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfCanEditLocation = _cursor.getColumnIndexOrThrow("can_edit_location");
            final int _cursorIndexOfModelNumber = _cursor.getColumnIndexOrThrow("model_number");
            final int _cursorIndexOfModelName = _cursor.getColumnIndexOrThrow("model_name");
            final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serial_number");
            final int _cursorIndexOfManufacturer = _cursor.getColumnIndexOrThrow("manufacturer");
            final int _cursorIndexOfManufacturerUrl = _cursor.getColumnIndexOrThrow("manufacturer_url");
            final int _cursorIndexOfLockData = _cursor.getColumnIndexOrThrow("lockData");
            final int _cursorIndexOfLocId = _cursor.getColumnIndexOrThrow("locId");
            final int _cursorIndexOfAccessDetails = _cursor.getColumnIndexOrThrow("accessDetails");
            // Empty when nothing matches, so callers can iterate without a null check.
            final List<Thing> _result = new ArrayList<Thing>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Thing _item;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpMacId;
                _tmpMacId = _cursor.getString(_cursorIndexOfMacId);
                final String _tmpServerId;
                _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
                final String _tmpAction;
                _tmpAction = _cursor.getString(_cursorIndexOfAction);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final long _tmpTimeStamp;
                _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                final ArrayList<ThingAccessory> _tmpThingAccessories;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfThingAccessories);
                _tmpThingAccessories = JsonUtils.fromJsonThingAccessoryList(_tmp);
                final ArrayList<String> _tmpAdmins;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfAdmins);
                _tmpAdmins = JsonUtils.fromJsonStringList(_tmp_1);
                final ArrayList<UserGroup> _tmpUserAccess;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfUserAccess);
                _tmpUserAccess = JsonUtils.fromJsonUserGroupList(_tmp_2);
                final boolean _tmpIsOnline;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsOnline);
                _tmpIsOnline = _tmp_3 != 0;
                final boolean _tmpIsRegistered;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsRegistered);
                _tmpIsRegistered = _tmp_4 != 0;
                final boolean _tmpIsNewlyAdded;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsNewlyAdded);
                _tmpIsNewlyAdded = _tmp_5 != 0;
                final boolean _tmpCanChangeThingType;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfCanChangeThingType);
                _tmpCanChangeThingType = _tmp_6 != 0;
                final boolean _tmpIsLinkable;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfIsLinkable);
                _tmpIsLinkable = _tmp_7 != 0;
                final String _tmpModel;
                _tmpModel = _cursor.getString(_cursorIndexOfModel);
                final String _tmpVersion;
                _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                final String _tmpInitialModel;
                _tmpInitialModel = _cursor.getString(_cursorIndexOfInitialModel);
                final String _tmpInitialVersion;
                _tmpInitialVersion = _cursor.getString(_cursorIndexOfInitialVersion);
                final int _tmpBuildNumber;
                _tmpBuildNumber = _cursor.getInt(_cursorIndexOfBuildNumber);
                final String _tmpGroupBy;
                _tmpGroupBy = _cursor.getString(_cursorIndexOfGroupBy);
                final String _tmpRoomName;
                _tmpRoomName = _cursor.getString(_cursorIndexOfRoomName);
                final String _tmpHardwareConnectedSsid;
                _tmpHardwareConnectedSsid = _cursor.getString(_cursorIndexOfHardwareConnectedSsid);
                final float _tmpSubVersion;
                _tmpSubVersion = _cursor.getFloat(_cursorIndexOfSubVersion);
                final long _tmpConnectivityTimestamp;
                _tmpConnectivityTimestamp = _cursor.getLong(_cursorIndexOfConnectivityTimestamp);
                final int _tmpSdkVersion;
                _tmpSdkVersion = _cursor.getInt(_cursorIndexOfSdkVersion);
                final String _tmpPassword;
                _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                final HashMap<String, String> _tmpCustomFields;
                final String _tmp_8;
                _tmp_8 = _cursor.getString(_cursorIndexOfCustomFields);
                _tmpCustomFields = JsonUtils.fromJsonStringMap(_tmp_8);
                final PlaceInfo _tmpState;
                // Location data is rebuilt per row, so Things in the same list may differ in
                // whether they carry a state.
                if (_cursor.isNull(_cursorIndexOfPlaceId) && _cursor.isNull(_cursorIndexOfPlaceType) && _cursor.isNull(_cursorIndexOfPlaceName) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfCanEditLocation)) {
                    _tmpState = null;
                } else {
                    final String _tmpPlaceId;
                    _tmpPlaceId = _cursor.getString(_cursorIndexOfPlaceId);
                    final String _tmpPlaceType;
                    _tmpPlaceType = _cursor.getString(_cursorIndexOfPlaceType);
                    final String _tmpPlaceName;
                    _tmpPlaceName = _cursor.getString(_cursorIndexOfPlaceName);
                    final double _tmpLatitude;
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                    final double _tmpLongitude;
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                    final boolean _tmpCanEditLocation;
                    final int _tmp_9;
                    _tmp_9 = _cursor.getInt(_cursorIndexOfCanEditLocation);
                    _tmpCanEditLocation = _tmp_9 != 0;
                    _tmpState = new PlaceInfo(_tmpPlaceId,_tmpPlaceType,_tmpPlaceName,_tmpLatitude,_tmpLongitude,_tmpCanEditLocation);
                }
                final DeviceDescription _tmpDeviceDescription;
                if (_cursor.isNull(_cursorIndexOfModelNumber) && _cursor.isNull(_cursorIndexOfModelName) && _cursor.isNull(_cursorIndexOfSerialNumber) && _cursor.isNull(_cursorIndexOfManufacturer) && _cursor.isNull(_cursorIndexOfManufacturerUrl)) {
                    _tmpDeviceDescription = null;
                } else {
                    final String _tmpModelNumber;
                    _tmpModelNumber = _cursor.getString(_cursorIndexOfModelNumber);
                    final String _tmpModelName;
                    _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
                    final String _tmpSerialNumber;
                    _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                    final String _tmpManufacturer;
                    _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
                    final String _tmpManufacturerUrl;
                    _tmpManufacturerUrl = _cursor.getString(_cursorIndexOfManufacturerUrl);
                    _tmpDeviceDescription = new DeviceDescription(_tmpModelNumber,_tmpModelName,_tmpSerialNumber,_tmpManufacturer,_tmpManufacturerUrl);
                }
                final LockInfo _tmpSecurity;
                if (_cursor.isNull(_cursorIndexOfLockData) && _cursor.isNull(_cursorIndexOfLocId) && _cursor.isNull(_cursorIndexOfAccessDetails)) {
                    _tmpSecurity = null;
                } else {
                    final String _tmpLockData;
                    _tmpLockData = _cursor.getString(_cursorIndexOfLockData);
                    final Integer _tmpLocId;
                    if (_cursor.isNull(_cursorIndexOfLocId)) {
                        _tmpLocId = null;
                    } else {
                        _tmpLocId = _cursor.getInt(_cursorIndexOfLocId);
                    }
                    final ArrayList<AccessDetail> _tmpAccessDetails;
                    final String _tmp_10;
                    _tmp_10 = _cursor.getString(_cursorIndexOfAccessDetails);
                    _tmpAccessDetails = JsonUtils.fromJsonAccessDetailList(_tmp_10);
                    _tmpSecurity = new LockInfo(_tmpLockData,_tmpLocId,_tmpAccessDetails);
                }
                // Each row yields a fresh Thing; no instance is shared between rows or between
                // calls.
                _item = new Thing(_tmpId,_tmpMacId,_tmpServerId,_tmpAction,_tmpType,_tmpTimeStamp,_tmpState,_tmpThingAccessories,_tmpAdmins,_tmpUserAccess,_tmpIsOnline,_tmpDeviceDescription,_tmpIsRegistered,_tmpIsNewlyAdded,_tmpCanChangeThingType,_tmpIsLinkable,_tmpModel,_tmpVersion,_tmpInitialModel,_tmpInitialVersion,_tmpBuildNumber,_tmpGroupBy,_tmpRoomName,_tmpHardwareConnectedSsid,_tmpSubVersion,_tmpConnectivityTimestamp,_tmpSdkVersion,_tmpPassword,_tmpSecurity,_tmpCustomFields);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor frees its memory window, and releasing the statement lets another
            // query reuse the pooled object.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns LiveData that reruns the id/is_registered query whenever thing_data changes. The
     * arguments are bound once, so later emissions always use the same filter values.
     */
    @Override
    public LiveData<List<Thing>> observeThingsWithFlag(String place_id, boolean is_registered) {
        final String _sql = "SELECT * from thing_data where id=? AND is_registered=?";
        // This pooled query stays bound and alive for as long as the returned LiveData exists,
        // rather than being released after a single read.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (place_id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, place_id);
        }
        _argIndex = 2;
        final int _tmp;
        _tmp = is_registered ? 1 : 0;
        // The flag is fixed at 1 or 0 here, so a LiveData created with true never starts listing
        // unregistered rows.
        _statement.bindLong(_argIndex, _tmp);
        // ComputableLiveData runs compute off the main thread when the LiveData becomes active,
        // and again after each invalidation. getLiveData below exposes the result to observers.
        return new ComputableLiveData<List<Thing>>() {
            // Holds the tracker observer strongly. The tracker itself keeps only a weak reference,
            // so this field is what keeps the observer alive alongside this object.
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<Thing> compute() {
                // The observer is registered on the first compute only. Later recomputations reuse
                // it instead of adding duplicates.
                if (_observer == null) {
                    // Watches the thing_data table by name. Any insert, update or delete on it,
                    // including through this DAO, triggers onInvalidated.
                    _observer = new InvalidationTracker.Observer("thing_data") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // Marks the current value stale so that compute runs again and the
                            // LiveData emits a fresh list.
                            invalidate();
                        }
                    };
                    // A weak registration lets the tracker drop the observer once this
                    // ComputableLiveData is garbage collected, without an explicit unregister
                    // call.
                    database.getInvalidationTracker().addWeakObserver(_observer);
                }
                // Runs the same bound statement on each recomputation. Only the cursor is new each
                // time.
                final Cursor _cursor = database.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfMacId = _cursor.getColumnIndexOrThrow("mac_id");
                    final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
                    final int _cursorIndexOfAction = _cursor.getColumnIndexOrThrow("action");
                    final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
                    final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("time_stamp");
                    final int _cursorIndexOfThingAccessories = _cursor.getColumnIndexOrThrow("thing_accessories");
                    final int _cursorIndexOfAdmins = _cursor.getColumnIndexOrThrow("admins");
                    final int _cursorIndexOfUserAccess = _cursor.getColumnIndexOrThrow("user_access");
                    final int _cursorIndexOfIsOnline = _cursor.getColumnIndexOrThrow("is_online");
                    final int _cursorIndexOfIsRegistered = _cursor.getColumnIndexOrThrow("is_registered");
                    final int _cursorIndexOfIsNewlyAdded = _cursor.getColumnIndexOrThrow("is_newly_added");
                    final int _cursorIndexOfCanChangeThingType = _cursor.getColumnIndexOrThrow("can_change_thing_type");
                    final int _cursorIndexOfIsLinkable = _cursor.getColumnIndexOrThrow("is_linkable_thing");
                    final int _cursorIndexOfModel = _cursor.getColumnIndexOrThrow("model");
                    final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
                    final int _cursorIndexOfInitialModel = _cursor.getColumnIndexOrThrow("initial_model");
                    final int _cursorIndexOfInitialVersion = _cursor.getColumnIndexOrThrow("initial_version");
                    final int _cursorIndexOfBuildNumber = _cursor.getColumnIndexOrThrow("build_number");
                    final int _cursorIndexOfGroupBy = _cursor.getColumnIndexOrThrow("group_by");
                    final int _cursorIndexOfRoomName = _cursor.getColumnIndexOrThrow("room_name");
                    final int _cursorIndexOfHardwareConnectedSsid = _cursor.getColumnIndexOrThrow("hardware_connected_ssid");
                    final int _cursorIndexOfSubVersion = _cursor.getColumnIndexOrThrow("sub_version");
                    final int _cursorIndexOfConnectivityTimestamp = _cursor.getColumnIndexOrThrow("connectivity_timestamp");
                    final int _cursorIndexOfSdkVersion = _cursor.getColumnIndexOrThrow("SDK_version");
                    final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
                    final int _cursorIndexOfCustomFields = _cursor.getColumnIndexOrThrow("customField");
                    final int _cursorIndexOfPlaceId = _cursor.getColumnIndexOrThrow("place_id");
                    final int _cursorIndexOfPlaceType = _cursor.getColumnIndexOrThrow("place_type");
                    final int _cursorIndexOfPlaceName = _cursor.getColumnIndexOrThrow("place_name");
                    final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
                    final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
                    final int _cursorIndexOfCanEditLocation = _cursor.getColumnIndexOrThrow("can_edit_location");
                    final int _cursorIndexOfModelNumber = _cursor.getColumnIndexOrThrow("model_number");
                    final int _cursorIndexOfModelName = _cursor.getColumnIndexOrThrow("model_name");
                    final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serial_number");
                    final int _cursorIndexOfManufacturer = _cursor.getColumnIndexOrThrow("manufacturer");
                    final int _cursorIndexOfManufacturerUrl = _cursor.getColumnIndexOrThrow("manufacturer_url");
                    final int _cursorIndexOfLockData = _cursor.getColumnIndexOrThrow("lockData");
                    final int _cursorIndexOfLocId = _cursor.getColumnIndexOrThrow("locId");
                    final int _cursorIndexOfAccessDetails = _cursor.getColumnIndexOrThrow("accessDetails");
                    // Each recomputation builds a new list, so observers never see a previously
                    // emitted list change in place.
                    final List<Thing> _result = new ArrayList<Thing>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Thing _item;
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpMacId;
                        _tmpMacId = _cursor.getString(_cursorIndexOfMacId);
                        final String _tmpServerId;
                        _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
                        final String _tmpAction;
                        _tmpAction = _cursor.getString(_cursorIndexOfAction);
                        final String _tmpType;
                        _tmpType = _cursor.getString(_cursorIndexOfType);
                        final long _tmpTimeStamp;
                        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                        final ArrayList<ThingAccessory> _tmpThingAccessories;
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfThingAccessories);
                        _tmpThingAccessories = JsonUtils.fromJsonThingAccessoryList(_tmp);
                        final ArrayList<String> _tmpAdmins;
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfAdmins);
                        _tmpAdmins = JsonUtils.fromJsonStringList(_tmp_1);
                        final ArrayList<UserGroup> _tmpUserAccess;
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfUserAccess);
                        _tmpUserAccess = JsonUtils.fromJsonUserGroupList(_tmp_2);
                        final boolean _tmpIsOnline;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsOnline);
                        _tmpIsOnline = _tmp_3 != 0;
                        final boolean _tmpIsRegistered;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfIsRegistered);
                        _tmpIsRegistered = _tmp_4 != 0;
                        final boolean _tmpIsNewlyAdded;
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfIsNewlyAdded);
                        _tmpIsNewlyAdded = _tmp_5 != 0;
                        final boolean _tmpCanChangeThingType;
                        final int _tmp_6;
                        _tmp_6 = _cursor.getInt(_cursorIndexOfCanChangeThingType);
                        _tmpCanChangeThingType = _tmp_6 != 0;
                        final boolean _tmpIsLinkable;
                        final int _tmp_7;
                        _tmp_7 = _cursor.getInt(_cursorIndexOfIsLinkable);
                        _tmpIsLinkable = _tmp_7 != 0;
                        final String _tmpModel;
                        _tmpModel = _cursor.getString(_cursorIndexOfModel);
                        final String _tmpVersion;
                        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                        final String _tmpInitialModel;
                        _tmpInitialModel = _cursor.getString(_cursorIndexOfInitialModel);
                        final String _tmpInitialVersion;
                        _tmpInitialVersion = _cursor.getString(_cursorIndexOfInitialVersion);
                        final int _tmpBuildNumber;
                        _tmpBuildNumber = _cursor.getInt(_cursorIndexOfBuildNumber);
                        final String _tmpGroupBy;
                        _tmpGroupBy = _cursor.getString(_cursorIndexOfGroupBy);
                        final String _tmpRoomName;
                        _tmpRoomName = _cursor.getString(_cursorIndexOfRoomName);
                        final String _tmpHardwareConnectedSsid;
                        _tmpHardwareConnectedSsid = _cursor.getString(_cursorIndexOfHardwareConnectedSsid);
                        final float _tmpSubVersion;
                        _tmpSubVersion = _cursor.getFloat(_cursorIndexOfSubVersion);
                        final long _tmpConnectivityTimestamp;
                        _tmpConnectivityTimestamp = _cursor.getLong(_cursorIndexOfConnectivityTimestamp);
                        final int _tmpSdkVersion;
                        _tmpSdkVersion = _cursor.getInt(_cursorIndexOfSdkVersion);
                        final String _tmpPassword;
                        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                        final HashMap<String, String> _tmpCustomFields;
                        final String _tmp_8;
                        _tmp_8 = _cursor.getString(_cursorIndexOfCustomFields);
                        _tmpCustomFields = JsonUtils.fromJsonStringMap(_tmp_8);
                        final PlaceInfo _tmpState;
                        // PlaceInfo presence follows the six-column NULL test shared by every
                        // reader here.
                        if (_cursor.isNull(_cursorIndexOfPlaceId) && _cursor.isNull(_cursorIndexOfPlaceType) && _cursor.isNull(_cursorIndexOfPlaceName) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfCanEditLocation)) {
                            _tmpState = null;
                        } else {
                            final String _tmpPlaceId;
                            _tmpPlaceId = _cursor.getString(_cursorIndexOfPlaceId);
                            final String _tmpPlaceType;
                            _tmpPlaceType = _cursor.getString(_cursorIndexOfPlaceType);
                            final String _tmpPlaceName;
                            _tmpPlaceName = _cursor.getString(_cursorIndexOfPlaceName);
                            final double _tmpLatitude;
                            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                            final double _tmpLongitude;
                            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                            final boolean _tmpCanEditLocation;
                            final int _tmp_9;
                            _tmp_9 = _cursor.getInt(_cursorIndexOfCanEditLocation);
                            _tmpCanEditLocation = _tmp_9 != 0;
                            _tmpState = new PlaceInfo(_tmpPlaceId,_tmpPlaceType,_tmpPlaceName,_tmpLatitude,_tmpLongitude,_tmpCanEditLocation);
                        }
                        final DeviceDescription _tmpDeviceDescription;
                        if (_cursor.isNull(_cursorIndexOfModelNumber) && _cursor.isNull(_cursorIndexOfModelName) && _cursor.isNull(_cursorIndexOfSerialNumber) && _cursor.isNull(_cursorIndexOfManufacturer) && _cursor.isNull(_cursorIndexOfManufacturerUrl)) {
                            _tmpDeviceDescription = null;
                        } else {
                            final String _tmpModelNumber;
                            _tmpModelNumber = _cursor.getString(_cursorIndexOfModelNumber);
                            final String _tmpModelName;
                            _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
                            final String _tmpSerialNumber;
                            _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                            final String _tmpManufacturer;
                            _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
                            final String _tmpManufacturerUrl;
                            _tmpManufacturerUrl = _cursor.getString(_cursorIndexOfManufacturerUrl);
                            _tmpDeviceDescription = new DeviceDescription(_tmpModelNumber,_tmpModelName,_tmpSerialNumber,_tmpManufacturer,_tmpManufacturerUrl);
                        }
                        final LockInfo _tmpSecurity;
                        if (_cursor.isNull(_cursorIndexOfLockData) && _cursor.isNull(_cursorIndexOfLocId) && _cursor.isNull(_cursorIndexOfAccessDetails)) {
                            _tmpSecurity = null;
                        } else {
                            final String _tmpLockData;
                            _tmpLockData = _cursor.getString(_cursorIndexOfLockData);
                            final Integer _tmpLocId;
                            if (_cursor.isNull(_cursorIndexOfLocId)) {
                                _tmpLocId = null;
                            } else {
                                _tmpLocId = _cursor.getInt(_cursorIndexOfLocId);
                            }
                            final ArrayList<AccessDetail> _tmpAccessDetails;
                            final String _tmp_10;
                            _tmp_10 = _cursor.getString(_cursorIndexOfAccessDetails);
                            _tmpAccessDetails = JsonUtils.fromJsonAccessDetailList(_tmp_10);
                            _tmpSecurity = new LockInfo(_tmpLockData,_tmpLocId,_tmpAccessDetails);
                        }
                        // The Thing is built with the same positional argument order as the
                        // blocking readers, so edits to the constructor must reach this copy too.
                        _item = new Thing(_tmpId,_tmpMacId,_tmpServerId,_tmpAction,_tmpType,_tmpTimeStamp,_tmpState,_tmpThingAccessories,_tmpAdmins,_tmpUserAccess,_tmpIsOnline,_tmpDeviceDescription,_tmpIsRegistered,_tmpIsNewlyAdded,_tmpCanChangeThingType,_tmpIsLinkable,_tmpModel,_tmpVersion,_tmpInitialModel,_tmpInitialVersion,_tmpBuildNumber,_tmpGroupBy,_tmpRoomName,_tmpHardwareConnectedSsid,_tmpSubVersion,_tmpConnectivityTimestamp,_tmpSdkVersion,_tmpPassword,_tmpSecurity,_tmpCustomFields);
                        _result.add(_item);
                    }
                    // The returned list becomes the LiveData's new value for active observers.
                    return _result;
                } finally {
                    // Only the cursor is closed. The statement is kept for the next compute and is
                    // released in finalize instead.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query goes back to Room once this object is garbage collected. Until
                // then it stays bound to the original arguments.
                _statement.release();
            }
        }.getLiveData();
    }

    /**
     * LiveData of rows whose id equals the first argument and whose mac_id equals the second. It
     * is recomputed whenever thing_data changes.
     */
    @Override
    public LiveData<List<Thing>> observeThingsByFilter(String place_id, String mac_id) {
        final String _sql = "SELECT * from thing_data where id=? AND mac_id = ?";
        // Two slots, bound once: id first, then mac_id.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (place_id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, place_id);
        }
        _argIndex = 2;
        if (mac_id == null) {
            _statement.bindNull(_argIndex);
        } else {
            // A null mac_id binds NULL, so every emitted list is empty until a new LiveData is
            // created with a real value.
            _statement.bindString(_argIndex, mac_id);
        }
        // Like observeThingsWithFlag, this recomputes lazily on a background thread when active
        // and after each invalidation.
        return new ComputableLiveData<List<Thing>>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<Thing> compute() {
                // Registration waits for the first compute, so merely creating the LiveData
                // attaches nothing to the tracker.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("thing_data") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // Invalidation alone does not filter by mac_id. A change to any row of
                            // thing_data causes a full rerun of this query.
                            invalidate();
                        }
                    };
                    // Added as a weak observer, so an abandoned LiveData does not stay registered
                    // with the tracker indefinitely.
                    database.getInvalidationTracker().addWeakObserver(_observer);
                }
                // Reads through the statement bound outside compute. The filter values are the
                // ones captured when this method was called.
                final Cursor _cursor = database.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfMacId = _cursor.getColumnIndexOrThrow("mac_id");
                    final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
                    final int _cursorIndexOfAction = _cursor.getColumnIndexOrThrow("action");
                    final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
                    final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("time_stamp");
                    final int _cursorIndexOfThingAccessories = _cursor.getColumnIndexOrThrow("thing_accessories");
                    final int _cursorIndexOfAdmins = _cursor.getColumnIndexOrThrow("admins");
                    final int _cursorIndexOfUserAccess = _cursor.getColumnIndexOrThrow("user_access");
                    final int _cursorIndexOfIsOnline = _cursor.getColumnIndexOrThrow("is_online");
                    final int _cursorIndexOfIsRegistered = _cursor.getColumnIndexOrThrow("is_registered");
                    final int _cursorIndexOfIsNewlyAdded = _cursor.getColumnIndexOrThrow("is_newly_added");
                    final int _cursorIndexOfCanChangeThingType = _cursor.getColumnIndexOrThrow("can_change_thing_type");
                    final int _cursorIndexOfIsLinkable = _cursor.getColumnIndexOrThrow("is_linkable_thing");
                    final int _cursorIndexOfModel = _cursor.getColumnIndexOrThrow("model");
                    final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
                    final int _cursorIndexOfInitialModel = _cursor.getColumnIndexOrThrow("initial_model");
                    final int _cursorIndexOfInitialVersion = _cursor.getColumnIndexOrThrow("initial_version");
                    final int _cursorIndexOfBuildNumber = _cursor.getColumnIndexOrThrow("build_number");
                    final int _cursorIndexOfGroupBy = _cursor.getColumnIndexOrThrow("group_by");
                    final int _cursorIndexOfRoomName = _cursor.getColumnIndexOrThrow("room_name");
                    final int _cursorIndexOfHardwareConnectedSsid = _cursor.getColumnIndexOrThrow("hardware_connected_ssid");
                    final int _cursorIndexOfSubVersion = _cursor.getColumnIndexOrThrow("sub_version");
                    final int _cursorIndexOfConnectivityTimestamp = _cursor.getColumnIndexOrThrow("connectivity_timestamp");
                    final int _cursorIndexOfSdkVersion = _cursor.getColumnIndexOrThrow("SDK_version");
                    final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
                    final int _cursorIndexOfCustomFields = _cursor.getColumnIndexOrThrow("customField");
                    final int _cursorIndexOfPlaceId = _cursor.getColumnIndexOrThrow("place_id");
                    final int _cursorIndexOfPlaceType = _cursor.getColumnIndexOrThrow("place_type");
                    final int _cursorIndexOfPlaceName = _cursor.getColumnIndexOrThrow("place_name");
                    final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
                    final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
                    final int _cursorIndexOfCanEditLocation = _cursor.getColumnIndexOrThrow("can_edit_location");
                    final int _cursorIndexOfModelNumber = _cursor.getColumnIndexOrThrow("model_number");
                    final int _cursorIndexOfModelName = _cursor.getColumnIndexOrThrow("model_name");
                    final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serial_number");
                    final int _cursorIndexOfManufacturer = _cursor.getColumnIndexOrThrow("manufacturer");
                    final int _cursorIndexOfManufacturerUrl = _cursor.getColumnIndexOrThrow("manufacturer_url");
                    final int _cursorIndexOfLockData = _cursor.getColumnIndexOrThrow("lockData");
                    final int _cursorIndexOfLocId = _cursor.getColumnIndexOrThrow("locId");
                    final int _cursorIndexOfAccessDetails = _cursor.getColumnIndexOrThrow("accessDetails");
                    // Usually holds zero or more rows for this id and mac_id pair. The code does
                    // not limit it to one.
                    final List<Thing> _result = new ArrayList<Thing>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Thing _item;
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpMacId;
                        _tmpMacId = _cursor.getString(_cursorIndexOfMacId);
                        final String _tmpServerId;
                        _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
                        final String _tmpAction;
                        _tmpAction = _cursor.getString(_cursorIndexOfAction);
                        final String _tmpType;
                        _tmpType = _cursor.getString(_cursorIndexOfType);
                        final long _tmpTimeStamp;
                        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                        final ArrayList<ThingAccessory> _tmpThingAccessories;
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfThingAccessories);
                        _tmpThingAccessories = JsonUtils.fromJsonThingAccessoryList(_tmp);
                        final ArrayList<String> _tmpAdmins;
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfAdmins);
                        _tmpAdmins = JsonUtils.fromJsonStringList(_tmp_1);
                        final ArrayList<UserGroup> _tmpUserAccess;
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfUserAccess);
                        _tmpUserAccess = JsonUtils.fromJsonUserGroupList(_tmp_2);
                        final boolean _tmpIsOnline;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsOnline);
                        _tmpIsOnline = _tmp_3 != 0;
                        final boolean _tmpIsRegistered;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfIsRegistered);
                        _tmpIsRegistered = _tmp_4 != 0;
                        final boolean _tmpIsNewlyAdded;
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfIsNewlyAdded);
                        _tmpIsNewlyAdded = _tmp_5 != 0;
                        final boolean _tmpCanChangeThingType;
                        final int _tmp_6;
                        _tmp_6 = _cursor.getInt(_cursorIndexOfCanChangeThingType);
                        _tmpCanChangeThingType = _tmp_6 != 0;
                        final boolean _tmpIsLinkable;
                        final int _tmp_7;
                        _tmp_7 = _cursor.getInt(_cursorIndexOfIsLinkable);
                        _tmpIsLinkable = _tmp_7 != 0;
                        final String _tmpModel;
                        _tmpModel = _cursor.getString(_cursorIndexOfModel);
                        final String _tmpVersion;
                        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                        final String _tmpInitialModel;
                        _tmpInitialModel = _cursor.getString(_cursorIndexOfInitialModel);
                        final String _tmpInitialVersion;
                        _tmpInitialVersion = _cursor.getString(_cursorIndexOfInitialVersion);
                        final int _tmpBuildNumber;
                        _tmpBuildNumber = _cursor.getInt(_cursorIndexOfBuildNumber);
                        final String _tmpGroupBy;
                        _tmpGroupBy = _cursor.getString(_cursorIndexOfGroupBy);
                        final String _tmpRoomName;
                        _tmpRoomName = _cursor.getString(_cursorIndexOfRoomName);
                        final String _tmpHardwareConnectedSsid;
                        _tmpHardwareConnectedSsid = _cursor.getString(_cursorIndexOfHardwareConnectedSsid);
                        final float _tmpSubVersion;
                        _tmpSubVersion = _cursor.getFloat(_cursorIndexOfSubVersion);
                        final long _tmpConnectivityTimestamp;
                        _tmpConnectivityTimestamp = _cursor.getLong(_cursorIndexOfConnectivityTimestamp);
                        final int _tmpSdkVersion;
                        _tmpSdkVersion = _cursor.getInt(_cursorIndexOfSdkVersion);
                        final String _tmpPassword;
                        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                        final HashMap<String, String> _tmpCustomFields;
                        final String _tmp_8;
                        _tmp_8 = _cursor.getString(_cursorIndexOfCustomFields);
                        _tmpCustomFields = JsonUtils.fromJsonStringMap(_tmp_8);
                        final PlaceInfo _tmpState;
                        if (_cursor.isNull(_cursorIndexOfPlaceId) && _cursor.isNull(_cursorIndexOfPlaceType) && _cursor.isNull(_cursorIndexOfPlaceName) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfCanEditLocation)) {
                            _tmpState = null;
                        } else {
                            final String _tmpPlaceId;
                            _tmpPlaceId = _cursor.getString(_cursorIndexOfPlaceId);
                            final String _tmpPlaceType;
                            _tmpPlaceType = _cursor.getString(_cursorIndexOfPlaceType);
                            final String _tmpPlaceName;
                            _tmpPlaceName = _cursor.getString(_cursorIndexOfPlaceName);
                            final double _tmpLatitude;
                            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                            final double _tmpLongitude;
                            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                            final boolean _tmpCanEditLocation;
                            final int _tmp_9;
                            _tmp_9 = _cursor.getInt(_cursorIndexOfCanEditLocation);
                            _tmpCanEditLocation = _tmp_9 != 0;
                            _tmpState = new PlaceInfo(_tmpPlaceId,_tmpPlaceType,_tmpPlaceName,_tmpLatitude,_tmpLongitude,_tmpCanEditLocation);
                        }
                        final DeviceDescription _tmpDeviceDescription;
                        // A row whose five description columns are all NULL yields a null
                        // DeviceDescription in the emitted Thing.
                        if (_cursor.isNull(_cursorIndexOfModelNumber) && _cursor.isNull(_cursorIndexOfModelName) && _cursor.isNull(_cursorIndexOfSerialNumber) && _cursor.isNull(_cursorIndexOfManufacturer) && _cursor.isNull(_cursorIndexOfManufacturerUrl)) {
                            _tmpDeviceDescription = null;
                        } else {
                            final String _tmpModelNumber;
                            _tmpModelNumber = _cursor.getString(_cursorIndexOfModelNumber);
                            final String _tmpModelName;
                            _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
                            final String _tmpSerialNumber;
                            _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                            final String _tmpManufacturer;
                            _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
                            final String _tmpManufacturerUrl;
                            _tmpManufacturerUrl = _cursor.getString(_cursorIndexOfManufacturerUrl);
                            _tmpDeviceDescription = new DeviceDescription(_tmpModelNumber,_tmpModelName,_tmpSerialNumber,_tmpManufacturer,_tmpManufacturerUrl);
                        }
                        final LockInfo _tmpSecurity;
                        if (_cursor.isNull(_cursorIndexOfLockData) && _cursor.isNull(_cursorIndexOfLocId) && _cursor.isNull(_cursorIndexOfAccessDetails)) {
                            _tmpSecurity = null;
                        } else {
                            final String _tmpLockData;
                            _tmpLockData = _cursor.getString(_cursorIndexOfLockData);
                            final Integer _tmpLocId;
                            if (_cursor.isNull(_cursorIndexOfLocId)) {
                                _tmpLocId = null;
                            } else {
                                _tmpLocId = _cursor.getInt(_cursorIndexOfLocId);
                            }
                            final ArrayList<AccessDetail> _tmpAccessDetails;
                            final String _tmp_10;
                            _tmp_10 = _cursor.getString(_cursorIndexOfAccessDetails);
                            _tmpAccessDetails = JsonUtils.fromJsonAccessDetailList(_tmp_10);
                            _tmpSecurity = new LockInfo(_tmpLockData,_tmpLocId,_tmpAccessDetails);
                        }
                        _item = new Thing(_tmpId,_tmpMacId,_tmpServerId,_tmpAction,_tmpType,_tmpTimeStamp,_tmpState,_tmpThingAccessories,_tmpAdmins,_tmpUserAccess,_tmpIsOnline,_tmpDeviceDescription,_tmpIsRegistered,_tmpIsNewlyAdded,_tmpCanChangeThingType,_tmpIsLinkable,_tmpModel,_tmpVersion,_tmpInitialModel,_tmpInitialVersion,_tmpBuildNumber,_tmpGroupBy,_tmpRoomName,_tmpHardwareConnectedSsid,_tmpSubVersion,_tmpConnectivityTimestamp,_tmpSdkVersion,_tmpPassword,_tmpSecurity,_tmpCustomFields);
                        _result.add(_item);
                    }
                    // Each emission is a new list built from the current table contents.
                    return _result;
                } finally {
                    // The cursor is freed after each compute, while the bound statement remains
                    // for later runs.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Hands the query back to the pool when this object is collected. It is not called
                // at any fixed time.
                _statement.release();
            }
        }.getLiveData();
    }

    /**
     * Blocking read keyed on the place_type column rather than id, combined with the is_registered
     * flag.
     */
    @Override
    public List<Thing> getAllThingsWithFlag(String place_type, boolean is_registered) {
        // place_type is one of the six state columns. This method therefore filters on the type
        // stored inside each Thing's PlaceInfo.
        final String _sql = "SELECT * from thing_data where place_type=? AND is_registered=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (place_type == null) {
            _statement.bindNull(_argIndex);
        } else {
            // Null binds NULL, and place_type = NULL never matches, so Things without a state
            // cannot be listed through this method.
            _statement.bindString(_argIndex, place_type);
        }
        _argIndex = 2;
        final int _tmp;
        _tmp = is_registered ? 1 : 0;
        // Same 1/0 encoding as the writers. false selects rows stored with isRegistered() false.
        _statement.bindLong(_argIndex, _tmp);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfMacId = _cursor.getColumnIndexOrThrow("mac_id");
            final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            final int _cursorIndexOfAction = _cursor.getColumnIndexOrThrow("action");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("time_stamp");
            final int _cursorIndexOfThingAccessories = _cursor.getColumnIndexOrThrow("thing_accessories");
            final int _cursorIndexOfAdmins = _cursor.getColumnIndexOrThrow("admins");
            final int _cursorIndexOfUserAccess = _cursor.getColumnIndexOrThrow("user_access");
            final int _cursorIndexOfIsOnline = _cursor.getColumnIndexOrThrow("is_online");
            final int _cursorIndexOfIsRegistered = _cursor.getColumnIndexOrThrow("is_registered");
            final int _cursorIndexOfIsNewlyAdded = _cursor.getColumnIndexOrThrow("is_newly_added");
            final int _cursorIndexOfCanChangeThingType = _cursor.getColumnIndexOrThrow("can_change_thing_type");
            final int _cursorIndexOfIsLinkable = _cursor.getColumnIndexOrThrow("is_linkable_thing");
            final int _cursorIndexOfModel = _cursor.getColumnIndexOrThrow("model");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfInitialModel = _cursor.getColumnIndexOrThrow("initial_model");
            final int _cursorIndexOfInitialVersion = _cursor.getColumnIndexOrThrow("initial_version");
            final int _cursorIndexOfBuildNumber = _cursor.getColumnIndexOrThrow("build_number");
            final int _cursorIndexOfGroupBy = _cursor.getColumnIndexOrThrow("group_by");
            final int _cursorIndexOfRoomName = _cursor.getColumnIndexOrThrow("room_name");
            final int _cursorIndexOfHardwareConnectedSsid = _cursor.getColumnIndexOrThrow("hardware_connected_ssid");
            final int _cursorIndexOfSubVersion = _cursor.getColumnIndexOrThrow("sub_version");
            final int _cursorIndexOfConnectivityTimestamp = _cursor.getColumnIndexOrThrow("connectivity_timestamp");
            final int _cursorIndexOfSdkVersion = _cursor.getColumnIndexOrThrow("SDK_version");
            final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
            final int _cursorIndexOfCustomFields = _cursor.getColumnIndexOrThrow("customField");
            final int _cursorIndexOfPlaceId = _cursor.getColumnIndexOrThrow("place_id");
            final int _cursorIndexOfPlaceType = _cursor.getColumnIndexOrThrow("place_type");
            final int _cursorIndexOfPlaceName = _cursor.getColumnIndexOrThrow("place_name");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfCanEditLocation = _cursor.getColumnIndexOrThrow("can_edit_location");
            final int _cursorIndexOfModelNumber = _cursor.getColumnIndexOrThrow("model_number");
            final int _cursorIndexOfModelName = _cursor.getColumnIndexOrThrow("model_name");
            final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serial_number");
            final int _cursorIndexOfManufacturer = _cursor.getColumnIndexOrThrow("manufacturer");
            final int _cursorIndexOfManufacturerUrl = _cursor.getColumnIndexOrThrow("manufacturer_url");
            final int _cursorIndexOfLockData = _cursor.getColumnIndexOrThrow("lockData");
            final int _cursorIndexOfLocId = _cursor.getColumnIndexOrThrow("locId");
            final int _cursorIndexOfAccessDetails = _cursor.getColumnIndexOrThrow("accessDetails");
            // Sized to the match count. The result is empty when no row has this place_type and
            // flag.
            final List<Thing> _result = new ArrayList<Thing>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Thing _item;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpMacId;
                _tmpMacId = _cursor.getString(_cursorIndexOfMacId);
                final String _tmpServerId;
                _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
                final String _tmpAction;
                _tmpAction = _cursor.getString(_cursorIndexOfAction);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final long _tmpTimeStamp;
                _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                final ArrayList<ThingAccessory> _tmpThingAccessories;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfThingAccessories);
                _tmpThingAccessories = JsonUtils.fromJsonThingAccessoryList(_tmp_1);
                final ArrayList<String> _tmpAdmins;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfAdmins);
                _tmpAdmins = JsonUtils.fromJsonStringList(_tmp_2);
                final ArrayList<UserGroup> _tmpUserAccess;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfUserAccess);
                _tmpUserAccess = JsonUtils.fromJsonUserGroupList(_tmp_3);
                final boolean _tmpIsOnline;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsOnline);
                _tmpIsOnline = _tmp_4 != 0;
                final boolean _tmpIsRegistered;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsRegistered);
                _tmpIsRegistered = _tmp_5 != 0;
                final boolean _tmpIsNewlyAdded;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfIsNewlyAdded);
                _tmpIsNewlyAdded = _tmp_6 != 0;
                final boolean _tmpCanChangeThingType;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfCanChangeThingType);
                _tmpCanChangeThingType = _tmp_7 != 0;
                final boolean _tmpIsLinkable;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfIsLinkable);
                _tmpIsLinkable = _tmp_8 != 0;
                final String _tmpModel;
                _tmpModel = _cursor.getString(_cursorIndexOfModel);
                final String _tmpVersion;
                _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                final String _tmpInitialModel;
                _tmpInitialModel = _cursor.getString(_cursorIndexOfInitialModel);
                final String _tmpInitialVersion;
                _tmpInitialVersion = _cursor.getString(_cursorIndexOfInitialVersion);
                final int _tmpBuildNumber;
                _tmpBuildNumber = _cursor.getInt(_cursorIndexOfBuildNumber);
                final String _tmpGroupBy;
                _tmpGroupBy = _cursor.getString(_cursorIndexOfGroupBy);
                final String _tmpRoomName;
                _tmpRoomName = _cursor.getString(_cursorIndexOfRoomName);
                final String _tmpHardwareConnectedSsid;
                _tmpHardwareConnectedSsid = _cursor.getString(_cursorIndexOfHardwareConnectedSsid);
                final float _tmpSubVersion;
                _tmpSubVersion = _cursor.getFloat(_cursorIndexOfSubVersion);
                final long _tmpConnectivityTimestamp;
                _tmpConnectivityTimestamp = _cursor.getLong(_cursorIndexOfConnectivityTimestamp);
                final int _tmpSdkVersion;
                _tmpSdkVersion = _cursor.getInt(_cursorIndexOfSdkVersion);
                final String _tmpPassword;
                _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                final HashMap<String, String> _tmpCustomFields;
                final String _tmp_9;
                _tmp_9 = _cursor.getString(_cursorIndexOfCustomFields);
                _tmpCustomFields = JsonUtils.fromJsonStringMap(_tmp_9);
                final PlaceInfo _tmpState;
                // Every row returned here has a non-NULL place_type, because it matched the
                // filter. The all-NULL test therefore always fails and each Thing in this list
                // carries a non-null PlaceInfo.
                if (_cursor.isNull(_cursorIndexOfPlaceId) && _cursor.isNull(_cursorIndexOfPlaceType) && _cursor.isNull(_cursorIndexOfPlaceName) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfCanEditLocation)) {
                    _tmpState = null;
                } else {
                    final String _tmpPlaceId;
                    _tmpPlaceId = _cursor.getString(_cursorIndexOfPlaceId);
                    final String _tmpPlaceType;
                    _tmpPlaceType = _cursor.getString(_cursorIndexOfPlaceType);
                    final String _tmpPlaceName;
                    _tmpPlaceName = _cursor.getString(_cursorIndexOfPlaceName);
                    final double _tmpLatitude;
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                    final double _tmpLongitude;
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                    final boolean _tmpCanEditLocation;
                    final int _tmp_10;
                    _tmp_10 = _cursor.getInt(_cursorIndexOfCanEditLocation);
                    _tmpCanEditLocation = _tmp_10 != 0;
                    _tmpState = new PlaceInfo(_tmpPlaceId,_tmpPlaceType,_tmpPlaceName,_tmpLatitude,_tmpLongitude,_tmpCanEditLocation);
                }
                final DeviceDescription _tmpDeviceDescription;
                if (_cursor.isNull(_cursorIndexOfModelNumber) && _cursor.isNull(_cursorIndexOfModelName) && _cursor.isNull(_cursorIndexOfSerialNumber) && _cursor.isNull(_cursorIndexOfManufacturer) && _cursor.isNull(_cursorIndexOfManufacturerUrl)) {
                    _tmpDeviceDescription = null;
                } else {
                    final String _tmpModelNumber;
                    _tmpModelNumber = _cursor.getString(_cursorIndexOfModelNumber);
                    final String _tmpModelName;
                    _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
                    final String _tmpSerialNumber;
                    _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                    final String _tmpManufacturer;
                    _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
                    final String _tmpManufacturerUrl;
                    _tmpManufacturerUrl = _cursor.getString(_cursorIndexOfManufacturerUrl);
                    _tmpDeviceDescription = new DeviceDescription(_tmpModelNumber,_tmpModelName,_tmpSerialNumber,_tmpManufacturer,_tmpManufacturerUrl);
                }
                final LockInfo _tmpSecurity;
                if (_cursor.isNull(_cursorIndexOfLockData) && _cursor.isNull(_cursorIndexOfLocId) && _cursor.isNull(_cursorIndexOfAccessDetails)) {
                    _tmpSecurity = null;
                } else {
                    final String _tmpLockData;
                    _tmpLockData = _cursor.getString(_cursorIndexOfLockData);
                    final Integer _tmpLocId;
                    if (_cursor.isNull(_cursorIndexOfLocId)) {
                        _tmpLocId = null;
                    } else {
                        _tmpLocId = _cursor.getInt(_cursorIndexOfLocId);
                    }
                    final ArrayList<AccessDetail> _tmpAccessDetails;
                    final String _tmp_11;
                    _tmp_11 = _cursor.getString(_cursorIndexOfAccessDetails);
                    _tmpAccessDetails = JsonUtils.fromJsonAccessDetailList(_tmp_11);
                    _tmpSecurity = new LockInfo(_tmpLockData,_tmpLocId,_tmpAccessDetails);
                }
                // Built with the same constructor argument order used by every other reader in
                // this class.
                _item = new Thing(_tmpId,_tmpMacId,_tmpServerId,_tmpAction,_tmpType,_tmpTimeStamp,_tmpState,_tmpThingAccessories,_tmpAdmins,_tmpUserAccess,_tmpIsOnline,_tmpDeviceDescription,_tmpIsRegistered,_tmpIsNewlyAdded,_tmpCanChangeThingType,_tmpIsLinkable,_tmpModel,_tmpVersion,_tmpInitialModel,_tmpInitialVersion,_tmpBuildNumber,_tmpGroupBy,_tmpRoomName,_tmpHardwareConnectedSsid,_tmpSubVersion,_tmpConnectivityTimestamp,_tmpSdkVersion,_tmpPassword,_tmpSecurity,_tmpCustomFields);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cursor and pooled query are both released before the list reaches the caller.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Finds one Thing by serial number, manufacturer and id, returning null if none matches. Note
     * that the method's parameter order, with id first, differs from the SQL placeholder order.
     */
    @Override
    public Thing getThingByIds(String place_id, String serial_number, String manufacturer) {
        // The placeholders run serial_number, manufacturer, id. The binding below follows this SQL
        // order, not the order of the method's parameters.
        final String _sql = "SELECT * from thing_data where serial_number=? AND manufacturer=? AND id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        // Bound first, because serial_number is the first placeholder, even though it is the
        // second method parameter.
        if (serial_number == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, serial_number);
        }
        _argIndex = 2;
        // Manufacturer takes slot 2.
        if (manufacturer == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, manufacturer);
        }
        _argIndex = 3;
        // The id argument, named place_id, goes last into slot 3 to match the trailing id=? in the
        // SQL.
        if (place_id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, place_id);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfMacId = _cursor.getColumnIndexOrThrow("mac_id");
            final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            final int _cursorIndexOfAction = _cursor.getColumnIndexOrThrow("action");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("time_stamp");
            final int _cursorIndexOfThingAccessories = _cursor.getColumnIndexOrThrow("thing_accessories");
            final int _cursorIndexOfAdmins = _cursor.getColumnIndexOrThrow("admins");
            final int _cursorIndexOfUserAccess = _cursor.getColumnIndexOrThrow("user_access");
            final int _cursorIndexOfIsOnline = _cursor.getColumnIndexOrThrow("is_online");
            final int _cursorIndexOfIsRegistered = _cursor.getColumnIndexOrThrow("is_registered");
            final int _cursorIndexOfIsNewlyAdded = _cursor.getColumnIndexOrThrow("is_newly_added");
            final int _cursorIndexOfCanChangeThingType = _cursor.getColumnIndexOrThrow("can_change_thing_type");
            final int _cursorIndexOfIsLinkable = _cursor.getColumnIndexOrThrow("is_linkable_thing");
            final int _cursorIndexOfModel = _cursor.getColumnIndexOrThrow("model");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfInitialModel = _cursor.getColumnIndexOrThrow("initial_model");
            final int _cursorIndexOfInitialVersion = _cursor.getColumnIndexOrThrow("initial_version");
            final int _cursorIndexOfBuildNumber = _cursor.getColumnIndexOrThrow("build_number");
            final int _cursorIndexOfGroupBy = _cursor.getColumnIndexOrThrow("group_by");
            final int _cursorIndexOfRoomName = _cursor.getColumnIndexOrThrow("room_name");
            final int _cursorIndexOfHardwareConnectedSsid = _cursor.getColumnIndexOrThrow("hardware_connected_ssid");
            final int _cursorIndexOfSubVersion = _cursor.getColumnIndexOrThrow("sub_version");
            final int _cursorIndexOfConnectivityTimestamp = _cursor.getColumnIndexOrThrow("connectivity_timestamp");
            final int _cursorIndexOfSdkVersion = _cursor.getColumnIndexOrThrow("SDK_version");
            final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
            final int _cursorIndexOfCustomFields = _cursor.getColumnIndexOrThrow("customField");
            final int _cursorIndexOfPlaceId = _cursor.getColumnIndexOrThrow("place_id");
            final int _cursorIndexOfPlaceType = _cursor.getColumnIndexOrThrow("place_type");
            final int _cursorIndexOfPlaceName = _cursor.getColumnIndexOrThrow("place_name");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfCanEditLocation = _cursor.getColumnIndexOrThrow("can_edit_location");
            final int _cursorIndexOfModelNumber = _cursor.getColumnIndexOrThrow("model_number");
            final int _cursorIndexOfModelName = _cursor.getColumnIndexOrThrow("model_name");
            final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serial_number");
            final int _cursorIndexOfManufacturer = _cursor.getColumnIndexOrThrow("manufacturer");
            final int _cursorIndexOfManufacturerUrl = _cursor.getColumnIndexOrThrow("manufacturer_url");
            final int _cursorIndexOfLockData = _cursor.getColumnIndexOrThrow("lockData");
            final int _cursorIndexOfLocId = _cursor.getColumnIndexOrThrow("locId");
            final int _cursorIndexOfAccessDetails = _cursor.getColumnIndexOrThrow("accessDetails");
            final Thing _result;
            // Only the first matching row is converted. Any further matches are ignored.
            if(_cursor.moveToFirst()) {
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpMacId;
                _tmpMacId = _cursor.getString(_cursorIndexOfMacId);
                final String _tmpServerId;
                _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
                final String _tmpAction;
                _tmpAction = _cursor.getString(_cursorIndexOfAction);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final long _tmpTimeStamp;
                _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                final ArrayList<ThingAccessory> _tmpThingAccessories;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfThingAccessories);
                _tmpThingAccessories = JsonUtils.fromJsonThingAccessoryList(_tmp_1);
                final ArrayList<String> _tmpAdmins;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfAdmins);
                _tmpAdmins = JsonUtils.fromJsonStringList(_tmp_2);
                final ArrayList<UserGroup> _tmpUserAccess;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfUserAccess);
                _tmpUserAccess = JsonUtils.fromJsonUserGroupList(_tmp_3);
                final boolean _tmpIsOnline;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsOnline);
                _tmpIsOnline = _tmp_4 != 0;
                final boolean _tmpIsRegistered;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsRegistered);
                _tmpIsRegistered = _tmp_5 != 0;
                final boolean _tmpIsNewlyAdded;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfIsNewlyAdded);
                _tmpIsNewlyAdded = _tmp_6 != 0;
                final boolean _tmpCanChangeThingType;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfCanChangeThingType);
                _tmpCanChangeThingType = _tmp_7 != 0;
                final boolean _tmpIsLinkable;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfIsLinkable);
                _tmpIsLinkable = _tmp_8 != 0;
                final String _tmpModel;
                _tmpModel = _cursor.getString(_cursorIndexOfModel);
                final String _tmpVersion;
                _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                final String _tmpInitialModel;
                _tmpInitialModel = _cursor.getString(_cursorIndexOfInitialModel);
                final String _tmpInitialVersion;
                _tmpInitialVersion = _cursor.getString(_cursorIndexOfInitialVersion);
                final int _tmpBuildNumber;
                _tmpBuildNumber = _cursor.getInt(_cursorIndexOfBuildNumber);
                final String _tmpGroupBy;
                _tmpGroupBy = _cursor.getString(_cursorIndexOfGroupBy);
                final String _tmpRoomName;
                _tmpRoomName = _cursor.getString(_cursorIndexOfRoomName);
                final String _tmpHardwareConnectedSsid;
                _tmpHardwareConnectedSsid = _cursor.getString(_cursorIndexOfHardwareConnectedSsid);
                final float _tmpSubVersion;
                _tmpSubVersion = _cursor.getFloat(_cursorIndexOfSubVersion);
                final long _tmpConnectivityTimestamp;
                _tmpConnectivityTimestamp = _cursor.getLong(_cursorIndexOfConnectivityTimestamp);
                final int _tmpSdkVersion;
                _tmpSdkVersion = _cursor.getInt(_cursorIndexOfSdkVersion);
                final String _tmpPassword;
                _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                final HashMap<String, String> _tmpCustomFields;
                final String _tmp_9;
                _tmp_9 = _cursor.getString(_cursorIndexOfCustomFields);
                _tmpCustomFields = JsonUtils.fromJsonStringMap(_tmp_9);
                final PlaceInfo _tmpState;
                if (_cursor.isNull(_cursorIndexOfPlaceId) && _cursor.isNull(_cursorIndexOfPlaceType) && _cursor.isNull(_cursorIndexOfPlaceName) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfCanEditLocation)) {
                    _tmpState = null;
                } else {
                    final String _tmpPlaceId;
                    _tmpPlaceId = _cursor.getString(_cursorIndexOfPlaceId);
                    final String _tmpPlaceType;
                    _tmpPlaceType = _cursor.getString(_cursorIndexOfPlaceType);
                    final String _tmpPlaceName;
                    _tmpPlaceName = _cursor.getString(_cursorIndexOfPlaceName);
                    final double _tmpLatitude;
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                    final double _tmpLongitude;
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                    final boolean _tmpCanEditLocation;
                    final int _tmp_10;
                    _tmp_10 = _cursor.getInt(_cursorIndexOfCanEditLocation);
                    _tmpCanEditLocation = _tmp_10 != 0;
                    _tmpState = new PlaceInfo(_tmpPlaceId,_tmpPlaceType,_tmpPlaceName,_tmpLatitude,_tmpLongitude,_tmpCanEditLocation);
                }
                final DeviceDescription _tmpDeviceDescription;
                // A row found here has non-NULL serial_number and manufacturer, since both matched
                // non-null arguments. The returned Thing therefore always carries a
                // DeviceDescription.
                if (_cursor.isNull(_cursorIndexOfModelNumber) && _cursor.isNull(_cursorIndexOfModelName) && _cursor.isNull(_cursorIndexOfSerialNumber) && _cursor.isNull(_cursorIndexOfManufacturer) && _cursor.isNull(_cursorIndexOfManufacturerUrl)) {
                    _tmpDeviceDescription = null;
                } else {
                    final String _tmpModelNumber;
                    _tmpModelNumber = _cursor.getString(_cursorIndexOfModelNumber);
                    final String _tmpModelName;
                    _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
                    final String _tmpSerialNumber;
                    _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                    final String _tmpManufacturer;
                    _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
                    final String _tmpManufacturerUrl;
                    _tmpManufacturerUrl = _cursor.getString(_cursorIndexOfManufacturerUrl);
                    _tmpDeviceDescription = new DeviceDescription(_tmpModelNumber,_tmpModelName,_tmpSerialNumber,_tmpManufacturer,_tmpManufacturerUrl);
                }
                final LockInfo _tmpSecurity;
                if (_cursor.isNull(_cursorIndexOfLockData) && _cursor.isNull(_cursorIndexOfLocId) && _cursor.isNull(_cursorIndexOfAccessDetails)) {
                    _tmpSecurity = null;
                } else {
                    final String _tmpLockData;
                    _tmpLockData = _cursor.getString(_cursorIndexOfLockData);
                    final Integer _tmpLocId;
                    if (_cursor.isNull(_cursorIndexOfLocId)) {
                        _tmpLocId = null;
                    } else {
                        _tmpLocId = _cursor.getInt(_cursorIndexOfLocId);
                    }
                    final ArrayList<AccessDetail> _tmpAccessDetails;
                    final String _tmp_11;
                    _tmp_11 = _cursor.getString(_cursorIndexOfAccessDetails);
                    _tmpAccessDetails = JsonUtils.fromJsonAccessDetailList(_tmp_11);
                    _tmpSecurity = new LockInfo(_tmpLockData,_tmpLocId,_tmpAccessDetails);
                }
                _result = new Thing(_tmpId,_tmpMacId,_tmpServerId,_tmpAction,_tmpType,_tmpTimeStamp,_tmpState,_tmpThingAccessories,_tmpAdmins,_tmpUserAccess,_tmpIsOnline,_tmpDeviceDescription,_tmpIsRegistered,_tmpIsNewlyAdded,_tmpCanChangeThingType,_tmpIsLinkable,_tmpModel,_tmpVersion,_tmpInitialModel,_tmpInitialVersion,_tmpBuildNumber,_tmpGroupBy,_tmpRoomName,_tmpHardwareConnectedSsid,_tmpSubVersion,_tmpConnectivityTimestamp,_tmpSdkVersion,_tmpPassword,_tmpSecurity,_tmpCustomFields);
            } else {
                // No row with this serial number, manufacturer and id, so the caller gets null.
                _result = null;
            }
            return _result;
        } finally {
            // Cleanup runs on every path, so a failed lookup never leaks the cursor or the pooled
            // query.
            _cursor.close();
            _statement.release();
        }
    }
}
