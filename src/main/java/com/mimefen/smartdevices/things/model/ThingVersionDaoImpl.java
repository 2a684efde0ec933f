package com.mimefen.smartdevices.things.model;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

/**
 * Room-style ThingVersionDao over the thing_version table. insert writes one ThingVersion in a
 * transaction through a prepared INSERT OR REPLACE, and findByGroupBy runs a pooled one-argument
 * query and maps the first row back to ThingVersion, or returns null when nothing matches.
 */
public class ThingVersionDaoImpl implements ThingVersionDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter __insertionAdapterOfThingVersion;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ThingVersionDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfThingVersion = new EntityInsertionAdapter<ThingVersion>(__db) {
      @Override
      public String createQuery() {
        // A row clashing with an existing one under the table's constraints is replaced instead of
        // failing; placeholders 1 to 3 follow the column list.
        return "INSERT OR REPLACE INTO `thing_version`(`group_by`,`build_number`,`version`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ThingVersion value) {
        if (value.getGroupBy() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGroupBy());
        }
        stmt.bindLong(2, value.getBuildNumber());
        if (value.getVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVersion());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM thing_version";
        return _query;
      }
    };
  }

  @Override
  public void insert(ThingVersion version) {
    // Without setTransactionSuccessful before endTransaction the insert is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfThingVersion.insert(version);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ThingVersion findByGroupBy(String groupBy) {
    final String _sql = "SELECT * from thing_version where group_by=?";
    // Pooled query for one argument, returned to the pool by release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds NULL, which group_by=? never matches, so the result is null.
    if (groupBy == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupBy);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfGroupBy = _cursor.getColumnIndexOrThrow("group_by");
      final int _cursorIndexOfBuildNumber = _cursor.getColumnIndexOrThrow("build_number");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final ThingVersion _result;
      // Only the first matching row is mapped; null is returned when there is none.
      if(_cursor.moveToFirst()) {
        final String _tmpGroupBy;
        _tmpGroupBy = _cursor.getString(_cursorIndexOfGroupBy);
        final int _tmpBuildNumber;
        _tmpBuildNumber = _cursor.getInt(_cursorIndexOfBuildNumber);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _result = new ThingVersion(_tmpGroupBy,_tmpBuildNumber,_tmpVersion);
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
