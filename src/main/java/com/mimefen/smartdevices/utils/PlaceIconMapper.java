/*
 * Turns place labels into drawable resource ids for place icons, and supplies fixed lists of
 * onboarding and tutorial images. The three icon lookups share one pattern: lowercase the label,
 * switch on it, and fall back to the default location icon for anything not listed; they differ in
 * where the label comes from and how many labels they know. getPlaceTypeName turns an integer code
 * into a lowercase label that can then be passed to getPlaceIconByName. Every member is static and
 * no state is kept, so calls may come in any order.
 */
package com.mimefen.smartdevices.utils;

import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.database.PlaceRecord;

import java.util.ArrayList;

public class PlaceIconMapper {
    /**
     * Takes the label from the record rather than from an argument: placeType normally, placeName
     * when the type is null or "0". A null record leaves the label empty and yields the default
     * icon, but a non-null record whose chosen field is null has no such guard, so placeName must
     * be set whenever it is the field used.
     */
    public static int getPlaceIcon(PlaceRecord placeRecord) {
        // Starting from the empty string makes the switch reach default when no record is given.
        String ptName = "";
        if(placeRecord != null) {
            // a place type of "0" means none was set, so the place name is used instead
            if(placeRecord.placeType != null) {
                // Example: placeType "0" with placeName "Home" gives "home" after lowercasing and
                // so ic_home; placeType "gym" gives ic_gym whatever the name is.
                ptName = (placeRecord.placeType.equals("0"))?(placeRecord.placeName): placeRecord.placeType;
            }
            else {
                ptName = placeRecord.placeName;
            }
        }

        // Lowercasing makes the match case-insensitive, so "Office" and "OFFICE" both reach the
        // "office" case; the case labels themselves must stay lowercase or they can never match.
        // Both space-separated labels such as "fuel station" and underscore ones such as
        // "gas_station" are listed, so either spelling style works.
        switch (ptName.toLowerCase()){
            case "home":
                return R.drawable.ic_home;
            // Several labels share one icon; each case returns at once, so there is no
            // fall-through between neighbouring cases.
            case "home town":
                return R.drawable.ic_home;
            case "school":
                return R.drawable.ic_school;
            case "office":
                return R.drawable.ic_office;
            case "airport":
                return R.drawable.ic_airport;
            case "railway station":
                return R.drawable.ic_railway_sation;
            case "college":
                return R.drawable.ic_college;
            case "bus terminus":
                return R.drawable.ic_bus_terminus;
            case "hospital":
                return R.drawable.ic_hospital;
            case "pharmacy":
                return R.drawable.ic_pharmacy;
            case "grocery store":
                return R.drawable.ic_grocery_store;
            // The underscore-named shop types all get the generic store icon, while "grocery
            // store" has an icon of its own.
            case "clothing_store":
                return R.drawable.ic_store_black_24dp;
            case "shoe_store":
                return R.drawable.ic_store_black_24dp;
            case "bicycle_store":
                return R.drawable.ic_store_black_24dp;
            case "electronics_store":
                return R.drawable.ic_store_black_24dp;
            case "store":
                return R.drawable.ic_store_black_24dp;
            // Both "fuel station" here and "gas_station" further down return the fuel station
            // icon.
            case "fuel station":
                return R.drawable.ic_fuel_station;
            case "restaurant":
                return R.drawable.ic_restaurant;
            // Listed explicitly but gives the same icon as an unmatched label.
            case "current location":
                return R.drawable.ic_default_location;
            // These two supermarket labels get the shopping center icon, not the grocery store
            // icon.
            case "grocery_or_supermarket":
                return R.drawable.ic_shopping_center;
            case "supermarket":
                return R.drawable.ic_shopping_center;
            case "atm":
                return R.drawable.ic_store_black_24dp;
            case "bank":
                return R.drawable.ic_store_black_24dp;
            case "shopping_mall":
                return R.drawable.ic_store_black_24dp;
            case "library":
                return R.drawable.ic_store_black_24dp;
            case "cafe":
                return R.drawable.ic_store_black_24dp;
            case "museum":
                return R.drawable.ic_default_location;
            // "movie_theater" and "movie theater" further down are two spellings of one label and
            // return the same icon.
            case "movie_theater":
                return R.drawable.ic_movie_theater;
            case "country":
                return R.drawable.ic_default_location;
            case "stadium":
                return R.drawable.ic_default_location;
            case "casino":
                return R.drawable.ic_store_black_24dp;
            case "spa":
                return R.drawable.ic_store_black_24dp;
            case "beauty_salon":
                return R.drawable.ic_store_black_24dp;
            // "church", "hindu_temple" and "place_of_worship" get the plain location icon; only
            // the label "worship" returns the worship icon.
            case "church":
                return R.drawable.ic_default_location;
            case "hindu_temple":
                return R.drawable.ic_default_location;
            case "place_of_worship":
                return R.drawable.ic_default_location;
            case "park":
                return R.drawable.ic_park;
            case "zoo":
                return R.drawable.ic_default_location;
            case "bar":
                return R.drawable.ic_store_black_24dp;
            case "gas_station":
                return R.drawable.ic_fuel_station;
            case "police":
                return R.drawable.ic_default_location;
            case "route":
                return R.drawable.ic_default_location;
            case "gym":
                return R.drawable.ic_gym;
            // Subway stations reuse the railway station icon.
            case "subway_station":
                return R.drawable.ic_railway_sation;
            case "fire_station":
                return R.drawable.ic_default_location;
            // Post offices, points of interest, establishments and real estate agencies all reuse
            // the office icon.
            case "post_office":
                return R.drawable.ic_office;
            // Universities reuse the school icon, not the college icon.
            case "university":
                return R.drawable.ic_school;
            case "point_of_interest":
                return R.drawable.ic_office;
            case "establishment":
                return R.drawable.ic_office;
            case "meal_delivery":
                return R.drawable.ic_default_location;
            // Lodging reuses the home icon.
            case "lodging":
                return R.drawable.ic_home;
            case "real_estate_agency":
                return R.drawable.ic_office;
            case "locality":
                return R.drawable.ic_default_location;
            case "bakery":
                return R.drawable.ic_store_black_24dp;
            case "sublocality_level_1":
                return R.drawable.ic_default_location;
            case "sublocality_level_2":
                return R.drawable.ic_default_location;
            case "sublocality_level_3":
                return R.drawable.ic_default_location;
            case "fitness center":
                return R.drawable.ic_gym;
            case "shopping center":
                return R.drawable.ic_shopping_center;
            case "movie theater":
                return R.drawable.ic_movie_theater;
            case "worship":
                return R.drawable.ic_worship_place;
            case "other":
                return R.drawable.ic_default_location;
            // Any unlisted label ends here, including the empty string from a null record and
            // "mosque" from getPlaceTypeName; the explicit "other" case above returns the same
            // icon.
            default:
                return R.drawable.ic_default_location;
        }
    }

