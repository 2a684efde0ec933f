/*
 * Declares the insert, delete, update and single-row read operations on stored user details.
 */
package com.mimefen.smartdevices.database;

public interface DetailsDao {
    void insertDetails(UserDetails details);

    void deleteDetails(UserDetails details);

    void updateDetails(UserDetails details);

    UserDetails getDetails();
}
