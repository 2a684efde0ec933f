// Stand-in for the Places SDK compatibility library (not served here): a Place built from a Geocoder address.
package com.google.android.libraries.places.compat;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** Name: the address's feature name, else its first line part; address: its lines joined. */
final class GeocodedPlace implements Place {
    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    GeocodedPlace(Address a) {
        this.address = fullText(a);
        String feature = a.getFeatureName();
        if (feature != null && !feature.trim().isEmpty()) {
            this.name = feature.trim();
        } else {
            int comma = address.indexOf(',');
            this.name = comma > 0 ? address.substring(0, comma).trim() : address;
        }
        this.latLng = new LatLng(a.getLatitude(), a.getLongitude());
        // The id is a name-based UUID of the coordinates and the address, so the same geocoded
        // address gives the same id on each lookup; real place ids come from the Places service.
        this.id = UUID.nameUUIDFromBytes((latLng.latitude + "," + latLng.longitude + "|" + address)
                .getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString();
    }

    static String fullText(Address a) {
        List<String> parts = new ArrayList<>();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            String line = a.getAddressLine(i);
            if (line != null && !line.trim().isEmpty()) {
                parts.add(line.trim());
            }
        }
        if (parts.isEmpty()) {
            for (String p : new String[]{a.getFeatureName(), a.getThoroughfare(), a.getSubLocality(), a.getLocality(),
                    a.getAdminArea(), a.getPostalCode(), a.getCountryName()}) {
                if (p != null && !p.trim().isEmpty() && !parts.contains(p.trim())) {
                    parts.add(p.trim());
                }
            }
        }
        return String.join(", ", parts);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public CharSequence getName() {
        return name;
    }

    @Override
    public CharSequence getAddress() {
        return address;
    }

    @Override
    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public List<Integer> getPlaceTypes() {
        return Collections.singletonList(TYPE_OTHER);
    }

    @Override
    public Place freeze() {
        return this;
    }
}
