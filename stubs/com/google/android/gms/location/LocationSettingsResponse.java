// Stand-in for Google Play services location (not served here): a successful location settings check.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
