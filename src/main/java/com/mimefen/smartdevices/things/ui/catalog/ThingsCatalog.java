/*
 * Groups the contents of one named catalog: device and scene status lists, three id-keyed maps for
 * controls, accessories and things, and a place with its type. The constructor stores each
 * argument as given, and each getter returns that same object. A caller who changes a returned
 * list or map therefore changes it for every other holder of the catalog. There are no setters, so
 * the references stay fixed after construction.
 */
package com.mimefen.smartdevices.things.ui.catalog;

import com.mimefen.smartdevices.things.model.AccessoryControl;
import com.mimefen.smartdevices.things.model.PlaceInfo;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.things.model.ThingStatus;

import java.util.ArrayList;
import java.util.HashMap;

public class ThingsCatalog {

    private String name;
    /**
     * Devices and scenes share the element type ThingStatus, so which list an entry sits in is the
     * only thing here that tells them apart.
     */
    private ArrayList<ThingStatus> devices;

    private ArrayList<ThingStatus> scenes;
    /**
     * Maps are keyed by string ids.
     */
    private HashMap<String, AccessoryControl> nodesById;
    private HashMap<String, ThingAccessory> actionsById;
    private HashMap<String, Thing> settingsById;
    /**
     * The place and its type are kept as separate fields, and nothing here checks that they agree.
     */
    private PlaceInfo place;
    private String placeType;

    public ThingsCatalog(String name, ArrayList<ThingStatus> devices,
                         ArrayList<ThingStatus> scenes, HashMap<String,
            AccessoryControl> nodesById, HashMap<String, ThingAccessory> actionsById,
                         HashMap<String, Thing> settingsById, PlaceInfo place, String placeType) {
        this.name = name;
        this.devices = devices;
        this.scenes = scenes;
        this.nodesById = nodesById;
        this.actionsById = actionsById;
        this.settingsById = settingsById;
        this.place = place;
        this.placeType = placeType;
    }


    public String getName() {
        return name;
    }


    public ArrayList<ThingStatus> getDevices() {
        return devices;
    }

    public HashMap<String, ThingAccessory> getActionsById() {
        return actionsById;
    }

    public ArrayList<ThingStatus> getScenes() {
        return scenes;
    }

    public HashMap<String, AccessoryControl> getNodesById() {
        return nodesById;
    }

    public HashMap<String, Thing> getSettingsById() {
        return settingsById;
    }

    public PlaceInfo getPlace() {
        return place;
    }

    public String getPlaceType() {
        return placeType;
    }
}
