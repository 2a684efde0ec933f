// Stand-in for Google Play services base (not served here): a failure the user can fix in a settings screen.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * The resolution is the Intent of the screen where the user fixes the cause (for location, the
 * system's location settings); its result comes back to the Activity's onActivityResult.
 */
public class ResolvableApiException extends ApiException {
    private final Intent resolution;

    public ResolvableApiException(Status status, Intent resolution) {
        super(status);
        this.resolution = resolution;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution == null) {
            throw new IntentSender.SendIntentException("No resolution for " + mStatus);
        }
        // A plain Intent here; Play services sends a PendingIntent.
        activity.startActivityForResult(resolution, requestCode);
    }
}
