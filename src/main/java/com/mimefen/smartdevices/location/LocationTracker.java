/*
 * Keeps a single fused-location client that sends updates to LocationUpdateIntentService through a
 * PendingIntent instead of a callback. The request is built once in the constructor: balanced
 * power, a one-minute interval and a 50 m minimum move. Updates start only if a GPS or network
 * provider is on and a fine or coarse location permission is granted. The constructor checks this
 * once, and startLocationUpdates repeats the same checks so it can be called again later. Stopping
 * removes the updates, drops the client and clears lastLocation, and can optionally store a blank
 * user context.
 */
package com.mimefen.smartdevices.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.services.LocationUpdateIntentService;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.viewmodel.UserContextVM;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Calendar;

public class LocationTracker {

    private static LocationTracker instance;
    private static String TAG = "GoogleApiLocation";

    private LocationRequest locationRequest;
    private FusedLocationProviderClient fusedClient;
    private PendingIntent pendingIntent;

    /**
     * These defaults are read only in the constructor, so changing them later does not affect
     * locationRequest.
     */
    private int priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
    private long fastestInterval = 0;
    private int smallestDisplacement = 50; //50m

    /**
     * Static and public; this class only clears it, in stopLocationUpdates.
     */
    public static Location lastLocation;

    /**
     * An accessor for the singleton instance of this class.
     *
     * @return A reference to the instance.
     */
    public static synchronized LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
        }
        return instance;
    }

    private LocationTracker() {

        // Set before the constructor finishes, so a getInstance call made during construction
        // returns this object instead of building a second one.
        instance = this;
        AppLogger.getInstance(App.getInstance()).logTagged(TAG,"onConnected : Start");
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(priority);
        // Zero means "not set"; the fastest interval is then left to the library default.
        if (fastestInterval!=0)
            locationRequest.setFastestInterval(fastestInterval);
        // 60 * 1000 = 60000 ms between updates.
        locationRequest.setInterval(60 * 1000);  //1 minute
        locationRequest.setSmallestDisplacement(smallestDisplacement);

        final LocationManager manager = (LocationManager) App.getInstance().getSystemService( Context.LOCATION_SERVICE );
        // Returns unless the GPS or the network provider is on; a null manager skips this check
        // and goes on.
        if ( manager != null && (!( manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ||
                manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER )))) {
            return;
        }
        // Either fine or coarse permission is enough; only when both are missing does the method
        // return.
        if (ContextCompat.checkSelfPermission(App.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(App.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
            return;
        }
        startLocationUpdates();

    }

    /**
     * Can be called repeatedly; each call rechecks the provider and permission and sends a fresh
     * request.
     */
    public void startLocationUpdates() {

        final LocationManager manager = (LocationManager) App.getInstance().getSystemService( Context.LOCATION_SERVICE );
        if ( manager != null && (!( manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ||
                manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER )))) {
            // The log texts "Return 1", "Return 2" and "Got" tell which exit path was taken.
            AppLogger.getInstance(App.getInstance()).logError("CheckForLocationStart", "Return 1");
            return;
        }

        if ( ActivityCompat.checkSelfPermission(App.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(App.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
            AppLogger.getInstance(App.getInstance()).logError("CheckForLocationStart", "Return 2");

            return;
        }
        AppLogger.getInstance(App.getInstance()).logError("CheckForLocationStart", "Got");
        // The client is reused between starts; stopLocationUpdates sets it to null, so the next
        // start creates a new one.
        if (fusedClient == null) {
            fusedClient = new FusedLocationProviderClient(App.getInstance());
        }

        Intent intent = new Intent( App.getInstance() , LocationUpdateIntentService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT matches the same PendingIntent on every call,
        // and it must be mutable because fused location adds its results to the intent as extras.
        pendingIntent = PendingIntent.getService(App.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        Task task = fusedClient.requestLocationUpdates(locationRequest, pendingIntent);
        // Exactly one of the success and failure listeners runs; the complete listener runs in
        // both cases. All three only log.
        task.addOnSuccessListener((OnSuccessListener<Void>) aVoid -> {
            onStartSuccess(aVoid);
        });

        task.addOnCompleteListener((OnCompleteListener<Object>) task1 -> {
            onComplete(task1);
        });

        task.addOnFailureListener((OnFailureListener) e -> {
            onError(e);
        });
    }

    private static void onStartSuccess(Void aVoid) {
        AppLogger.getInstance(App.getInstance()).logTagged(TAG, "Location API started successfully");
    }

    private static void onComplete(Task task) {
        AppLogger.getInstance(App.getInstance()).logTagged(TAG, "Location API completed");
    }

    private static void onError(Exception e) {
        AppLogger.getInstance(App.getInstance()).logDebug(TAG, "Error in Location API : " + e.getMessage());
    }

    /**
     * When recordForDelete is true, a UserContext is saved with the current time, blank names and
     * 0.0 coordinates before updates stop.
     */
    public void stopLocationUpdates(boolean recordForDelete) {
        if (recordForDelete) {
            UserContextVM.saveUserContext(new com.mimefen.smartdevices.database.UserContext(Calendar.getInstance().getTimeInMillis(), " ", " ", 0.0, 0.0, "", "", "", "", false));
        }
        lastLocation = null;
        if (fusedClient != null) {
            // Removes updates by the PendingIntent from the last start; if no start reached the
            // client, nothing is removed.
            fusedClient.removeLocationUpdates(pendingIntent);
            fusedClient = null;
        }
    }

    /**
     * Also stops LocationUpdateIntentService, which stopLocationUpdates alone leaves running.
     */
    public void stopLocationService() {

        stopLocationUpdates(false);
        App.getInstance().stopService(new Intent(App.getInstance(), LocationUpdateIntentService.class));

    }
}
