/*
 * Provides static helpers over the thing DAO, scoped to the current profile through
 * ProfileDetailsVM.getProfileFullName. It also keeps an in-memory cache from MAC id to Thing.
 * getLocations derives a deduplicated, sorted list of places from that cache, merging points
 * within 500 m and naming them from MyPlacesVM. getThingDataSet builds a flat header/item list and
 * getThingDataMap builds groups keyed by location; both use collectPowerState and
 * addAccessoryProperties to gather statuses and controls. Saving or deleting a thing posts a
 * TextValue event on the default EventBus.
 */
package com.mimefen.smartdevices.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.content.res.Resources;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.services.LocationUpdateIntentService;
import com.mimefen.smartdevices.things.event.TextValue;
import com.mimefen.smartdevices.things.model.AccessoryControl;
import com.mimefen.smartdevices.things.model.DeviceSummary;
import com.mimefen.smartdevices.things.model.FirmwareUpdateStatus;
import com.mimefen.smartdevices.things.model.PlaceInfo;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.things.model.ThingStatus;
import com.mimefen.smartdevices.things.model.ThingVersion;
import com.mimefen.smartdevices.things.model.UserGroup;
import com.mimefen.smartdevices.things.ui.catalog.ThingsCatalog;
import com.mimefen.smartdevices.things.utils.ThingsUtils;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.BackgroundTask;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class ThingsVM extends AndroidViewModel {

    /**
     * Filled once by initCache from the current profile's things with flag true. saveThing and
     * deleteThing keep it in step, and getLocations reads only from it.
     */
    private static HashMap<String, Thing> thingsCache;

    public ThingsVM(Application application) {
        super(application);
        // Creating the cache here lets the static saveThing and deleteThing use thingsCache
        // directly once any ThingsVM exists or getLocations has run.
        initCache();
    }

    public static ArrayList<Thing> getThings() {
        ArrayList<Thing> thingList = new ArrayList<>(App.getInstance().getDatabase().getThingDao().getThings(ProfileDetailsVM.getProfileFullName(), false));
        return thingList;
    }

    public static Thing getThing(String uniqueId) {
        return App.getInstance().getDatabase().getThingDao().getThing(uniqueId, ProfileDetailsVM.getProfileFullName());
    }

    /**
     * With sync true, the insert is queued on BackgroundTask and the call returns at once, so the
     * row may land after the cache update. No event is posted in that case. With sync false, the
     * insert happens on the calling thread, and unless isImport is set, a TextValue carrying the
     * MAC id is posted.
     */
    public static void saveThing(Thing thing, boolean sync, boolean updateUI, boolean isImport) {
        if (sync) {
            BackgroundTask.execute(() -> persistThing(thing));
        } else {
            App.getInstance().getDatabase().getThingDao().insertThing(thing);
        }
        // The cache is updated in every case, keyed by MAC id, replacing any earlier entry for
        // that id.
        thingsCache.put(thing.getMacId(), thing);
        if (!isImport) {
            if (!sync) {
                AppLogger.getInstance(App.getInstance()).logError("ThingsVM", "event bus posting: " + Arrays.toString(Thread.currentThread().getStackTrace()));
                EventBus.getDefault().post(new TextValue(thing.getMacId()));
            }
        }
    }

    private static void persistThing(Thing thing) {
        App.getInstance().getDatabase().getThingDao().insertThing(thing);
    }

    public LiveData<List<Thing>> getThingsLiveData() {
        return App.getInstance().getDatabase().getThingDao().observeThingsWithFlag(ProfileDetailsVM.getProfileFullName(), false);
    }

    public LiveData<List<Thing>> getFilteredThingsLiveData(String query) {
        return App.getInstance().getDatabase().getThingDao().observeThingsByFilter(ProfileDetailsVM.getProfileFullName(), query);
    }

    public static ArrayList<Thing> getThingsByLocation(String location) {
        ArrayList<Thing> thingList = new ArrayList<>(
                App.getInstance().getDatabase().getThingDao().getAllThingsWithFlag(location, true)
        );
        return thingList;
    }

    /**
     * Removes the row, then the cache entry, then always posts the MAC id so observers refresh.
     */
    public static void deleteThing(String mac) {
        App.getInstance().getDatabase().getThingDao().deleteByMacId(mac);
        thingsCache.remove(mac);
        EventBus.getDefault().post(new TextValue(mac));
    }

    public static Thing findThing(String mac, String chip) {
        return App.getInstance().getDatabase().getThingDao().getThingByIds(ProfileDetailsVM.getProfileFullName(), chip, mac);
    }

    /**
     * Looks up the thing by MAC for the current profile and returns its user access group names in
     * stored order.
     */
    public static ArrayList<String> getAttributeNames(String mac) {
        ArrayList<UserGroup> foundUserGroupData = new ArrayList<>(
                App.getInstance().getDatabase().getThingDao().getThing(mac, ProfileDetailsVM.getProfileFullName()).getUserAccess());
        ArrayList<String> userGroupsNameList = new ArrayList<String>();
        for (UserGroup userGroup : foundUserGroupData) {
            userGroupsNameList.add(userGroup.getName());
        }
        return userGroupsNameList;

    }

    public static void saveThingAlias(DeviceSummary alias) {
        App.getInstance().getDatabase().getAccessoryDao().insertAccessory(alias);
    }

    public static void deleteThingAlias(String macId) {
        App.getInstance().getDatabase().getAccessoryDao().deleteByAccessory(macId);
    }

    /**
     * For example, things at A and at B 300 m from A yield one entry, named after whichever the
     * cache iteration visits first. A thing 800 m away yields a second entry.
     */
    public static ArrayList<PlaceInfo> getLocations() {
        initCache();

        ArrayList<Thing> thingList = new ArrayList<>(thingsCache.values());
        ArrayList<PlaceInfo> uniqueLocations = new ArrayList<>();
        int othersIndex = -1;

        for (Thing thing : thingList) {
            if (thing.getState() != null) {
                // The place name is changed on the cached thing's own state object, so later calls
                // see "Others" already set.
                if (thing.getState().getPlaceName().isEmpty()) {
                    thing.getState().setPlaceName("Others");
                }
                boolean duplicateFound = false;
                LatLng coordinate = new LatLng(thing.getState().getLatitude(), thing.getState().getLongitude());

                // A saved place within 200 m overrides the name, again on the cached state.
                String placeName = MyPlacesVM.getPlaceNameAt(coordinate);
                if (!placeName.isEmpty()) {
                    thing.getState().setPlaceName(placeName);
                }

                for (PlaceInfo placeInfo : uniqueLocations) {
                    LatLng newCoordinate = new LatLng(placeInfo.getLatitude(), placeInfo.getLongitude());
                    double distance = LocationUpdateIntentService.getInstance().distanceMeters(coordinate, newCoordinate);
                    // A location is kept only if no already-kept entry lies within 500 m
                    // (inclusive).
                    if (distance <= 500) {
                        duplicateFound = true;
                        break;
                    }
                }

                if (!duplicateFound) {
                    if (thing.getState().getPlaceName().equalsIgnoreCase("Others")) {
                        // Records the index of the last kept "Others" entry; only that one is
                        // moved to the end.
                        othersIndex = uniqueLocations.size();
                    }
                    // The list holds the things' own state objects, not copies.
                    uniqueLocations.add(thing.getState());
                }
            }
        }
        PlaceInfo placeInfo = null;
        // Take "Others" out so it can be appended after sorting
        if (othersIndex != -1) {
            placeInfo = uniqueLocations.get(othersIndex);
            uniqueLocations.remove(othersIndex);
        }
        // Sort the remaining list alphabetically
        Collections.sort(uniqueLocations, (locationInfo, t1) -> compareLocationNames(locationInfo, t1));

        // If "Others" was found, add it at the end
        if (placeInfo != null) {
            uniqueLocations.add(placeInfo);
        }
        return uniqueLocations;
    }

    private static int compareLocationNames(PlaceInfo locationInfo, PlaceInfo t1) {
        return locationInfo.getPlaceName().compareTo(t1.getPlaceName());
    }

    private static ArrayList<Thing> sortThingsByDistance(ArrayList<Thing> things) {
        // Sorts the given list in place and returns the same list.
        Collections.sort(things, (thing1, thing2) -> compareThingsByDistance(thing1, thing2));
        return things;
    }


    /**
     * Measures each thing's distance from 0,0. Equal distances fall back to MAC id so the order is
     * deterministic.
     */
    private static int compareThingsByDistance(Thing thing1, Thing thing2) {
        PlaceInfo thingState1 = thing1.getState();
        PlaceInfo thingState2 = thing2.getState();
        double distance1 = CommonUtils.distanceBetween(0.0, 0.0, thingState1.getLatitude(), thingState1.getLongitude());
        double distance2 = CommonUtils.distanceBetween(0.0, 0.0, thingState2.getLatitude(), thingState2.getLongitude());
        if (Double.compare(distance1, distance2) == 0) {
            return (thing1.getMacId().compareTo(thing2.getMacId()));
        } else {
            return Double.compare(distance1, distance2);
        }
    }

    /**
     * Returns "data", a list of ThingsCatalog header and item rows, and "positionTrack", which
     * maps each settings key to its row index in data.
     */
    public static HashMap<String, Object> getThingDataSet(PlaceInfo placeInfo, String search) {
        AppLogger.getInstance(App.getInstance()).logError("ThingsVM", "prepare data set: " + Arrays.toString(Thread.currentThread().getStackTrace()));
        boolean isDataAvailable = false;

        ArrayList<ThingsCatalog> data = new ArrayList<>();
        HashMap<String, Integer> indexTrack = new HashMap<>();

        // Sorting by distance, with the MAC id as tie-breaker, gives a stable row order between
        // calls.
        ArrayList<Thing> things = sortThingsByDistance(new ArrayList<>(App.getInstance().getDatabase().getThingDao().getThingsWithFlag(ProfileDetailsVM.getProfileFullName(), true)));


        LatLng coordinate = null;
        if (placeInfo != null) {
            coordinate = new LatLng(placeInfo.getLatitude(), placeInfo.getLongitude());
        }
        Set<String> uniqueHeaders = new HashSet<>();
        ArrayList<String> uniqueHeaderList = new ArrayList<>();
        try {
            for (Thing thing : things) {
                PlaceInfo thingInfo = thing.getState();
                // With a place given, only things within 500 m pass and the search text is
                // ignored. Without one, a thing starts included only when search is empty;
                // otherwise the accessory loop below may include it.
                if (coordinate != null) {
                    double distance = CommonUtils.distanceBetween(thingInfo.getLatitude(), thingInfo.getLongitude(), coordinate.latitude, coordinate.longitude);
                    if (distance <= 500) {
                        isDataAvailable = true;
                    } else {
                        isDataAvailable = false;
                    }
                    if (!isDataAvailable) continue;
                } else {
                    isDataAvailable = search.isEmpty();
                }

                String headerKey = MyPlacesVM.getPlaceNameAt(
                        new LatLng(thingInfo.getLatitude(), thingInfo.getLongitude()));

                // Headers, traced: in place view, room "Kitchen" gives "Kitchen" and no room gives
                // "Other". In list view, a saved place "Home" with room "Kitchen" gives
                // "Home-Kitchen". With no saved place nearby, the thing's own place name is used
                // instead of "Home".
                if (headerKey.isEmpty()) {
                    if (thing.getRoomName().isEmpty()) {
                        if (coordinate != null) {
                            headerKey = "Other";
                        } else {
                            headerKey = thingInfo.getPlaceName();
                        }
                    } else {
                        if (coordinate != null) {
                            headerKey = thing.getRoomName();
                        } else {
                            headerKey = thingInfo.getPlaceName() + "-" + thing.getRoomName();
                        }
                    }
                } else {
                    if (thing.getRoomName().isEmpty()) {
                        if (coordinate != null) {
                            headerKey = "Other";
                        }
                    } else {
                        if (coordinate != null) {
                            headerKey = thing.getRoomName();
                        } else {
                            headerKey = headerKey + "-" + thing.getRoomName();
                        }
                    }
                }
                // Catches an empty place name in list view.
                if (headerKey.isEmpty()) {
                    headerKey = "Other";
                }

                ArrayList<ThingStatus> thingStatusList = new ArrayList<>();
                HashMap<String, AccessoryControl> controlList = new HashMap<>();
                HashMap<String, ThingAccessory> accessoryList = new HashMap<>();
                ArrayList<ThingStatus> powerStatusList = new ArrayList<>();
                HashMap<String, Thing> thingMap = new HashMap<>();

                thingMap.put(thing.getMacId(), thing);
                for (ThingAccessory thingAccessory : thing.getThingAccessories()) {
                    collectPowerState(thing, thingAccessory, thingStatusList, powerStatusList);
                    accessoryList.put(thingAccessory.getAccessoryMacId()
                            + "/" + thingAccessory.getIdentifier(), thingAccessory);
                    addAccessoryProperties(thingAccessory, controlList);

                    // Once one accessory name contains the search text (case-insensitive), the
                    // thing stays included.
                    if (!isDataAvailable) {
                        isDataAvailable = thingAccessory.getThingName().toLowerCase()
                                .contains(search.toLowerCase());
                    }
                }
                // A thing with no collected status is dropped even if it matched the search.
                if (thingStatusList.size() == 0) isDataAvailable = false;
                if (isDataAvailable) {
                    // One header row per headerKey. It carries the first included thing's power
                    // statuses, controls and state.
                    if (!uniqueHeaders.contains(headerKey)) {
                        ThingsCatalog title = new ThingsCatalog(App.getInstance().getResources().getString(R.string.thingHeaderText),
                                null, powerStatusList, controlList, null, null,
                                thingInfo, headerKey);
                        data.add(title);
                        uniqueHeaders.add(headerKey);
                        uniqueHeaderList.add(headerKey);
                    }
                    ThingsCatalog catalog = new
                            ThingsCatalog(App.getInstance().getResources().getString(R.string.thingItemText),
                            thingStatusList, powerStatusList, controlList, accessoryList, thingMap,
                            thingInfo, headerKey);
                    // uniqueHeaderList mirrors data entry for entry, so indexOf(headerKey) is the
                    // header's row. Each item goes directly below its header, keeping groups
                    // contiguous with the newest item on top. For example, [H, a1] plus a2 becomes
                    // [H, a2, a1].
                    int currentIndex = uniqueHeaderList.indexOf(headerKey);
                    data.add(currentIndex + 1, catalog);
                    uniqueHeaderList.add(uniqueHeaderList.indexOf(headerKey) + 1, headerKey + " - " + "item");

                }
            }
        } catch (Exception e) {
            // An exception ends the loop; rows built so far are still indexed and returned.
            AppLogger.getInstance(App.getInstance())
                    .logDebug("ThingsVM", "CheckForHeaderKeys Exception getThingDataSet " + e.getMessage());

        }
        // Rows whose getSettingsById is null are skipped; a key seen in a later row overwrites its
        // earlier index.
        for (int i = 0; data.size() > i; i++) {
            if (data.get(i).getSettingsById() != null) {
                for (String position : data.get(i).getSettingsById().keySet()) {
                    indexTrack.put(position, i);
                }
            }
        }
        AppLogger.getInstance(App.getInstance()).logError("ThingsVM",
                "indexTrack here: " + new Gson().toJson(indexTrack));

        HashMap<String, Object> map = new HashMap<>();
        map.put("data", data);
        map.put("positionTrack", indexTrack);
        return map;
    }

    /**
     * Each value map stores, under keys taken from string resources: the accessory map, thing map,
     * status and power status lists, master switch flag, control map, a room or place label, and
     * the place type.
     */
    public static HashMap<String, HashMap<String, Object>> getThingDataMap(PlaceInfo placeInfo, String search) {
        ArrayList<Thing> things = new ArrayList<>(
                App.getInstance().getDatabase().getThingDao().getThingsWithFlag(ProfileDetailsVM.getProfileFullName(), true)
        );
        Resources resources = App.getInstance().getResources();

        HashMap<String, HashMap<String, Object>> thingDataSet = new HashMap<>();
        LatLng coordinate = null;
        if (placeInfo != null) {
            coordinate = new LatLng(placeInfo.getLatitude(), placeInfo.getLongitude());
        }

        ArrayList<PlaceInfo> locations = getLocations();
        try {
            for (Thing thing : things) {
                LatLng newCoordinate = new LatLng(thing.getState().getLatitude(), thing.getState().getLongitude());
                // Distance stays 0 without a place, so every thing passes the 500 m check.
                double distance = 0;
                if (coordinate != null) {
                    distance = LocationUpdateIntentService.getInstance().distanceMeters(coordinate, newCoordinate);
                }
                if (distance <= 500) {
                    HashMap<String, ThingAccessory> accessoryList = new HashMap<>();
                    HashMap<String, Thing> thingList = new HashMap<>();
                    String roomNameInfo = "";

                    for (ThingAccessory thingAccessory : thing.getThingAccessories()) {
                        boolean powerState = true;
                        ArrayList<ThingStatus> thingStatusList = new ArrayList<>();
                        ArrayList<ThingStatus> powerStatusList = new ArrayList<>();
                        HashMap<String, AccessoryControl> controlList = new HashMap<>();

                        // Base key is the place name. A room name replaces it in place view or is
                        // appended as "-room" otherwise.
                        String locKey = thing.getState().getPlaceName();
                        if (placeInfo != null && !thing.getRoomName().isEmpty()) {
                            locKey = thing.getRoomName();
                        } else if (!thing.getRoomName().isEmpty()) {
                            locKey += "-" + thing.getRoomName();
                        }

                        // Any location from getLocations within 500 m replaces the base name, and
                        // the last match in the list wins.
                        for (PlaceInfo placeInfo1 : locations) {
                            LatLng coordinate1 = new LatLng(placeInfo1.getLatitude(), placeInfo1.getLongitude());
                            double distance1 = LocationUpdateIntentService.getInstance().distanceMeters(coordinate1, newCoordinate);
                            if (distance1 <= 500) {
                                locKey = placeInfo1.getPlaceName();
                                if (placeInfo != null && !thing.getRoomName().isEmpty()) {
                                    locKey = thing.getRoomName();
                                } else if (!thing.getRoomName().isEmpty()) {
                                    locKey += "-" + thing.getRoomName();
                                }

                            }
                        }
                        if (!thing.getRoomName().isEmpty() && roomNameInfo.trim().isEmpty()) {
                            roomNameInfo = thing.getRoomName();
                        }

                        if (locKey.equalsIgnoreCase("-")) locKey = "Others";
                        boolean masterSwitchEnabled = true;
                        // An existing group's collections are reused by reference, so additions
                        // below accumulate into the stored group. Its master switch flag carries
                        // over.
                        if (thingDataSet.containsKey(locKey)) {
                            accessoryList = (HashMap<String, ThingAccessory>) thingDataSet.get(locKey)
                                    .get(resources.getString(R.string.ACCESSORY_HASH_MAP_KEY));
                            thingList = (HashMap<String, Thing>) thingDataSet.get(locKey)
                                    .get(resources.getString(R.string.THING_DATA_HASH_MAP_KEY));
                            thingStatusList = (ArrayList<ThingStatus>) thingDataSet.get(locKey)
                                    .get(resources.getString(R.string.STATUS_ARRAY_LIST_KEY));
                            powerStatusList = (ArrayList<ThingStatus>) thingDataSet.get(locKey)
                                    .get(resources.getString(R.string.POWER_STATUS_ARRAY_LIST_KEY));
                            masterSwitchEnabled = (boolean) thingDataSet.get(locKey)
                                    .get(resources.getString(R.string.IS_MASTER_SWITCH_ENABLED));
                            controlList = (HashMap<String, AccessoryControl>) thingDataSet.get(locKey)
                                    .get(resources.getString(R.string.CONTROL_HASH_MAP_KEY));
                        }
                        // An empty search matches everything; otherwise the location key or
                        // accessory name must contain it, case-insensitive.
                        if (search.isEmpty()
                                || locKey.toLowerCase().contains(search.toLowerCase())
                                || thingAccessory.getThingName().toLowerCase().contains(search.toLowerCase())) {
                            thingList.put(thing.getMacId(), thing);
                            accessoryList.put(thingAccessory.getAccessoryMacId() + "/" + thingAccessory.getIdentifier(),
                                    thingAccessory);
                            powerState = collectPowerState(thing, thingAccessory, thingStatusList, powerStatusList);
                            addAccessoryProperties(thingAccessory, controlList);

                            // The group flag stays true only while every counted accessory is on
                            // or has no power status. For example, on then off then on gives true,
                            // false, false, because the false flag is read back.
                            powerState = powerState && masterSwitchEnabled;

                            // An accessory with no collected status leaves the group map
                            // unreplaced, though the thing and accessory were already added to any
                            // reused maps.
                            if (thingStatusList.size() == 0) continue;
                            HashMap<String, Object> map = new HashMap<>();
                            map.put(resources.getString(R.string.ACCESSORY_HASH_MAP_KEY), accessoryList);
                            map.put(resources.getString(R.string.THING_DATA_HASH_MAP_KEY), thingList);
                            map.put(resources.getString(R.string.STATUS_ARRAY_LIST_KEY), thingStatusList);
                            map.put(resources.getString(R.string.POWER_STATUS_ARRAY_LIST_KEY), powerStatusList);
                            map.put(resources.getString(R.string.IS_MASTER_SWITCH_ENABLED), powerState);
                            map.put(resources.getString(R.string.CONTROL_HASH_MAP_KEY), controlList);
                            // The label is this thing's first non-empty room name, otherwise its
                            // place type.
                            if (roomNameInfo.trim().isEmpty()) {
                                roomNameInfo = thing.getState().getPlaceType();
                            }
                            map.put(resources.getString(R.string.LOCATION_HASH_MAP_KEY), roomNameInfo);
                            map.put(resources.getString(R.string.LOCATION_PLACE_TYPE_HASH_MAP_KEY),
                                    thing.getState().getPlaceType());

                            thingDataSet.put(locKey, map);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the loop and the groups gathered so far are returned.
            AppLogger.getInstance(App.getInstance()).logDebug("ThingsVM",
                    "Non-Fatal Exception at: " + e.getMessage());
        }
        AppLogger.getInstance(App.getInstance()).logTagged("ThingsVM",
                "ThingDtaHashMap " + thingDataSet);
        return thingDataSet;
    }

    /**
     * Keys are "mac/accessoryIdentifier/identifier"; a duplicate key overwrites the earlier
     * control.
     */
    private static void addAccessoryProperties(ThingAccessory thingAccessory, HashMap<String, AccessoryControl> controlList) {
        for (AccessoryControl control : thingAccessory.getControlsList()) {
            controlList.put(control.getMacId() + "/"
                            + control.getAccessoryIdentifier() + "/" + control.getIdentifier(),
                    control);
        }
    }

    /**
     * With several statuses, only the first named "power" (case-insensitive) is stamped with the
     * place type and added to both lists; if none is named so, nothing is added. A single status
     * is always added to thingStatusList and to powerStatusList only when named "power". Returns
     * false only when a power status's first value isn't "on"; otherwise true.
     */
    private static boolean collectPowerState(Thing thing, ThingAccessory thingAccessory,
                                             ArrayList<ThingStatus> thingStatusList, ArrayList<ThingStatus> powerStatusList) {
        boolean powerState = true;
        if (thingAccessory.getStatusList().size() != 0) {
            if (thingAccessory.getStatusList().size() > 1) {
                for (ThingStatus thingToopStatus : thingAccessory.getStatusList()) {
                    if (thingToopStatus.getName().equalsIgnoreCase("power")) {
                        thingToopStatus.setLocation(thing.getState().getPlaceType());
                        powerState = ThingsUtils.getFirstStatusValue(thingToopStatus).equalsIgnoreCase("on");
                        thingStatusList.add(thingToopStatus);
                        powerStatusList.add(thingToopStatus);
                        break;
                    }
                }
            } else {
                if (thingAccessory.getStatusList().get(0).getName().equalsIgnoreCase("power")) {
                    powerState = ThingsUtils
                            .getFirstStatusValue(thingAccessory.getStatusList().get(0))
                            .equalsIgnoreCase("on");
                    powerStatusList.add(thingAccessory.getStatusList().get(0));
                }
                thingAccessory.getStatusList().get(0)
                        .setLocation(thing.getState().getPlaceType());
                thingStatusList.add(thingAccessory.getStatusList().get(0));
            }
        }
        return powerState;
    }


    public static void saveThingState(ThingVersion state) {
        App.getInstance().getDatabase().getThingVersionDao().insert(state);
    }

    /**
     * Returns the stored build number, or -1 when no version row exists for the MAC id.
     */
    public static int getThingStateValue(String mac) {
        ThingVersion version = App.getInstance().getDatabase().getThingVersionDao().findByGroupBy(mac);
        if (version != null) {
            return version.getBuildNumber();
        }
        return -1;
    }

    public static void saveThingSchedule(FirmwareUpdateStatus record) {

        App.getInstance().getDatabase().getFirmwareUpdateStatusDao().insert(record);
    }

    public static void deleteThingSchedule(String mac) {
        App.getInstance().getDatabase().getFirmwareUpdateStatusDao().deleteByMacId(mac);
    }

    public static FirmwareUpdateStatus getThingSchedule(String clientId) {
        return App.getInstance().getDatabase().getFirmwareUpdateStatusDao().findByMacId(clientId);
    }

    public LiveData<FirmwareUpdateStatus> getThingScheduleLiveData(String client) {
        return App.getInstance().getDatabase().getFirmwareUpdateStatusDao().observeByMacId(client);
    }

    public static ArrayList<Thing> getFilteredThings(String location) {
        ArrayList<Thing> thingList = new ArrayList<>(
                App.getInstance().getDatabase().getThingDao().getThingsByFilter(ProfileDetailsVM.getProfileFullName(), location)
        );
        return thingList;
    }

    /**
     * Loads only while the cache is null, using the profile current at that first call.
     */
    private static void initCache() {
        if (thingsCache == null) {
            thingsCache = new HashMap<>();
            ArrayList<Thing> things = new ArrayList<>(App.getInstance().getDatabase().getThingDao().getThingsWithFlag(ProfileDetailsVM.getProfileFullName(), true));
            for (Thing thing : things) {
                thingsCache.put(thing.getMacId(), thing);
            }
        }
    }


}
