// Stand-in for the Places SDK compatibility library (not served here): a place the device may be at.
package com.google.android.libraries.places.compat;

import com.google.android.gms.common.data.Freezable;

public final class PlaceLikelihood implements Freezable<PlaceLikelihood> {
    private final Place place;
    private final float likelihood;

    PlaceLikelihood(Place place, float likelihood) {
        this.place = place;
        this.likelihood = likelihood;
    }

    public Place getPlace() {
        return place;
    }

    public float getLikelihood() {
        return likelihood;
    }

    @Override
    public PlaceLikelihood freeze() {
        return this;
    }
}
