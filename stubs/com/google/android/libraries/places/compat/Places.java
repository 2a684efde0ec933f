// Stand-in for the Places SDK compatibility library (not served here): the place clients, answering from Android's Geocoder.
package com.google.android.libraries.places.compat;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Both clients answer from one Geocoder (forward lookups for autocomplete, reverse lookups for the
 * current place) on a background thread. Places found are remembered by id so getPlaceById can
 * answer for them.
 */
public final class Places {
    private static Geocoder geocoder;
    private static Context geocoderContext;
    /**
     * One daemon thread runs the lookups of both clients in turn, so a slow Geocoder answer delays
     * the next request; the real clients ask the Places service instead.
     */
    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "places-standin");
        t.setDaemon(true);
        return t;
    });
    /**
     * getPlaceById answers only for ids put here by earlier lookups in this process; the real
     * client can fetch any valid place id from the service.
     */
    static final Map<String, Place> KNOWN = new ConcurrentHashMap<>();

    private Places() {
    }

    public static GeoDataClient getGeoDataClient(Context context) {
        return new GeoDataClient(context);
    }

    public static PlaceDetectionClient getPlaceDetectionClient(Context context) {
        return new PlaceDetectionClient(context);
    }

    /** Stand-in accessor: the Geocoder the clients ask (a test can set its answers). */
    public static synchronized Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (geocoder == null || geocoderContext != app) {
            geocoder = new Geocoder(app, Locale.getDefault());
            geocoderContext = app;
        }
        return geocoder;
    }

    static List<Place> remember(List<Address> addresses) {
        List<Place> places = new ArrayList<>();
        if (addresses != null) {
            for (Address a : addresses) {
                if (a.hasLatitude() && a.hasLongitude()) {
                    Place p = new GeocodedPlace(a);
                    KNOWN.put(p.getId(), p);
                    places.add(p);
                }
            }
        }
        return places;
    }

    static List<Address> fromLocationName(Context context, String name, int max) throws IOException {
        Geocoder g = getGeocoder(context);
        if (Build.VERSION.SDK_INT >= 33) {
            Waiter w = new Waiter();
            g.getFromLocationName(name, max, w);
            return w.await();
        }
        return g.getFromLocationName(name, max);
    }

    static List<Address> fromLocation(Context context, double latitude, double longitude, int max) throws IOException {
        Geocoder g = getGeocoder(context);
        if (Build.VERSION.SDK_INT >= 33) {
            Waiter w = new Waiter();
            g.getFromLocation(latitude, longitude, max, w);
            return w.await();
        }
        return g.getFromLocation(latitude, longitude, max);
    }

    private static final class Waiter implements Geocoder.GeocodeListener {
        private final CountDownLatch done = new CountDownLatch(1);
        private final AtomicReference<List<Address>> result = new AtomicReference<>();
        private final AtomicReference<String> error = new AtomicReference<>();

        @Override
        public void onGeocode(List<Address> addresses) {
            result.set(addresses);
            done.countDown();
        }

        @Override
        public void onError(String errorMessage) {
            error.set(errorMessage != null ? errorMessage : "Geocoder error");
            done.countDown();
        }

        List<Address> await() throws IOException {
            try {
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("interrupted", e);
            }
            if (error.get() != null) {
                throw new IOException(error.get());
            }
            return result.get() != null ? result.get() : Collections.emptyList();
        }
    }
}
