/*
 * Declares storing, deleting and fetching ThingNotification records by MAC id.
 */
package com.mimefen.smartdevices.things.model;

public interface ThingNotificationDao {

    void insert(ThingNotification thing);

    int deleteByMacId(String macId);

    ThingNotification getByMacId(String macId);
}
