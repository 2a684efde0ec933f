// Stand-in for the Places SDK compatibility library (not served here): restricts autocomplete results (the app passes none).
package com.google.android.libraries.places.compat;

public final class AutocompleteFilter {
    private AutocompleteFilter() {
    }
}
