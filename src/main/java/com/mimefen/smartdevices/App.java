package com.mimefen.smartdevices;

import android.app.Application;
import android.arch.persistence.room.Room;

/**
 * The application: the static accessors the code calls for the app's context.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static App getContext() {
        return instance;
    }

    public static App getAppContext() {
        return instance;
    }

    private AppDatabase database;
    private AppDatabaseUserContext userDatabase;

    /** The main database, built on first use. The code queries it on the main thread too. */
    public synchronized AppDatabase getDatabase() {
        if (database == null) {
            database = Room.databaseBuilder(this, AppDatabase.class, "app_database").allowMainThreadQueries().build();
        }
        return database;
    }

    /** The signed-in user's database, built on first use. */
    public synchronized AppDatabaseUserContext getUserDatabase() {
        if (userDatabase == null) {
            userDatabase = Room.databaseBuilder(this, AppDatabaseUserContext.class, "app_database_user_context").allowMainThreadQueries().build();
        }
        return userDatabase;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
