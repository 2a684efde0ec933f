package com.mimefen.smartdevices;

import android.arch.persistence.room.RoomDatabase;

import com.mimefen.smartdevices.database.MyPlacesDao;
import com.mimefen.smartdevices.db.contacts.ContactDao;
import com.mimefen.smartdevices.things.model.AccessoryDao;
import com.mimefen.smartdevices.things.model.FirmwareUpdateStatusDao;
import com.mimefen.smartdevices.things.model.ThingDao;
import com.mimefen.smartdevices.things.model.ThingItemDao;
import com.mimefen.smartdevices.things.model.ThingVersionDao;

/**
 * The app's main database (places, things, contacts); AppDatabase_Impl is its generated
 * implementation and App builds it once.
 */
public abstract class AppDatabase extends RoomDatabase {

    /**
     * Room generates each DAO getter. Every DAO works on this one database file, which App.clear
     * empties with clearAllTables.
     */
    public abstract ThingDao getThingDao();

    public abstract AccessoryDao getAccessoryDao();

    public abstract ThingVersionDao getThingVersionDao();

    public abstract FirmwareUpdateStatusDao getFirmwareUpdateStatusDao();

    public abstract MyPlacesDao getMyPlacesDao();

    public abstract ContactDao getContactDao();

    public abstract ThingItemDao getThingItemDao();
}
