// Stand-in for Google Maps (not served here): there is nothing to load before a map is used.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Returns 0 (ConnectionResult.SUCCESS): the stand-in map needs no Play services. */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
