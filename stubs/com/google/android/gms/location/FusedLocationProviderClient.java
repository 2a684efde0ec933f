// Stand-in for Google Play services location (not served here): location updates, handed on to LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers on LocationManager for each enabled provider (GPS and network for high accuracy,
 * otherwise network, or GPS when network is off) with the request's interval and smallest
 * displacement. Each new location is sent to the PendingIntent as a LocationResult in the extras.
 * Registrations are kept per PendingIntent across clients: a repeat request for the same
 * PendingIntent replaces the earlier one, and removeLocationUpdates ends it.
 */
public class FusedLocationProviderClient {
    private static final Map<PendingIntent, List<LocationListener>> REGISTRATIONS =
            Collections.synchronizedMap(new HashMap<>());

    private final Context context;

    public FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        LocationManager manager = manager();
        if (manager == null) {
            source.setException(new IllegalStateException("No LocationManager"));
            return source.getTask();
        }
        removeRegistration(manager, callbackIntent);
        List<String> providers = new ArrayList<>();
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (network) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        if (gps && (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY || !network)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        List<LocationListener> listeners = new ArrayList<>();
        try {
            for (String provider : providers) {
                LocationListener listener = new Forwarder(callbackIntent);
                // The fastest interval is unused here; the fused provider can deliver faster, down
                // to it, when other apps ask.
                manager.requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(),
                        listener, Looper.getMainLooper());
                listeners.add(listener);
            }
        } catch (SecurityException e) {
            for (LocationListener listener : listeners) {
                manager.removeUpdates(listener);
            }
            source.setException(e);
            return source.getTask();
        }
        REGISTRATIONS.put(callbackIntent, listeners);
        source.setResult(null);
        return source.getTask();
    }

    public Task<Void> removeLocationUpdates(PendingIntent callbackIntent) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        LocationManager manager = manager();
        if (manager != null) {
            removeRegistration(manager, callbackIntent);
        }
        source.setResult(null);
        return source.getTask();
    }

    private static void removeRegistration(LocationManager manager, PendingIntent callbackIntent) {
        if (callbackIntent == null) {
            return;
        }
        List<LocationListener> old = REGISTRATIONS.remove(callbackIntent);
        if (old != null) {
            for (LocationListener listener : old) {
                manager.removeUpdates(listener);
            }
        }
    }

    private final class Forwarder implements LocationListener {
        private final PendingIntent target;

        Forwarder(PendingIntent target) {
            this.target = target;
        }

        @Override
        public void onLocationChanged(Location location) {
            // Each update carries one location; the fused provider may batch several.
            Intent fillIn = new Intent();
            fillIn.putExtra(LocationResult.EXTRA_LOCATION_RESULT,
                    LocationResult.create(Collections.singletonList(location)));
            try {
                target.send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                LocationManager manager = manager();
                if (manager != null) {
                    removeRegistration(manager, target);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
