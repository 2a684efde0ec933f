/*
 * Implements AccessoryDao by hand with Room for the thing_online_status table. The constructor
 * prepares an insertion adapter and two shared delete statements, all against the same
 * RoomDatabase. insertAccessory and deleteByAccessory each wrap their write in a transaction and
 * end it in a finally block, so a write that throws is rolled back.
 */
package com.mimefen.smartdevices.things.model;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

public class OnlineStatusDaoImpl implements AccessoryDao {
    private final RoomDatabase database ;
    private final EntityInsertionAdapter insertAdapter ;
    private final SharedSQLiteStatement deleteTopicAndStatusStatement ;
    private final SharedSQLiteStatement deleteTopicStatement ;
    public OnlineStatusDaoImpl(RoomDatabase database){

        this.database = database ;
        this.insertAdapter = new EntityInsertionAdapter<DeviceSummary>(database) {
            @Override
            public String createQuery() {
                // With nullif(?, 0), an id of 0 is sent as NULL, so a DeviceSummary whose id is 0
                // is inserted without an explicit id. An id of 7 is written as 7, and INSERT OR
                // REPLACE overwrites any row it conflicts with.
                return "INSERT OR REPLACE INTO `thing_online_status`(`id`,`mac_id`,`status_json`,`topic`) VALUES (nullif(?, 0),?,?,?)";
            }
            @Override
            public void bind(SupportSQLiteStatement stmt, DeviceSummary value) {
                // Parameters are 1-based and follow the column order in the query. Each nullable
                // string column gets an explicit bindNull instead of passing null to bindString.
                stmt.bindLong(1, value.getId());
                if (value.getMacId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getMacId());
                }
                if (value.getStatusJson() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getStatusJson());
                }
                if (value.getTopic() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getTopic());
                }
            }
        } ;

        // Matches a row only when both its topic and its status text are equal to the bound
        // values; SharedSQLiteStatement reuses one compiled statement between acquire and release.
        this.deleteTopicAndStatusStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE from thing_online_status where topic=? AND status_json=?";
            }
        } ;

        this.deleteTopicStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE from thing_online_status where topic=?";
            }
        };

    }

    @Override
    public void insertAccessory(DeviceSummary accessory) {
        // Unless setTransactionSuccessful runs before endTransaction, the insert is rolled back,
        // so an exception from the adapter leaves the table unchanged.
        database.beginTransaction();
        try {
            insertAdapter.insert(accessory);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int deleteByAccessory(String topic) {
        // The statement is acquired before the transaction starts and released in the finally
        // block after endTransaction, so it is given back even when binding or executing throws.
        SupportSQLiteStatement stmt = this.deleteTopicStatement.acquire();
        this.database.beginTransaction() ;
        try{
            // A null topic binds SQL NULL, and topic=NULL never matches in SQL, so nothing is
            // deleted and the returned row count is 0.
            if (topic == null) {
                stmt.bindNull(1);
            } else {
                stmt.bindString(1, topic);
            }
            int _result = stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        }finally {
            this.database.endTransaction();
            this.deleteTopicStatement.release(stmt);
        }
    }
}
