package com.mimefen.smartdevices;

import android.app.Application;
import android.arch.persistence.room.Room;

import com.mimefen.smartdevices.api.ApiService;
import com.mimefen.smartdevices.database.UserDetails;
import com.mimefen.smartdevices.utils.ServiceHelper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: the static accessors the code calls for the app's context.
 */
public class App extends Application {

    private static App instance;

    /**
     * Retrofit clients of the backend: apiService on the API server address, restClient on the
     * things API address (R.string.api_server_address_prod / api_server_address_things_prod, the
     * values ServerUrls reads). The key and identifier headers are passed by each call.
     */
    public ApiService apiService;
    public ApiService restClient;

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

    /** True when the stored profile is signed in (its loggedIn flag is set). */
    public boolean isLoggedIn() {
        UserDetails profile = getUserDatabase().getDetailsDao().getDetails();
        return profile != null && profile.loggedIn;
    }

    /** A Wi-Fi network was joined: the signed-in session's connections are restarted on it. */
    public void onWifiConnected() {
        if (isLoggedIn()) {
            ServiceHelper.resetServices();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        apiService = createApiService(getResources().getString(R.string.api_server_address_prod));
        restClient = createApiService(getResources().getString(R.string.api_server_address_things_prod));
    }

    private static ApiService createApiService(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
