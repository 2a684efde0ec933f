// Stand-in for Google Play services base (not served here): the connection to Play services APIs.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no Play services process here: connect() always succeeds and reports onConnected on the
 * main thread to the callbacks given to the builder or registered later.
 */
public class GoogleApiClient {
    private final List<ConnectionCallbacks> connectionCallbacks;
    private boolean connected;
    private boolean connecting;

    GoogleApiClient(List<ConnectionCallbacks> connectionCallbacks) {
        this.connectionCallbacks = connectionCallbacks;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) {
                return;
            }
            connecting = false;
            connected = true;
            for (ConnectionCallbacks cb : new ArrayList<>(connectionCallbacks)) {
                cb.onConnected(null);
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Adds a listener; when the client is already connected its onConnected is called at once. */
    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        if (!connectionCallbacks.contains(listener)) {
            connectionCallbacks.add(listener);
        }
        if (connected) {
            listener.onConnected(null);
        }
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        connectionCallbacks.remove(listener);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /**
         * Dropped, so it is never called; Play services calls it when connecting fails.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * Ignored; build() accepts no API here, where Play services throws.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks);
        }
    }
}
