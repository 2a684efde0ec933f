package com.mimefen.smartdevices.db.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.api.ServerOperations;
import com.mimefen.smartdevices.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's contact book: the phone's contacts kept in cc_contact, by phone number, with whether
 * each number belongs to an app user.
 */
public class ContactsVM {

    /**
     * In-memory copy of cc_contact keyed by phone number. Every access is under the class lock,
     * because all methods touching it are static synchronized or go through such a method.
     */
    private static final Map<String, Contact> contacts = new LinkedHashMap<>();

    private static ContactDao dao() {
        return App.getInstance().getDatabase().getContactDao();
    }

    /** Loads the stored contacts. */
    public static synchronized void initialize() {
        // Cleared first so that rows deleted from the table do not stay cached.
        contacts.clear();
        for (Contact contact : dao().getAll()) {
            contacts.put(contact.getPhoneNumber(), contact);
        }
    }

    public static synchronized List<Contact> getAllContacts() {
        return new ArrayList<>(contacts.values());
    }

    public static List<Contact> getContacts() {
        return getAllContacts();
    }

    public static synchronized Contact getContact(String phoneNumber) {
        return contacts.get(phoneNumber);
    }

    public static Contact getContactByNumber(String phoneNumber) {
        return getContact(phoneNumber);
    }

    /** The contact's name, else the number itself. */
    public static String getContactName(String phoneNumber) {
        Contact contact = getContact(phoneNumber);
        if (contact == null || contact.getDisplayName() == null || contact.getDisplayName().isEmpty()) {
            return phoneNumber;
        }
        return contact.getDisplayName();
    }

    public static String getDisplayName(String phoneNumber) {
        return getContactName(phoneNumber);
    }

    public static synchronized void updateContact(Contact contact) {
        dao().insert(contact);
        // The cache takes the row read back from the table, not the argument, so it holds what the
        // table stored.
        contacts.put(contact.getPhoneNumber(), dao().getByPhoneNumber(contact.getPhoneNumber()));
    }

    /** Reloads the book from the table after others changed it. */
    public static void notifyContactsChanged() {
        initialize();
    }

    /** Marks a number as an app user ("yes") or not ("no"). */
    public static void setContactStatus(String phoneNumber, String status) {
        // A number not in the book is ignored, and no status is stored for it.
        Contact contact = getContact(phoneNumber);
        if (contact != null) {
            contact.setAppUserStatus(status);
            updateContact(contact);
        }
    }

    public static synchronized void clearContacts() {
        // Deletes row by row through the table before emptying the cache.
        for (Contact contact : dao().getAll()) {
            dao().deleteByPhoneNumber(contact.getPhoneNumber());
        }
        contacts.clear();
    }

    public static boolean isWhatsAppUser(String phoneNumber) {
        Contact contact = getContact(phoneNumber);
        return contact != null && contact.hasWhatsAppContact();
    }

    /**
     * Reads the phone's contacts, stores each valid number in cc_contact (keeping what is known of
     * it), removes the numbers no longer in the phone, and sends the new book to the server, whose
     * reply marks the app users.
     */
    public static void syncContacts() {
        ContentResolver resolver = App.getInstance().getContentResolver();
        Set<String> whatsAppContactIds = new HashSet<>();
        // Try-with-resources skips close on a null cursor, and the loop guard then reads nothing.
        try (Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts.CONTACT_ID},
                ContactsContract.RawContacts.ACCOUNT_TYPE + "=?", new String[]{"com.whatsapp"}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                whatsAppContactIds.add(cursor.getString(0));
            }
        }
        // Taken before any update: an empty book marks this as the first sync for the server.
        boolean isNewSync = getAllContacts().isEmpty();
        Set<String> phoneNumbers = new HashSet<>();
        try (Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                Contact contact = new Contact();
                contact.setContactId(cursor.getString(0));
                contact.setDisplayName(cursor.getString(1));
                contact.setDisplayImage(cursor.getString(3));
                contact.setHasWhatsAppContact(whatsAppContactIds.contains(cursor.getString(0)));
                contact = CommonUtils.parseContactNumber(contact, cursor.getString(2));
                // A null parse result, a missing number, or a number already seen in this pass is
                // skipped. Only the first phone-book row per number is kept.
                if (contact == null || contact.getPhoneNumber() == null || !phoneNumbers.add(contact.getPhoneNumber())) {
                    continue;
                }
                Contact known = getContact(contact.getPhoneNumber());
                // Keeps the stored id and app-user status. The name, image and WhatsApp flag come
                // fresh from the phone book.
                if (known != null) {
                    contact.setId(known.getId());
                    contact.setAppUserStatus(known.getAppUserStatus());
                }
                updateContact(contact);
            }
        }
        ArrayList<String> removed = new ArrayList<>();
        for (Contact contact : getAllContacts()) {
            // Every stored number not seen in this read is deleted. If the phone query yields no
            // rows, the whole book is removed and listed.
            if (!phoneNumbers.contains(contact.getPhoneNumber())) {
                removed.add(contact.getPhoneNumber());
                dao().deleteByPhoneNumber(contact.getPhoneNumber());
            }
        }
        // Reloads so that the cache drops the rows just deleted.
        initialize();
        ServerOperations.syncContacts(new ArrayList<>(getAllContacts()), isNewSync, removed);
    }
}