    /**
     * Same lookup as getPlaceIcon but for a bare label; the two switches hold the same labels and
     * icons in a different order, so a label added to one is not picked up by the other.
     */
    public static int getPlaceIconByName(String ptName) {
        // A null label becomes the empty string so toLowerCase cannot throw, and the default icon
        // is returned.
        if(ptName == null) {
            ptName = "";
        }
        // Example: getPlaceTypeName(41) returns "gas_station", which matches below and gives
        // ic_fuel_station.
        switch (ptName.toLowerCase()){
            case "home":
                return R.drawable.ic_home;
            case "home town":
                return R.drawable.ic_home;
            case "school":
                return R.drawable.ic_school;
            case "office":
                return R.drawable.ic_office;
            case "airport":
                return R.drawable.ic_airport;
            case "railway station":
                return R.drawable.ic_railway_sation;
            case "college":
                return R.drawable.ic_college;
            case "bus terminus":
                return R.drawable.ic_bus_terminus;
            case "hospital":
                return R.drawable.ic_hospital;
            case "pharmacy":
                return R.drawable.ic_pharmacy;
            case "grocery store":
                return R.drawable.ic_grocery_store;
            case "clothing_store":
                return R.drawable.ic_store_black_24dp;
            case "shoe_store":
                return R.drawable.ic_store_black_24dp;
            case "bicycle_store":
                return R.drawable.ic_store_black_24dp;
            case "electronics_store":
                return R.drawable.ic_store_black_24dp;
            case "store":
                return R.drawable.ic_store_black_24dp;
            case "fuel station":
                return R.drawable.ic_fuel_station;
            case "restaurant":
                return R.drawable.ic_restaurant;
            case "current location":
                return R.drawable.ic_default_location;
            case "grocery_or_supermarket":
                return R.drawable.ic_shopping_center;
            case "supermarket":
                return R.drawable.ic_shopping_center;
            case "atm":
                return R.drawable.ic_store_black_24dp;
            case "bank":
                return R.drawable.ic_store_black_24dp;
            case "shopping_mall":
                return R.drawable.ic_store_black_24dp;
            case "library":
                return R.drawable.ic_store_black_24dp;
            case "cafe":
                return R.drawable.ic_store_black_24dp;
            case "museum":
                return R.drawable.ic_default_location;
            case "movie_theater":
                return R.drawable.ic_movie_theater;
            case "shopping center":
                return R.drawable.ic_shopping_center;
            case "movie theater":
                return R.drawable.ic_movie_theater;
            case "country":
                return R.drawable.ic_default_location;
            case "stadium":
                return R.drawable.ic_default_location;
            case "casino":
                return R.drawable.ic_store_black_24dp;
            case "spa":
                return R.drawable.ic_store_black_24dp;
            case "beauty_salon":
                return R.drawable.ic_store_black_24dp;
            case "church":
                return R.drawable.ic_default_location;
            case "hindu_temple":
                return R.drawable.ic_default_location;
            case "place_of_worship":
                return R.drawable.ic_default_location;
            case "park":
                return R.drawable.ic_park;
            case "zoo":
                return R.drawable.ic_default_location;
            case "bar":
                return R.drawable.ic_store_black_24dp;
            case "gas_station":
                return R.drawable.ic_fuel_station;
            case "police":
                return R.drawable.ic_default_location;
            case "route":
                return R.drawable.ic_default_location;
            case "gym":
                return R.drawable.ic_gym;
            case "fitness center":
                return R.drawable.ic_gym;
            case "subway_station":
                return R.drawable.ic_railway_sation;
            case "fire_station":
                return R.drawable.ic_default_location;
            case "post_office":
                return R.drawable.ic_office;
            case "university":
                return R.drawable.ic_school;
            case "point_of_interest":
                return R.drawable.ic_office;
            case "establishment":
                return R.drawable.ic_office;
            case "meal_delivery":
                return R.drawable.ic_default_location;
            case "lodging":
                return R.drawable.ic_home;
            case "real_estate_agency":
                return R.drawable.ic_office;
            case "worship":
                return R.drawable.ic_worship_place;
            case "locality":
                return R.drawable.ic_default_location;
            case "bakery":
                return R.drawable.ic_store_black_24dp;
            case "sublocality_level_1":
                return R.drawable.ic_default_location;
            case "sublocality_level_2":
                return R.drawable.ic_default_location;
            case "sublocality_level_3":
                return R.drawable.ic_default_location;
            case "other":
                return R.drawable.ic_default_location;
            default:
                return R.drawable.ic_default_location;
        }
    }

