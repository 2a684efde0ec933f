package com.mimefen.smartdevices;

import android.app.Application;

import com.mimefen.smartdevices.api.ApiService;

import okhttp3.HttpUrl;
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
     * values ServerUrls reads). The key and identifier headers are passed by each call. A client
     * stays null while its address resource holds no http(s) URL.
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

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        apiService = createApiService(getResources().getString(R.string.api_server_address_prod));
        restClient = createApiService(getResources().getString(R.string.api_server_address_things_prod));
    }

    private static ApiService createApiService(String baseUrl) {
        if (HttpUrl.parse(baseUrl) == null) {
            return null;
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
