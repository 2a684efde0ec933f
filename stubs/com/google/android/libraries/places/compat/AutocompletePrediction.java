// Stand-in for the Places SDK compatibility library (not served here): one autocomplete suggestion.
package com.google.android.libraries.places.compat;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import com.google.android.gms.common.data.Freezable;

import java.util.Locale;

/** Primary text: the place's name; secondary: the rest of its address. The style marks the typed query. */
public final class AutocompletePrediction implements Freezable<AutocompletePrediction> {
    private final String placeId;
    private final String primary;
    private final String secondary;
    private final String full;
    private final String query;

    AutocompletePrediction(Place place, String query) {
        this.placeId = place.getId();
        this.primary = place.getName().toString();
        this.full = place.getAddress().toString();
        String rest = full.startsWith(primary) ? full.substring(primary.length()) : full;
        this.secondary = rest.replaceFirst("^[,\\s]+", "");
        this.query = query;
    }

    public String getPlaceId() {
        return placeId;
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return styled(primary, matchStyle);
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return styled(secondary, matchStyle);
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return styled(full, matchStyle);
    }

    /**
     * Only the first case-insensitive occurrence of the whole trimmed query gets the style; the
     * real prediction styles the match ranges the service reports.
     */
    private CharSequence styled(String text, CharacterStyle style) {
        if (style == null || query == null || query.trim().isEmpty()) {
            return text;
        }
        String q = query.trim().toLowerCase(Locale.ROOT);
        int at = text.toLowerCase(Locale.ROOT).indexOf(q);
        if (at < 0) {
            return text;
        }
        SpannableString s = new SpannableString(text);
        s.setSpan(CharacterStyle.wrap(style), at, at + q.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    @Override
    public AutocompletePrediction freeze() {
        return this;
    }
}
