// Stand-in for the Places SDK compatibility library (not served here): a place and the place-type codes.
package com.google.android.libraries.places.compat;

import com.google.android.gms.common.data.Freezable;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * The type codes are the ones the app maps to categories (PlaceIconMapper). A place answered from
 * the Geocoder carries TYPE_OTHER: the Geocoder gives no place types.
 */
public interface Place extends Freezable<Place> {
    int TYPE_OTHER = 0;
    int TYPE_AIRPORT = 2;
    int TYPE_ATM = 6;
    int TYPE_BANK = 8;
    int TYPE_BAR = 9;
    int TYPE_BUS_STATION = 14;
    int TYPE_CAFE = 15;
    int TYPE_CASINO = 21;
    int TYPE_CHURCH = 23;
    int TYPE_ESTABLISHMENT = 34;
    int TYPE_FIRE_STATION = 36;
    int TYPE_GAS_STATION = 41;
    int TYPE_GROCERY_OR_SUPERMARKET = 43;
    int TYPE_GYM = 44;
    int TYPE_HINDU_TEMPLE = 48;
    int TYPE_HOSPITAL = 50;
    int TYPE_LIBRARY = 55;
    int TYPE_LOCAL_GOVERNMENT_OFFICE = 57;
    int TYPE_MOSQUE = 62;
    int TYPE_MOVIE_THEATER = 64;
    int TYPE_MUSEUM = 66;
    int TYPE_PARK = 69;
    int TYPE_PHARMACY = 72;
    int TYPE_PLACE_OF_WORSHIP = 74;
    int TYPE_POLICE = 76;
    int TYPE_POST_OFFICE = 77;
    int TYPE_RESTAURANT = 79;
    int TYPE_SCHOOL = 82;
    int TYPE_SHOPPING_MALL = 84;
    int TYPE_SPA = 85;
    int TYPE_STADIUM = 86;
    int TYPE_STORE = 88;
    int TYPE_SUBWAY_STATION = 89;
    int TYPE_TRAIN_STATION = 92;
    int TYPE_UNIVERSITY = 94;
    int TYPE_ZOO = 96;
    int TYPE_COUNTRY = 1005;
    int TYPE_POINT_OF_INTEREST = 1013;
    int TYPE_ROUTE = 1020;

    String getId();

    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();

    List<Integer> getPlaceTypes();
}
