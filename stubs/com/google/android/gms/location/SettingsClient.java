// Stand-in for Google Play services location (not served here): checks the device's location settings.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Succeeds when a location provider (GPS or network) is on; otherwise fails with a
 * ResolvableApiException (RESOLUTION_REQUIRED) whose resolution opens the system location settings.
 */
public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        TaskCompletionSource<LocationSettingsResponse> source = new TaskCompletionSource<>();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The request is ignored and any enabled provider passes, where Play services also weighs
        // each request's priority.
        boolean on = manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        if (on) {
            source.setResult(new LocationSettingsResponse());
        } else {
            Intent resolution = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            source.setException(new ResolvableApiException(
                    new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "RESOLUTION_REQUIRED"), resolution));
        }
        return source.getTask();
    }
}
