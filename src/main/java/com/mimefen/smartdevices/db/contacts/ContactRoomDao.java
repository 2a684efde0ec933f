/*
 * Room data access for the cc_contact table: it inserts or replaces Contact rows, deletes rows by
 * phone number, and reads either every row or the first row that matches a phone number. Each
 * write runs in a database transaction that is marked successful only after the statement has run,
 * so an exception rolls it back. The write statements are built once in the constructor and
 * reused. Each read acquires a pooled query, maps every cursor row column by column into a new
 * Contact, and closes the cursor and releases the query in a finally block.
 */
package com.mimefen.smartdevices.db.contacts;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ContactRoomDao implements ContactDao {
  private final RoomDatabase database;

  /**
   * Shared INSERT OR REPLACE statement for Contact, filled by the bind method below; Room's
   * adapter acquires and releases the statement around each insert.
   */
  private final EntityInsertionAdapter insertAdapter;

  /**
   * Shared statement with no parameters that removes every row of cc_contact.
   */
  private final SharedSQLiteStatement deleteAllAdapter;

  /**
   * Shared delete statement with one parameter, the phone number; each use must acquire it and
   * release it afterwards so the next caller can reuse it.
   */
  private final SharedSQLiteStatement deleteByPhoneAdapter;

  public ContactRoomDao(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<Contact>(database) {
      @Override
      public void bind(SupportSQLiteStatement stmt, Contact value) {
        // Parameters 1 to 10 follow the column order of the INSERT below, so adding a column means
        // changing both places. Absent strings bind NULL, and the three booleans are stored as 1
        // or 0.
        stmt.bindLong(1, value.getId());
        if (value.getPhoneNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPhoneNumber());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDisplayName());
        }
        if (value.getDisplayImage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDisplayImage());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEmail());
        }
        if (value.getIsCogconUser() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getIsCogconUser());
        }
        stmt.bindLong(7, value.hasWhatsAppContact() ? 1 : 0);
        if (value.getPhoneNumberType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPhoneNumberType());
        }
        stmt.bindLong(9, value.hasDuoAppContact() ? 1 : 0);
        stmt.bindLong(10, value.isFavourite() ? 1 : 0);
      }

      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so for an integer primary key the database
        // assigns a fresh id. Any other id that clashes with a unique or primary key makes OR
        // REPLACE delete the old row and write this one instead.
        return "INSERT OR REPLACE INTO `cc_contact`(`id`,`phone_number`,`display_name`,`display_image`,`email`,`is_cogcon_user`,`has_whats_app_contact`,`phone_number_type`,`has_duo_app_contact`,`is_favourite`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }
    };
    this.deleteAllAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String query = "DELETE from cc_contact";
        return query;
      }
    };
    this.deleteByPhoneAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String query = "DELETE from cc_contact WHERE phone_number=?";
        return query;
      }
    };
  }

  @Override
  public void insert(Contact contact) {
    // setTransactionSuccessful has to run before endTransaction, otherwise the insert is rolled
    // back; an exception thrown by insert skips that step, so nothing is written.
    database.beginTransaction();
    try {
      insertAdapter.insert(contact);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int deleteByPhoneNumber(String phoneNumber) {
    // The statement is acquired before the transaction and released in the finally block after
    // endTransaction, so it returns to the pool even when execution throws.
    final SupportSQLiteStatement _stmt = deleteByPhoneAdapter.acquire();
    database.beginTransaction();
    try {
      // A null phone number binds NULL, and phone_number = NULL matches no row in SQL, so the call
      // then returns 0.
      if (phoneNumber == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, phoneNumber);
      }
      // Number of rows removed: 0 when no contact has this number, and more than 1 if several rows
      // share it.
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      deleteByPhoneAdapter.release(_stmt);
    }
  }

  @Override
  public List<Contact> getAll() {
    final String _sql = "SELECT * from cc_contact";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      // Column indexes are looked up by name once per query, not once per row;
      // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from the
      // result.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phone_number");
      final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
      final int _cursorIndexOfDisplayImage = _cursor.getColumnIndexOrThrow("display_image");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfIsCogconUser = _cursor.getColumnIndexOrThrow("is_cogcon_user");
      final int _cursorIndexOfHasWhatsAppContact = _cursor.getColumnIndexOrThrow("has_whats_app_contact");
      final int _cursorIndexOfPhoneNumberType = _cursor.getColumnIndexOrThrow("phone_number_type");
      final int _cursorIndexOfHasDuoAppContact = _cursor.getColumnIndexOrThrow("has_duo_app_contact");
      final int _cursorIndexOfIsFavourite = _cursor.getColumnIndexOrThrow("is_favourite");
      // Presized to the row count; an empty table yields an empty list, never null.
      final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Contact _item = new Contact();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpPhoneNumber;
        _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        _item.setPhoneNumber(_tmpPhoneNumber);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        _item.setDisplayName(_tmpDisplayName);
        final String _tmpDisplayImage;
        _tmpDisplayImage = _cursor.getString(_cursorIndexOfDisplayImage);
        _item.setDisplayImage(_tmpDisplayImage);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _item.setEmail(_tmpEmail);
        final String _tmpIsCogconUser;
        _tmpIsCogconUser = _cursor.getString(_cursorIndexOfIsCogconUser);
        _item.setIsCogconUser(_tmpIsCogconUser);
        final boolean _tmpHasWhatsAppContact;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasWhatsAppContact);
        // Booleans are stored as integers and any non-zero value reads as true, e.g. 1 gives true
        // and 0 gives false.
        _tmpHasWhatsAppContact = _tmp != 0;
        _item.setHasWhatsAppContact(_tmpHasWhatsAppContact);
        final String _tmpPhoneNumberType;
        _tmpPhoneNumberType = _cursor.getString(_cursorIndexOfPhoneNumberType);
        _item.setPhoneNumberType(_tmpPhoneNumberType);
        final boolean _tmpHasDuoAppContact;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHasDuoAppContact);
        _tmpHasDuoAppContact = _tmp_1 != 0;
        _item.setHasDuoAppContact(_tmpHasDuoAppContact);
        final boolean _tmpIsFavourite;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavourite);
        _tmpIsFavourite = _tmp_2 != 0;
        _item.setFavourite(_tmpIsFavourite);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Contact getByPhoneNumber(String phone) {
    final String _sql = "SELECT * from cc_contact WHERE phone_number=?";
    // Acquired with one argument slot, filled by the phone number below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in deleteByPhoneNumber, a null phone binds NULL and matches nothing, so the method then
    // returns null.
    if (phone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phone);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phone_number");
      final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
      final int _cursorIndexOfDisplayImage = _cursor.getColumnIndexOrThrow("display_image");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfIsCogconUser = _cursor.getColumnIndexOrThrow("is_cogcon_user");
      final int _cursorIndexOfHasWhatsAppContact = _cursor.getColumnIndexOrThrow("has_whats_app_contact");
      final int _cursorIndexOfPhoneNumberType = _cursor.getColumnIndexOrThrow("phone_number_type");
      final int _cursorIndexOfHasDuoAppContact = _cursor.getColumnIndexOrThrow("has_duo_app_contact");
      final int _cursorIndexOfIsFavourite = _cursor.getColumnIndexOrThrow("is_favourite");
      final Contact _result;
      // Only the first matching row is mapped, and any further rows with the same phone number are
      // ignored; no match returns null.
      if(_cursor.moveToFirst()) {
        _result = new Contact();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpPhoneNumber;
        _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        _result.setPhoneNumber(_tmpPhoneNumber);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        _result.setDisplayName(_tmpDisplayName);
        final String _tmpDisplayImage;
        _tmpDisplayImage = _cursor.getString(_cursorIndexOfDisplayImage);
        _result.setDisplayImage(_tmpDisplayImage);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _result.setEmail(_tmpEmail);
        final String _tmpIsCogconUser;
        _tmpIsCogconUser = _cursor.getString(_cursorIndexOfIsCogconUser);
        _result.setIsCogconUser(_tmpIsCogconUser);
        final boolean _tmpHasWhatsAppContact;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasWhatsAppContact);
        _tmpHasWhatsAppContact = _tmp != 0;
        _result.setHasWhatsAppContact(_tmpHasWhatsAppContact);
        final String _tmpPhoneNumberType;
        _tmpPhoneNumberType = _cursor.getString(_cursorIndexOfPhoneNumberType);
        _result.setPhoneNumberType(_tmpPhoneNumberType);
        final boolean _tmpHasDuoAppContact;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHasDuoAppContact);
        _tmpHasDuoAppContact = _tmp_1 != 0;
        _result.setHasDuoAppContact(_tmpHasDuoAppContact);
        final boolean _tmpIsFavourite;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavourite);
        _tmpIsFavourite = _tmp_2 != 0;
        _result.setFavourite(_tmpIsFavourite);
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
