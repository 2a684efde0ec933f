// Stand-in for Google Play services location (not served here): locations delivered to a PendingIntent.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Travels in the intent extras under EXTRA_LOCATION_RESULT; extractResult reads it back. */
public final class LocationResult implements Parcelable {
    static final String EXTRA_LOCATION_RESULT = "com.google.android.gms.location.EXTRA_LOCATION_RESULT";

    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = Collections.unmodifiableList(new ArrayList<>(locations));
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(locations != null ? locations : Collections.emptyList());
    }

    public static LocationResult extractResult(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_LOCATION_RESULT)) {
            return null;
        }
        intent.setExtrasClassLoader(LocationResult.class.getClassLoader());
        return intent.getParcelableExtra(EXTRA_LOCATION_RESULT);
    }

    /** The newest location, or null when there is none. */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(locations);
    }

    public static final Creator<LocationResult> CREATOR = new Creator<LocationResult>() {
        @Override
        public LocationResult createFromParcel(Parcel source) {
            return new LocationResult(source.createTypedArrayList(Location.CREATOR));
        }

        @Override
        public LocationResult[] newArray(int size) {
            return new LocationResult[size];
        }
    };
}
