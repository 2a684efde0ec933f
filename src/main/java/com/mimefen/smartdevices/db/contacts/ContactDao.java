package com.mimefen.smartdevices.db.contacts;

import java.util.List;

/**
 * Storage contract for the phone-book contacts kept in cc_contact.
 */
public interface ContactDao {

    void insert(Contact contact);

    /**
     * Returns the number of rows deleted: 0 when the number is not stored.
     */
    int deleteByPhoneNumber(String phoneNumber);

    List<Contact> getAll();

    /**
     * Null when no row matches.
     */
    Contact getByPhoneNumber(String phone);
}
