/*
 * Stores and loads user account details in the my_details table through Room's support SQLite API.
 * The constructor builds three statement adapters: insert-or-replace, delete by phone number and
 * update by phone number. Each adapter pairs an SQL string with a bind method that copies
 * UserDetails fields into numbered placeholders. The three write methods each run one adapter
 * inside their own transaction, and getDetails reads at most one row back into a UserDetails,
 * mapping columns by name. The bind order in each adapter must stay in step with the column list
 * of its SQL string.
 */
package com.mimefen.smartdevices.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

public class DetailsDaoImpl implements DetailsDao {
    /**
     * Room database shared by all three adapters; it also owns the transactions and runs the query
     * in getDetails.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter __insertionAdapterOfUserDetails;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUserDetails;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfUserDetails;

    public DetailsDaoImpl(RoomDatabase database) {
        this.database = database;
        // Placeholders 1 to 12 follow the column order of the INSERT. OR REPLACE makes SQLite
        // remove a row that conflicts on a unique or primary key column before inserting, so
        // saving a conflicting user overwrites the row instead of failing.
        this.__insertionAdapterOfUserDetails = new EntityInsertionAdapter<UserDetails>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `my_details`(`name`,`password`,`phone_number`,`email`,`is_logged_in`,`otp_key`,`user_token`,`country_code`,`profile_version`,`fcm_token`,`referralCode`,`dateOfBirth`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserDetails value) {
                // Each String field is bound as SQL NULL when null, because bindString rejects
                // null; primitive fields below are bound directly with no null case.
                if (value.name == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.name);
                }

                if (value.password == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.password);
                }

                if (value.phoneNumber == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.phoneNumber);
                }

                if (value.email == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.email);
                }

                // SQLite has no boolean type, so loggedIn is stored as 1 or 0; getDetails turns
                // any non-zero value back into true.
                stmt.bindLong(5, (long)(value.loggedIn ? 1 : 0));
                if (value.otpKey == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.otpKey);
                }

                if (value.userToken == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.userToken);
                }

                if (value.countryCode == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.countryCode);
                }

                stmt.bindLong(9, value.profileVersion);
                if (value.fcmToken == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.fcmToken);
                }

                if (value.referralCode == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.referralCode);
                }

                // dateOfBirth is private in UserDetails, so it is read through its getter and
                // stored as a plain long.
                stmt.bindLong(12, value.getDateOfBirth());
            }
        };
        // Removes every row with this phone number. If phoneNumber is null, the WHERE becomes
        // phone_number = NULL, which SQL never treats as true, so nothing is deleted.
        this.__deletionAdapterOfUserDetails = new EntityDeletionOrUpdateAdapter<UserDetails>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `my_details` WHERE `phone_number` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserDetails value) {
                if (value.phoneNumber == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.phoneNumber);
                }

            }
        };
        // UPDATE OR ABORT stops the statement and undoes its changes on a constraint conflict.
        // Placeholder 13 reuses the same phoneNumber as placeholder 3, so the row is found by the
        // number it already holds. For example, an update carrying 556 leaves a row stored with
        // 555 untouched, so a phone number cannot be changed through this method.
        this.__updateAdapterOfUserDetails = new EntityDeletionOrUpdateAdapter<UserDetails>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `my_details` SET `name` = ?,`password` = ?,`phone_number` = ?,`email` = ?,`is_logged_in` = ?,`otp_key` = ?,`user_token` = ?,`country_code` = ?,`profile_version` = ?,`fcm_token` = ?,`referralCode` = ?,`dateOfBirth` = ? WHERE `phone_number` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserDetails value) {
                if (value.name == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.name);
                }

                if (value.password == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.password);
                }

                if (value.phoneNumber == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.phoneNumber);
                }

                if (value.email == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.email);
                }

                stmt.bindLong(5, (long)(value.loggedIn ? 1 : 0));
                if (value.otpKey == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.otpKey);
                }

                if (value.userToken == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.userToken);
                }

                if (value.countryCode == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.countryCode);
                }

                stmt.bindLong(9, value.profileVersion);
                if (value.fcmToken == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.fcmToken);
                }

                if (value.referralCode == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.referralCode);
                }

                stmt.bindLong(12, value.getDateOfBirth());
                // Binding for the WHERE clause
                if (value.phoneNumber == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.phoneNumber);
                }

            }
        };
    }

    @Override
    public void insertDetails(UserDetails details) {
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls the insert back.
        this.database.beginTransaction();

        try {
            this.__insertionAdapterOfUserDetails.insert(details);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void deleteDetails(UserDetails details) {
        this.database.beginTransaction();

        try {
            // handle runs the DELETE once for this entity; the affected-row count it returns is
            // dropped, so deleting a user who is not stored returns normally.
            this.__deletionAdapterOfUserDetails.handle(details);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void updateDetails(UserDetails details) {
        this.database.beginTransaction();

        try {
            // As with delete, the affected-row count is ignored, so an update that matched no row
            // gives no sign of it.
            this.__updateAdapterOfUserDetails.handle(details);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public UserDetails getDetails() {
        // LIMIT 1 has no ORDER BY, so if the table ever holds several rows, which one comes back
        // is up to SQLite. The 0 is the number of bind arguments.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM my_details LIMIT 1", 0);
        Cursor _cursor = this.database.query(_statement);

        UserDetails details;
        try {
            // Indexes are looked up by column name, so they hold whatever the table's column
            // order. getColumnIndexOrThrow throws IllegalArgumentException if a column is missing.
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
            int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phone_number");
            int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
            int _cursorIndexOfLoggedIn = _cursor.getColumnIndexOrThrow("is_logged_in");
            int _cursorIndexOfOtpKey = _cursor.getColumnIndexOrThrow("otp_key");
            int _cursorIndexOfUserToken = _cursor.getColumnIndexOrThrow("user_token");
            int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("country_code");
            int _cursorIndexOfProfileVersion = _cursor.getColumnIndexOrThrow("profile_version");
            int _cursorIndexOfFcmToken = _cursor.getColumnIndexOrThrow("fcm_token");
            int _cursorIndexOfReferralCode = _cursor.getColumnIndexOrThrow("referralCode");
            int _cursorIndexOfDateOfBirth = _cursor.getColumnIndexOrThrow("dateOfBirth");
            UserDetails _result;
            // moveToFirst is false on an empty table, which makes getDetails return null; callers
            // must check for it.
            if (_cursor.moveToFirst()) {
                String _tmpName = _cursor.getString(_cursorIndexOfName);
                String _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                String _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
                String _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
                boolean _tmpLoggedIn = _cursor.getInt(_cursorIndexOfLoggedIn) != 0;
                String _tmpOtpKey = _cursor.getString(_cursorIndexOfOtpKey);
                String _tmpUserToken = _cursor.getString(_cursorIndexOfUserToken);
                String _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
                long _tmpProfileVersion = _cursor.getLong(_cursorIndexOfProfileVersion);
                String _tmpReferralCode = _cursor.getString(_cursorIndexOfReferralCode);
                long _tmpDateOfBirth = _cursor.getLong(_cursorIndexOfDateOfBirth);
                // The constructor takes phoneNumber before password and loggedIn after userToken,
                // unlike the column order, so the arguments here are positional and must match
                // that signature.
                _result = new UserDetails(_tmpName, _tmpPhoneNumber, _tmpPassword, _tmpEmail, _tmpOtpKey, _tmpUserToken, _tmpLoggedIn, _tmpCountryCode, _tmpProfileVersion, _tmpReferralCode, _tmpDateOfBirth);
                // fcmToken is not a constructor parameter, so it is set afterwards; without this
                // line it would keep its field default instead of the stored value.
                _result.fcmToken = _cursor.getString(_cursorIndexOfFcmToken);
            } else {
                _result = null;
            }

            details = _result;
        } finally {
            // Closing the cursor and releasing the query in finally keeps both from leaking when
            // reading a column throws. Release hands the query object back to Room's pool, so it
            // must not be used after this.
            _cursor.close();
            _statement.release();
        }

        return details;
    }
}
