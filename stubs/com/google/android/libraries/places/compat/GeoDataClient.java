// Stand-in for the Places SDK compatibility library (not served here): place search and details from the Geocoder.
package com.google.android.libraries.places.compat;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

public class GeoDataClient {
    private static final int MAX_PREDICTIONS = 5;
    private final Context context;

    GeoDataClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Forward-geocodes the query; places inside the bounds come first (the bounds bias, they do not
     * restrict). A Geocoder failure fails the task with its IOException.
     */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query, LatLngBounds bounds, AutocompleteFilter filter) {
        TaskCompletionSource<AutocompletePredictionBufferResponse> source = new TaskCompletionSource<>();
        Places.EXECUTOR.execute(() -> {
            try {
                List<Place> places = Places.remember(Places.fromLocationName(context, query, MAX_PREDICTIONS));
                List<AutocompletePrediction> inside = new ArrayList<>();
                List<AutocompletePrediction> outside = new ArrayList<>();
                for (Place p : places) {
                    AutocompletePrediction prediction = new AutocompletePrediction(p, query);
                    if (bounds == null || bounds.contains(p.getLatLng())) {
                        inside.add(prediction);
                    } else {
                        outside.add(prediction);
                    }
                }
                inside.addAll(outside);
                source.setResult(new AutocompletePredictionBufferResponse(inside));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /** Answers for places this process has found before; an unknown id fails with ApiException. */
    public Task<PlaceBufferResponse> getPlaceById(String... placeIds) {
        TaskCompletionSource<PlaceBufferResponse> source = new TaskCompletionSource<>();
        List<Place> found = new ArrayList<>();
        for (String id : placeIds) {
            Place p = id != null ? Places.KNOWN.get(id) : null;
            if (p == null) {
                source.setException(new ApiException(new Status(CommonStatusCodes.ERROR, "Unknown place id: " + id)));
                return source.getTask();
            }
            found.add(p);
        }
        source.setResult(new PlaceBufferResponse(found));
        return source.getTask();
    }
}
