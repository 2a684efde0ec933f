/*
 * Stores ThingNotification objects in the thing_notification table as a mac_id column plus the
 * accessory map encoded as text in a second column. insert and deleteByMacId each run in a
 * transaction. getByMacId reads the first matching row and decodes the map with JsonUtils, so the
 * encoder used in insert and the decoder used in getByMacId must stay a matching pair.
 */
package com.mimefen.smartdevices.things.model;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.mimefen.smartdevices.utils.JsonUtils;

import java.util.HashMap;

public class ThingNotificationDaoImpl implements ThingNotificationDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfThingNotification;
    private final SharedSQLiteStatement __preparedStmtOfDeleteByMacId;

    public ThingNotificationDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfThingNotification = new EntityInsertionAdapter<ThingNotification>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means a row that conflicts on a key is overwritten rather than the
                // insert failing.
                return "INSERT OR REPLACE INTO `thing_notification`(`mac_id`,`accessory_map`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ThingNotification value) {
                if (value.getMacId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getMacId());
                }
                // The map is encoded to text before binding, and a null result is bound as NULL.
                final String _tmp = JsonUtils.toJsonIndexMap(value.getAccessoryMap());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }
            }
        };
        this.__preparedStmtOfDeleteByMacId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE from thing_notification where mac_id =?";
                return _query;
            }
        };
    }

    @Override
    public void insert(final ThingNotification thing) {
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfThingNotification.insert(thing);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int deleteByMacId(final String macId) {
        // The shared statement is compiled once and reused. Each acquire is matched by the release
        // in finally, which runs after the transaction ends.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByMacId.acquire();
        this.__db.beginTransaction();
        try {
            int _argIndex = 1;
            // mac_id = NULL matches no row, so a null macId deletes nothing and returns 0.
            if (macId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, macId);
            }
            // executeUpdateDelete returns the number of rows removed, and that count is the
            // method's result.
            final int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteByMacId.release(_stmt);
        }
    }

    @Override
    public ThingNotification getByMacId(final String macId) {
        // Returns the first row for macId, or null when none matches.
        final String _sql = "SELECT * from thing_notification where mac_id =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (macId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, macId);
        }
        final Cursor _cursor = this.__db.query(_statement);
        try {
            final int _cursorIndexOfMacId = _cursor.getColumnIndexOrThrow("mac_id");
            final int _cursorIndexOfAccessoryMap = _cursor.getColumnIndexOrThrow("accessory_map");
            final ThingNotification _result;
            // Only the first row is read: any further rows with the same mac_id are ignored, and
            // no match gives null.
            if (_cursor.moveToFirst()) {
                final String _tmpMacId;
                _tmpMacId = _cursor.getString(_cursorIndexOfMacId);
                final HashMap<String, TriggerSetting> _tmpAccessoryMap;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfAccessoryMap);
                // Decodes the text written by insert back into the map, using the counterpart of
                // the encoder used there.
                _tmpAccessoryMap = JsonUtils.fromJsonIndexMap(_tmp);
                _result = new ThingNotification(_tmpMacId,_tmpAccessoryMap);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
