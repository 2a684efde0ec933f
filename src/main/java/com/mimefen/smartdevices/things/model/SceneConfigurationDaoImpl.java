/*
 * Maps SceneConfiguration objects to rows of the scene_configuration table through Room's adapter
 * classes, all bound to one RoomDatabase. The constructor builds each SQL statement once. insert
 * and delete then wrap one adapter call in a transaction, and getItems runs a query bound to a
 * status and rebuilds objects row by row from a Cursor. The insert, update and read code all use
 * the same column order: id, user_id, mac_id, place_type, activity_status, action_state,
 * control_identifier, place_id, place_name, control_json, control_topic, accessory_identifier,
 * is_enable.
 */
package com.mimefen.smartdevices.things.model;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class SceneConfigurationDaoImpl implements ThingItemDao {
    /**
     * insert, delete and getItems all run their transactions and queries on this database, and
     * each adapter below is bound to it.
     */
    private final RoomDatabase __db;
    /**
     * Room adapters compile their statement once and reuse it, binding one SceneConfiguration on
     * each call.
     */
    private final EntityInsertionAdapter __insertionAdapterOfSceneConfiguration;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSceneConfiguration;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfSceneConfiguration;
    private final SharedSQLiteStatement __preparedStmtOfClearStatement;

    /**
     * Creates the DAO object
     * @param __db the working database
     */
    public SceneConfigurationDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        // Insert adapter: a row that conflicts on a key is replaced rather than the insert
        // failing.
        this.__insertionAdapterOfSceneConfiguration = new EntityInsertionAdapter<SceneConfiguration>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) binds NULL instead of 0 for the id. An object never given setId (id
                // 0) therefore goes in without an explicit id of 0. An object with id 7 is stored
                // as id 7 and, under OR REPLACE, overwrites an existing row with that id.
                return "INSERT OR REPLACE INTO `scene_configuration`(`id`,`user_id`,`mac_id`,`place_type`,`activity_status`,`action_state`,`control_identifier`,`place_id`,`place_name`,`control_json`,`control_topic`,`accessory_identifier`,`is_enable`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SceneConfiguration value) {
                // Placeholders are 1-based and follow the column list in createQuery, so moving a
                // column there means renumbering every bind below.
                stmt.bindLong(1, value.getId());
                // bindString does not take null, so each nullable getter is checked and NULL is
                // bound explicitly instead.
                if (value.getUserId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUserId());
                }
                if (value.getMacId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getMacId());
                }
                if (value.getPlaceType() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPlaceType());
                }
                if (value.getActivityStatus() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getActivityStatus());
                }
                if (value.getActionState() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getActionState());
                }
                if (value.getControlIdentifier() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getControlIdentifier());
                }
                if (value.getPlaceId() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getPlaceId());
                }
                if (value.getPlaceName() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getPlaceName());
                }
                if (value.getControlJson() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getControlJson());
                }
                if (value.getControlTopic() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getControlTopic());
                }
                if (value.getAccessoryIdentifier() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getAccessoryIdentifier());
                }
                final int _tmp;
                // SQLite has no boolean type, so enabled is written as the integer 1 or 0.
                _tmp = value.isEnabled() ? 1 : 0;
                stmt.bindLong(13, _tmp);
            }
        };
        // The delete matches on id alone, so the other fields of the passed object are ignored,
        // and an object still at id 0 removes only a row whose id is 0.
        this.__deletionAdapterOfSceneConfiguration = new EntityDeletionOrUpdateAdapter<SceneConfiguration>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `scene_configuration` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SceneConfiguration value) {
                stmt.bindLong(1, value.getId());
            }
        };
        // OR ABORT stops this statement on a constraint violation. It sets id from placeholder 1
        // and selects the row by id through placeholder 14, both taken from getId, so the stored
        // id stays the same.
        this.__updateAdapterOfSceneConfiguration = new EntityDeletionOrUpdateAdapter<SceneConfiguration>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `scene_configuration` SET `id` = ?,`user_id` = ?,`mac_id` = ?,`place_type` = ?,`activity_status` = ?,`action_state` = ?,`control_identifier` = ?,`place_id` = ?,`place_name` = ?,`control_json` = ?,`control_topic` = ?,`accessory_identifier` = ?,`is_enable` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SceneConfiguration value) {
                stmt.bindLong(1, value.getId());
                if (value.getUserId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUserId());
                }
                if (value.getMacId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getMacId());
                }
                if (value.getPlaceType() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPlaceType());
                }
                if (value.getActivityStatus() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getActivityStatus());
                }
                if (value.getActionState() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getActionState());
                }
                if (value.getControlIdentifier() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getControlIdentifier());
                }
                if (value.getPlaceId() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getPlaceId());
                }
                if (value.getPlaceName() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getPlaceName());
                }
                if (value.getControlJson() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getControlJson());
                }
                if (value.getControlTopic() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getControlTopic());
                }
                if (value.getAccessoryIdentifier() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getAccessoryIdentifier());
                }
                final int _tmp;
                _tmp = value.isEnabled() ? 1 : 0;
                stmt.bindLong(13, _tmp);
                // Placeholder 14 is the WHERE id. It gets the same value as placeholder 1, so the
                // row keeps its key.
                stmt.bindLong(14, value.getId());
            }
        };
        // This statement has no WHERE clause and empties the whole table.
        this.__preparedStmtOfClearStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM scene_configuration";
                return _query;
            }
        };
    }

    @Override
    public void insert(final SceneConfiguration config) {
        // The transaction makes the insert all-or-nothing. If the adapter throws,
        // setTransactionSuccessful is skipped, and endTransaction in finally rolls the write back.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfSceneConfiguration.insert(config);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Returns the number of rows removed, or 0 when no row has the object's id.
     */
    @Override
    public int delete(final SceneConfiguration config) {
        int _total = 0;
        this.__db.beginTransaction();
        try {
            // handle runs the DELETE and returns how many rows it removed, and that count becomes
            // the result.
            int _total2 = this.__deletionAdapterOfSceneConfiguration.handle(config);
            this.__db.setTransactionSuccessful();
            _total = 0 + _total2;
        } finally {
            this.__db.endTransaction();
        }
        return _total;
    }

    @Override
    public List<SceneConfiguration> getItems(final String status) {
        // In SQL, comparing with a bound NULL is never true, so a null status returns an empty
        // list rather than rows whose status is NULL.
        final String _sql = "SELECT * from scene_configuration where activity_status=?";
        // acquire takes a pooled query object with room for one argument, and release in finally
        // hands it back to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (status == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, status);
        }
        // The query runs outside a transaction and loads every matching row into the list before
        // returning.
        final Cursor _cursor = this.__db.query(_statement);
        try {
            // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow
            // throws IllegalArgumentException if the result lacks a column.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            final int _cursorIndexOfMacId = _cursor.getColumnIndexOrThrow("mac_id");
            final int _cursorIndexOfPlaceType = _cursor.getColumnIndexOrThrow("place_type");
            final int _cursorIndexOfActivityStatus = _cursor.getColumnIndexOrThrow("activity_status");
            final int _cursorIndexOfActionState = _cursor.getColumnIndexOrThrow("action_state");
            final int _cursorIndexOfControlIdentifier = _cursor.getColumnIndexOrThrow("control_identifier");
            final int _cursorIndexOfPlaceId = _cursor.getColumnIndexOrThrow("place_id");
            final int _cursorIndexOfPlaceName = _cursor.getColumnIndexOrThrow("place_name");
            final int _cursorIndexOfControlJson = _cursor.getColumnIndexOrThrow("control_json");
            final int _cursorIndexOfControlTopic = _cursor.getColumnIndexOrThrow("control_topic");
            final int _cursorIndexOfAccessoryIdentifier = _cursor.getColumnIndexOrThrow("accessory_identifier");
            final int _cursorIndexOfIsEnabled = _cursor.getColumnIndexOrThrow("is_enable");
            // getCount sizes the list to the number of matched rows up front.
            final List<SceneConfiguration> _result = new ArrayList<SceneConfiguration>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final SceneConfiguration _item;
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpMacId;
                _tmpMacId = _cursor.getString(_cursorIndexOfMacId);
                final String _tmpPlaceType;
                _tmpPlaceType = _cursor.getString(_cursorIndexOfPlaceType);
                final String _tmpActivityStatus;
                _tmpActivityStatus = _cursor.getString(_cursorIndexOfActivityStatus);
                final String _tmpActionState;
                _tmpActionState = _cursor.getString(_cursorIndexOfActionState);
                final String _tmpControlIdentifier;
                _tmpControlIdentifier = _cursor.getString(_cursorIndexOfControlIdentifier);
                final String _tmpPlaceId;
                _tmpPlaceId = _cursor.getString(_cursorIndexOfPlaceId);
                final String _tmpPlaceName;
                _tmpPlaceName = _cursor.getString(_cursorIndexOfPlaceName);
                final String _tmpControlJson;
                _tmpControlJson = _cursor.getString(_cursorIndexOfControlJson);
                final String _tmpControlTopic;
                _tmpControlTopic = _cursor.getString(_cursorIndexOfControlTopic);
                final String _tmpAccessoryIdentifier;
                _tmpAccessoryIdentifier = _cursor.getString(_cursorIndexOfAccessoryIdentifier);
                final boolean _tmpIsEnabled;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsEnabled);
                // Any nonzero integer reads as true, matching the 1 or 0 written by bind.
                _tmpIsEnabled = _tmp != 0;
                // The constructor has no id parameter, so the id is read and applied with setId
                // afterwards. Without that step every loaded item would keep id 0, which insert
                // turns into NULL and delete matches against 0.
                _item = new SceneConfiguration(_tmpUserId,_tmpMacId,_tmpPlaceType,_tmpActivityStatus,_tmpActionState,_tmpControlIdentifier,_tmpPlaceId,_tmpPlaceName,_tmpControlJson,_tmpControlTopic,_tmpAccessoryIdentifier,_tmpIsEnabled);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even when reading a row throws, so the cursor is always closed and the query
            // released.
            _cursor.close();
            _statement.release();
        }
    }

}
