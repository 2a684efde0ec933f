package com.mimefen.smartdevices.database;

import android.arch.b.b.b_2;
import android.database.Cursor;

public class DetailsDaoImpl implements DetailsDao {
    private final android.arch.b.b.f database;
    private final android.arch.b.b.c __insertionAdapterOfUserDetails;
    private final b_2 __deletionAdapterOfUserDetails;
    private final b_2 __updateAdapterOfUserDetails;

    public DetailsDaoImpl(android.arch.b.b.f database) {
        this.database = database;
        this.__insertionAdapterOfUserDetails = new android.arch.b.b.c<UserDetails>(database) {
            @Override
            public String a() {
                return "INSERT OR REPLACE INTO `my_details`(`name`,`password`,`phone_number`,`email`,`is_logged_in`,`otp_key`,`user_token`,`country_code`,`profile_version`,`fcm_token`,`referralCode`,`dateOfBirth`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void a(android.arch.b.a.f stmt, UserDetails value) {
                if (value.name == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.name);
                }

                if (value.password == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.password);
                }

                if (value.phoneNumber == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.phoneNumber);
                }

                if (value.email == null) {
                    stmt.a(4);
                } else {
                    stmt.a(4, value.email);
                }

                stmt.a(5, (long)(value.loggedIn ? 1 : 0));
                if (value.otpKey == null) {
                    stmt.a(6);
                } else {
                    stmt.a(6, value.otpKey);
                }

                if (value.userToken == null) {
                    stmt.a(7);
                } else {
                    stmt.a(7, value.userToken);
                }

                if (value.countryCode == null) {
                    stmt.a(8);
                } else {
                    stmt.a(8, value.countryCode);
                }

                stmt.a(9, value.profileVersion);
                if (value.fcmToken == null) {
                    stmt.a(10);
                } else {
                    stmt.a(10, value.fcmToken);
                }

                if (value.referralCode == null) {
                    stmt.a(11);
                } else {
                    stmt.a(11, value.referralCode);
                }

                stmt.a(12, value.getDateOfBirth());
            }
        };
        this.__deletionAdapterOfUserDetails = new b_2<UserDetails>(database) {
            @Override
            public String a() {
                return "DELETE FROM `my_details` WHERE `phone_number` = ?";
            }

            @Override
            public void a(android.arch.b.a.f stmt, UserDetails value) {
                if (value.phoneNumber == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.phoneNumber);
                }

            }
        };
        this.__updateAdapterOfUserDetails = new b_2<UserDetails>(database) {
            @Override
            public String a() {
                return "UPDATE OR ABORT `my_details` SET `name` = ?,`password` = ?,`phone_number` = ?,`email` = ?,`is_logged_in` = ?,`otp_key` = ?,`user_token` = ?,`country_code` = ?,`profile_version` = ?,`fcm_token` = ?,`referralCode` = ?,`dateOfBirth` = ? WHERE `phone_number` = ?";
            }

            @Override
            public void a(android.arch.b.a.f stmt, UserDetails value) {
                if (value.name == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.name);
                }

                if (value.password == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.password);
                }

                if (value.phoneNumber == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.phoneNumber);
                }

                if (value.email == null) {
                    stmt.a(4);
                } else {
                    stmt.a(4, value.email);
                }

                stmt.a(5, (long)(value.loggedIn ? 1 : 0));
                if (value.otpKey == null) {
                    stmt.a(6);
                } else {
                    stmt.a(6, value.otpKey);
                }

                if (value.userToken == null) {
                    stmt.a(7);
                } else {
                    stmt.a(7, value.userToken);
                }

                if (value.countryCode == null) {
                    stmt.a(8);
                } else {
                    stmt.a(8, value.countryCode);
                }

                stmt.a(9, value.profileVersion);
                if (value.fcmToken == null) {
                    stmt.a(10);
                } else {
                    stmt.a(10, value.fcmToken);
                }

                if (value.referralCode == null) {
                    stmt.a(11);
                } else {
                    stmt.a(11, value.referralCode);
                }

                stmt.a(12, value.getDateOfBirth());
                // Binding for the WHERE clause
                if (value.phoneNumber == null) {
                    stmt.a(13);
                } else {
                    stmt.a(13, value.phoneNumber);
                }

            }
        };
    }

    @Override
    public void insertDetails(UserDetails details) {
        this.database.g();

        try {
            this.__insertionAdapterOfUserDetails.a(details);
            this.database.i();
        } finally {
            this.database.h();
        }

    }

    @Override
    public void deleteDetails(UserDetails details) {
        this.database.g();

        try {
            this.__deletionAdapterOfUserDetails.a(details);
            this.database.i();
        } finally {
            this.database.h();
        }

    }

    @Override
    public void updateDetails(UserDetails details) {
        this.database.g();

        try {
            this.__updateAdapterOfUserDetails.a(details);
            this.database.i();
        } finally {
            this.database.h();
        }

    }

    @Override
    public UserDetails getDetails() {
        android.arch.b.b.i _statement = android.arch.b.b.i.a("SELECT * FROM my_details LIMIT 1", 0);
        Cursor _cursor = this.database.a(_statement);

        UserDetails details;
        try {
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
                _result = new UserDetails(_tmpName, _tmpPhoneNumber, _tmpPassword, _tmpEmail, _tmpOtpKey, _tmpUserToken, _tmpLoggedIn, _tmpCountryCode, _tmpProfileVersion, _tmpReferralCode, _tmpDateOfBirth);
                _result.fcmToken = _cursor.getString(_cursorIndexOfFcmToken);
            } else {
                _result = null;
            }

            details = _result;
        } finally {
            _cursor.close();
            _statement.b();
        }

        return details;
    }
}
