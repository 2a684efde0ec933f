/*
 * Room-style FirmwareUpdateStatusDao over the firmware_update_status table of a RoomDatabase. The
 * constructor prepares an insertion adapter and reusable delete statements; insert and
 * deleteByMacId run them inside a transaction. findByMacId reads one row with a pooled query, and
 * observeByMacId wraps the same query in LiveData that reruns whenever Room's invalidation tracker
 * reports a change to the table. Both reads map columns to FirmwareUpdateStatus by name and give
 * null when no row matches.
 */
package com.mimefen.smartdevices.things.model;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.Set;

public class FirmwareUpdateStatusDaoImpl implements FirmwareUpdateStatusDao {
  /**
   * Every statement and query here goes through this database, which also drives the invalidation
   * that observeByMacId relies on.
   */
  private final RoomDatabase __db;
  private final EntityInsertionAdapter __insertionAdapterOfFirmwareUpdateStatus;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
  /**
   * Acquired and released around each deleteByMacId call so the compiled statement is reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByMacId;

  public FirmwareUpdateStatusDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFirmwareUpdateStatus = new EntityInsertionAdapter<FirmwareUpdateStatus>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row clashing with an existing one under the table's constraints
        // replaces it rather than failing; the column list fixes placeholder indexes 1 to 7.
        return "INSERT OR REPLACE INTO `firmware_update_status`(`mac_id`,`build_number`,`version`,`status`,`percentage`,`message`,`timeStamp`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FirmwareUpdateStatus value) {
        if (value.getMacId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMacId());
        }
        stmt.bindLong(2, value.getBuildNumber());
        if (value.getVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVersion());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getStatus());
        }
        stmt.bindLong(5, value.getPercentage());
        if (value.getMessage() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMessage());
        }
        stmt.bindLong(7, value.getTimeStamp());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM firmware_update_status";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByMacId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM firmware_update_status WHERE mac_id=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(FirmwareUpdateStatus status) {
    // setTransactionSuccessful must run before endTransaction, or the insert is rolled back; an
    // exception skips it and so rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFirmwareUpdateStatus.insert(status);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByMacId(String macId) {
    // acquire hands out the shared statement; the release in the finally block must follow every
    // acquire so the statement can be used again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByMacId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null id binds NULL, and mac_id=NULL matches no row in SQL, so the call returns 0.
      if (macId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, macId);
      }
      // The count of rows removed, for example 1 when one row had this MAC id and 0 when none did.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByMacId.release(_stmt);
    }
  }

  @Override
  public FirmwareUpdateStatus findByMacId(String macId) {
    final String _sql = "SELECT * from firmware_update_status where mac_id=?";
    // The query object comes from a pool sized for one argument; the release in the finally block
    // returns it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in deleteByMacId, a null id matches nothing and the method returns null.
    if (macId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, macId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are found by name, so SELECT * order does not matter; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfMacId = _cursor.getColumnIndexOrThrow("mac_id");
      final int _cursorIndexOfBuildNumber = _cursor.getColumnIndexOrThrow("build_number");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfPercentage = _cursor.getColumnIndexOrThrow("percentage");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("timeStamp");
      final FirmwareUpdateStatus _result;
      // Only the first row is read; any further matches are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpMacId;
        _tmpMacId = _cursor.getString(_cursorIndexOfMacId);
        final int _tmpBuildNumber;
        _tmpBuildNumber = _cursor.getInt(_cursorIndexOfBuildNumber);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final int _tmpPercentage;
        _tmpPercentage = _cursor.getInt(_cursorIndexOfPercentage);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _result = new FirmwareUpdateStatus(_tmpMacId,_tmpBuildNumber,_tmpVersion,_tmpStatus,_tmpPercentage,_tmpMessage,_tmpTimeStamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<FirmwareUpdateStatus> observeByMacId(String macId) {
    final String _sql = "SELECT * FROM firmware_update_status WHERE mac_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (macId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, macId);
    }
    // ComputableLiveData runs compute when the LiveData becomes active and again after each
    // invalidate; getLiveData returns the object callers observe.
    return new ComputableLiveData<FirmwareUpdateStatus>() {
      private Observer _observer;

      @Override
      protected FirmwareUpdateStatus compute() {
        // The observer is registered lazily on the first compute, so the table is watched only
        // once something observes.
        if (_observer == null) {
          // A write to firmware_update_status for any MAC id triggers invalidate and so a fresh
          // query, even if this row did not change.
          _observer = new Observer("firmware_update_status") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          // Weak registration lets the tracker drop the observer once this LiveData is
          // unreachable, so no unregister call is needed.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The statement is not released after the query, because every recompute reuses it.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfMacId = _cursor.getColumnIndexOrThrow("mac_id");
          final int _cursorIndexOfBuildNumber = _cursor.getColumnIndexOrThrow("build_number");
          final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfPercentage = _cursor.getColumnIndexOrThrow("percentage");
          final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
          final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("timeStamp");
          final FirmwareUpdateStatus _result;
          if(_cursor.moveToFirst()) {
            final String _tmpMacId;
            _tmpMacId = _cursor.getString(_cursorIndexOfMacId);
            final int _tmpBuildNumber;
            _tmpBuildNumber = _cursor.getInt(_cursorIndexOfBuildNumber);
            final String _tmpVersion;
            _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final int _tmpPercentage;
            _tmpPercentage = _cursor.getInt(_cursorIndexOfPercentage);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            _result = new FirmwareUpdateStatus(_tmpMacId,_tmpBuildNumber,_tmpVersion,_tmpStatus,_tmpPercentage,_tmpMessage,_tmpTimeStamp);
          } else {
            // Observers get null when the row is missing or has been deleted.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement is returned only when this object is garbage-collected, as it must
      // outlive every compute.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
