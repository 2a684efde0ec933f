/*
 * Keeps inserted rows in two in-memory lists picked by URI prefix and returns them as
 * MatrixCursors. The only selection honoured is one starting with account_type; sort orders are
 * ignored. update changes nothing, and delete empties the whole table.
 */
package com.mimefen.smartdevices.sharing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts provider for tests (Robolectric has none): phone rows inserted at
 * CommonDataKinds.Phone.CONTENT_URI (contact_id, display_name, data1 = number, photo_uri) and raw
 * contacts at RawContacts.CONTENT_URI (contact_id, account_type), read back with the projection
 * and the account_type=? selection asked for.
 */
public class PhoneContactsProvider extends ContentProvider {

    /**
     * Each list lives only in this instance and keeps rows in insertion order.
     */
    private final List<ContentValues> phones = new ArrayList<>();
    private final List<ContentValues> rawContacts = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private List<ContentValues> table(Uri uri) {
        // A prefix match, so item URIs such as those insert returns map back to the same table.
        // Any other URI throws.
        if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
            return phones;
        }
        if (uri.toString().startsWith(ContactsContract.RawContacts.CONTENT_URI.toString())) {
            return rawContacts;
        }
        throw new IllegalArgumentException("not served here: " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : table(uri)) {
            // Only the first selection argument is compared; the text after the column name is not
            // parsed. A row without an account type never matches, because equals(null) is false.
            if (selection != null && selection.startsWith(ContactsContract.RawContacts.ACCOUNT_TYPE)
                    && !selectionArgs[0].equals(row.getAsString(ContactsContract.RawContacts.ACCOUNT_TYPE))) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // A projected column the row lacks comes back as a null cell, since
                // ContentValues.get returns null for a missing key.
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> table = table(uri);
        // The values are copied, so later changes to the caller's ContentValues leave the stored
        // row alone.
        table.add(new ContentValues(values));
        // The returned URI ends in the new table size, 1-based: the second phone row gives the
        // phone URI plus "/2".
        return Uri.withAppendedPath(uri, String.valueOf(table.size()));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The selection is ignored: every row is removed and the old count is returned.
        int count = table(uri).size();
        table(uri).clear();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // No row is ever changed, so the count is always 0.
        return 0;
    }
}
