// Stand-in for the Places SDK compatibility library (not served here): the place at the device's location, from the Geocoder.
package com.google.android.libraries.places.compat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Reverse-geocodes the newest last-known location of the enabled providers; the Geocoder's best
 * address comes back with likelihood 1. Needs ACCESS_FINE_LOCATION, as the real client does.
 */
public class PlaceDetectionClient {
    private final Context context;

    PlaceDetectionClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The filter argument is ignored here, while the real client applies the PlaceFilter it is
     * given.
     */
    public Task<PlaceLikelihoodBufferResponse> getCurrentPlace(PlaceFilter filter) {
        TaskCompletionSource<PlaceLikelihoodBufferResponse> source = new TaskCompletionSource<>();
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            source.setException(new SecurityException("getCurrentPlace requires ACCESS_FINE_LOCATION"));
            return source.getTask();
        }
        Location location = lastKnownLocation();
        if (location == null) {
            source.setException(new ApiException(new Status(CommonStatusCodes.ERROR, "No location known")));
            return source.getTask();
        }
        Places.EXECUTOR.execute(() -> {
            try {
                List<Place> places = Places.remember(Places.fromLocation(context, location.getLatitude(), location.getLongitude(), 1));
                List<PlaceLikelihood> likelihoods = new ArrayList<>();
                for (Place p : places) {
                    likelihoods.add(new PlaceLikelihood(p, 1f));
                }
                source.setResult(new PlaceLikelihoodBufferResponse(likelihoods));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }
}
