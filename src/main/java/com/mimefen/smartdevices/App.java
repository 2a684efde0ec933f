package com.mimefen.smartdevices;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.arch.persistence.room.Room;

import com.mimefen.smartdevices.api.ApiService;
import com.mimefen.smartdevices.database.UserDetails;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.PreferenceHelper;
import com.mimefen.smartdevices.ui.utils.GoogleApiClientHelper;
import com.mimefen.smartdevices.things.utils.UdpServerListener;
import com.mimefen.smartdevices.utils.ServiceHelper;
import com.google.android.gms.common.api.GoogleApiClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: the static accessors the code calls for the app's context.
 */
public class App extends Application {

    /**
     * Set in onCreate; until then every static accessor below returns null.
     */
    private static App instance;

    /**
     * Retrofit clients of the backend: apiService on the API server address, restClient on the
     * things API address (R.string.api_server_address_prod / api_server_address_things_prod, the
     * values ServerUrls reads). The key and identifier headers are passed by each call.
     */
    public ApiService apiService;
    public ApiService restClient;

    /**
     * getInstance, getContext and getAppContext all return the same instance.
     */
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

    private GoogleApiClientHelper googleApiClientHelper;

    /** The shared Play services client (places and location), built and connected on first use. */
    public synchronized GoogleApiClient getGoogleApiClient() {
        if (googleApiClientHelper == null) {
            googleApiClientHelper = new GoogleApiClientHelper(this);
        }
        return googleApiClientHelper.getApiClient();
    }

    /** True when the stored profile is signed in (its loggedIn flag is set). */
    public boolean isLoggedIn() {
        // Reads the database on the calling thread, which allowMainThreadQueries permits. With no
        // profile row, the user counts as signed out.
        UserDetails profile = getUserDatabase().getDetailsDao().getDetails();
        return profile != null && profile.loggedIn;
    }

    /** A things sync pushed by the backend runs only for a signed-in user (it sends the user's token). */
    public boolean isSyncAllowed() {
        return isLoggedIn();
    }

    /**
     * The app's stored data (preferences, both databases, the cached user data) as one store:
     * cleared before a new account signs in and after the account is removed.
     */
    public App getDataStore() {
        return this;
    }

    public App getDataManager() {
        return this;
    }

    /**
     * Empties the user database, which holds the profile row, so isLoggedIn returns false
     * afterwards.
     */
    public void clear() {
        PreferenceHelper.clearPreferences();
        getDatabase().clearAllTables();
        getUserDatabase().clearAllTables();
        CommonUtils.resetUserData();
    }

    public void clearData() {
        clear();
    }

    /** A Wi-Fi network was joined: the signed-in session's connections are restarted on it. */
    public void onWifiConnected() {
        // When signed out, a Wi-Fi change restarts nothing.
        if (isLoggedIn()) {
            ServiceHelper.resetServices();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the steps below so that they can reach the app through the static
        // accessors.
        instance = this;
        apiService = createApiService(getResources().getString(R.string.api_server_address_prod));
        restClient = createApiService(getResources().getString(R.string.api_server_address_things_prod));
        // Once per start: an upgrade from another app version resets the signed-in session.
        CommonUtils.checkAppUpgrade();
        // Device announcements and replies on the LAN (UDP) are heard while the app runs.
        UdpServerListener.getInstance().startListening();
    }

    private static ApiService createApiService(String baseUrl) {
        // Retrofit rejects a base URL that does not end in "/", so both address strings need the
        // trailing slash.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                // Replies reach the callers on the main thread, as Retrofit does on a device (it
                // can't tell a device from a JVM host such as Robolectric).
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build()
                .create(ApiService.class);
    }
}