    /**
     * Knows only space-separated labels, none with underscores, so "gas_station", which gets the
     * fuel icon from getPlaceIconByName, gets the default icon here. There is no null check: a
     * null label throws NullPointerException at toLowerCase, so callers must pass a non-null
     * string.
     */
    public static int getPlaceIconBasic(String ptName) {
        switch (ptName.toLowerCase()){
            case "home":
                return R.drawable.ic_home;
            case "home town":
                return R.drawable.ic_home;
            case "school":
                return R.drawable.ic_school;
            case "college":
                return R.drawable.ic_college;
            case "office":
                return R.drawable.ic_office;
            case "hospital":
                return R.drawable.ic_hospital;
            case "pharmacy":
                return R.drawable.ic_pharmacy;
            case "shopping center":
                return R.drawable.ic_shopping_center;
            case "movie theater":
                return R.drawable.ic_movie_theater;
            case "fuel station":
                return R.drawable.ic_fuel_station;
            case "grocery store":
                return R.drawable.ic_grocery_store;
            case "park":
                return R.drawable.ic_park;
            case "airport":
                return R.drawable.ic_airport;
            case "railway station":
                return R.drawable.ic_railway_sation;
            case "restaurant":
                return R.drawable.ic_restaurant;
            case "fitness center":
                return R.drawable.ic_gym;
            case "bus terminus":
                return R.drawable.ic_bus_terminus;
            case "worship":
                return R.drawable.ic_worship_place;
            case "other":
                return R.drawable.ic_default_location;
            default:
                return R.drawable.ic_default_location;
        }
    }

