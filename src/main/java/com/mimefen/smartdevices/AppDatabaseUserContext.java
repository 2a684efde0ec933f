package com.mimefen.smartdevices;

import android.arch.persistence.room.RoomDatabase;

import com.mimefen.smartdevices.database.DetailsDao;
import com.mimefen.smartdevices.database.SessionStateDao;
import com.mimefen.smartdevices.things.model.ThingNotificationDao;

/**
 * The signed-in user's database (profile details, session state, thing notifications);
 * AppDatabaseUserContext_Impl is its generated implementation and App builds it once.
 */
public abstract class AppDatabaseUserContext extends RoomDatabase {

    /**
     * Room generates these getters. The profile row behind getDetailsDao decides App.isLoggedIn,
     * and App.clear empties it.
     */
    public abstract DetailsDao getDetailsDao();

    public abstract SessionStateDao getSessionStateDao();

    public abstract ThingNotificationDao getThingNotificationDao();
}
