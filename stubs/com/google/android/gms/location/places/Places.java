// Stand-in for Google Play services places (not served here): names the Places API for a GoogleApiClient.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {
    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");

    private Places() {
    }
}