    /**
     * Each of these builders returns a new list on every call, so a caller may change its copy
     * without affecting others; the list order is the order of the add calls.
     */
    public static ArrayList<Integer> getOnboardingIcons() {
        ArrayList<Integer> iconList = new ArrayList<>();
        iconList.add(R.drawable.ic_onboarding_power_to_control_your_home);
        iconList.add(R.drawable.ic_onboarding_monitor_and_control_your_things);
        iconList.add(R.drawable.ic_onboarding_control_and_access_permission);
        return iconList;
    }

    public static ArrayList<Integer> getThingTutorialIcons() {
        ArrayList<Integer> iconList = new ArrayList<>();
        iconList.add(R.drawable.ic_thing_tutorial_1);
        iconList.add(R.drawable.ic_thing_tutorial_2);
        iconList.add(R.drawable.ic_thing_tutorial_3);
        return iconList;
    }

    public static ArrayList<Integer> getThingDetailTutorialIcons() {
        ArrayList<Integer> iconList = new ArrayList<>();
        iconList.add(R.drawable.ic_thing_detail_tutorial);
        return iconList;
    }

    /**
     * Holds only the first camera tutorial image; the second and third come from
     * getCameraTutorialIcons.
     */
    public static ArrayList<Integer> getCameraTutorialIcon() {
        ArrayList<Integer> iconList = new ArrayList<>();
        iconList.add(R.drawable.ic_thing_camera_tutorial_1);
        return iconList;
    }

    public static ArrayList<Integer> getCameraTutorialIcons() {
        ArrayList<Integer> iconList = new ArrayList<>();
        iconList.add(R.drawable.ic_thing_camera_tutorial_2);
        iconList.add(R.drawable.ic_thing_camera_tutorial_3);
        return iconList;
    }

    /**
     * Translates an integer code into a lowercase type label by testing each known code in turn;
     * any code not listed, including negative ones, gives "other". Example: 92 gives "railway
     * station", whose spaced form matches the icon switches, while 57 gives "office". Some labels
     * returned here, such as "mosque", have no case in the icon switches and so map to the default
     * icon.
     */
    public static String getPlaceTypeName(int code) {
        // The empty starting value never survives, because the final else assigns "other".
        String mytype = "";
        if (code == 57) {
            mytype = "office";
        } else if (code == 82) {
            mytype = "school";
        } else if (code == 2) {
            mytype = "airport";
        } else if (code == 92) {
            mytype = "railway station";
        } else if (code == 14) {
            mytype = "bus terminus";
        } else if (code == 50) {
            mytype = "hospital";
        } else if (code == 72) {
            mytype = "pharmacy";
        } else if (code == 79) {
            mytype = "restaurant";
        } else if (code == 88) {
            mytype = "store";
        } else if (code == 43) {
            mytype = "grocery_or_supermarket";
        } else if (code == 6) {
            mytype = "atm";
        } else if (code == 8) {
            mytype = "bank";
        } else if (code == 84) {
            mytype = "shopping_mall";
        } else if (code == 55) {
            mytype = "library";
        } else if (code == 15) {
            mytype = "cafe";
        } else if (code == 66) {
            mytype = "museum";
        } else if (code == 64) {
            mytype = "movie_theater";
        } else if (code == 1005) {
            mytype = "country";
        } else if (code == 86) {
            mytype = "stadium";
        } else if (code == 21) {
            mytype = "casino";
        } else if (code == 85) {
            mytype = "spa";
        } else if (code == 23) {
            mytype = "church";
        } else if (code == 48) {
            mytype = "hindu_temple";
        } else if (code == 74) {
            mytype = "place_of_worship";
        } else if (code == 62) {
            mytype = "mosque";
        } else if (code == 69) {
            mytype = "park";
        } else if (code == 96) {
            mytype = "zoo";
        } else if (code == 9) {
            mytype = "bar";
        } else if (code == 41) {
            mytype = "gas_station";
        } else if (code == 76) {
            mytype = "police";
        } else if (code == 1020) {
            mytype = "route";
        } else if (code == 44) {
            mytype = "gym";
        } else if (code == 89) {
            mytype = "subway_station";
        } else if (code == 36) {
            mytype = "fire_station";
        } else if (code == 94) {
            mytype = "university";
        } else if (code == 77) {
            mytype = "post_office";
        } else if (code == 1013) {
            mytype = "point_of_interest";
        } else if (code == 34) {
            mytype = "establishment";
        } else {
            mytype = "other";
        }

        // Never null and never empty.
        return mytype;
    }
}
