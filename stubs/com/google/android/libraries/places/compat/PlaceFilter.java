// Stand-in for the Places SDK compatibility library (not served here): restricts current-place results (the app passes none).
package com.google.android.libraries.places.compat;

public final class PlaceFilter {
    private PlaceFilter() {
    }
}
