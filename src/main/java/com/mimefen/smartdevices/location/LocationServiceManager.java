/*
 * Lazily creates a single manager whose constructor starts location tracking through
 * LocationTracker when the GPS or network provider is enabled, and creates a NetworkType helper.
 * stopLocationUpdates undoes both: it stops tracking and the service, then resets the helper.
 */
package com.mimefen.smartdevices.location;

import android.content.Context;
import android.location.LocationManager;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.connectivity.NetworkType;
import com.mimefen.smartdevices.utils.AppLogger;

public class LocationServiceManager{

    private static LocationServiceManager instance;
    private static String TAG = "GoogleAPIService";

    private com.mimefen.smartdevices.connectivity.NetworkType locationHelper;

    /**
     * The first call runs the constructor, so location updates may start as a side effect of just
     * getting the instance.
     */
    public static LocationServiceManager getInstance(){
        if (instance == null)
            instance = new LocationServiceManager();
        return instance;
    }

    private LocationServiceManager() {
        final LocationManager manager = (LocationManager) App.getInstance().getSystemService( Context.LOCATION_SERVICE );

        // Needs only one of the GPS or network providers, as LocationTracker does.
        if ( (manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) |
                manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ))) {

            // The first LocationTracker.getInstance() call can already start updates in its
            // constructor; this call then requests them again with a rebuilt PendingIntent.
            LocationTracker.getInstance().startLocationUpdates();
        }

        locationHelper = new NetworkType(App.getInstance());
    }

    /**
     * Stops the tracker and its service before resetting the helper; the manager itself stays
     * cached.
     */
    public void stopLocationUpdates(){
        AppLogger.getInstance(App.getInstance()).logTagged(TAG, "stopLocationUpdates");

        LocationTracker.getInstance().stopLocationService();

        locationHelper.reset();
    }
}
