/*
 * Builds a Google Play services client with the Places geo data and location APIs, starts
 * connecting it as soon as a helper is constructed, and passes its connection callbacks on to an
 * optional listener. The client is held in a static field, so each new helper disconnects and
 * replaces the client of any earlier helper, and getApiClient on every instance returns the newest
 * one. A suspended connection is answered by reconnecting before the listener hears of it, while
 * failures are only logged and passed on.
 */
package com.mimefen.smartdevices.ui.utils;

import android.content.Context;
import android.os.Bundle;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.utils.AppLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;

public class GoogleApiClientHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "a";
    private static GoogleApiClient apiClient;
    private GoogleApiClientHelper.ConnectionListener listener;

    private Context context;
    private Bundle savedBundle;

    public GoogleApiClientHelper(Context context) {
        this.context = context;
        // connect() does nothing while the static client is null, so the client has to be built
        // first.
        buildApiClient();

        this.connect();
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public void setListener(GoogleApiClientHelper.ConnectionListener listener) {
        this.listener = listener;
    }

    public void connect() {
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    private void buildApiClient() {
        if (apiClient != null) {
            // A client left by an earlier helper is disconnected before the shared field is
            // overwritten.
            apiClient.disconnect();
        }
        apiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Stored even when no listener is attached; a listener set after this callback has fired
        // is not told about this connection.
        savedBundle = bundle;
        if (listener != null) {
            listener.onConnected(savedBundle);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        AppLogger.getInstance(App.getContext()).logError(TAG, "onConnectionSuspended: googleApiClient.connect()");
        // Reconnects first, then gives the listener the suspension cause code.
        apiClient.connect();
        if (listener != null) {
            listener.onSuspended(i);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        AppLogger.getInstance(App.getContext()).logError(TAG, "onConnectionFailed: connectionResult = " + connectionResult);
        if (listener != null) {
            listener.onFailed(connectionResult);
        }
    }

    public interface ConnectionListener {
        void onSuspended(int i);

        void onConnected(Bundle bundle);

        void onFailed(ConnectionResult connectionResult);
    }
}
