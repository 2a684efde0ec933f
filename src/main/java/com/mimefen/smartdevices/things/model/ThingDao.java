/*
 * Declares reads and writes of Thing records by place id, MAC id and id, with filter and
 * boolean-flag variants. The observe methods return LiveData that delivers updated lists to
 * observers, and the get methods return once.
 */
package com.mimefen.smartdevices.things.model;

import android.arch.lifecycle.LiveData;

import java.util.List;

public interface ThingDao {

    Thing getThing(String placeId, String macId);

    Thing getThingByIds(String macId, String placeId, String id);

    void insertThing(Thing thing);

    List<Thing> getThingsWithFlag(String macId, boolean flag);

    List<Thing> getThingsByFilter(String placeId, String filter);

    List<Thing> getThings(String placeId, boolean flag);

    LiveData<List<Thing>> observeThingsWithFlag(String macId, boolean flag);

    LiveData<List<Thing>> observeThingsByFilter(String placeId, String filter);

    List<Thing> getAllThingsWithFlag(String placeId, boolean flag);

    int deleteByMacId(String macId);
}
