/*
 * Declares inserting a DeviceSummary and deleting accessories by accessory MAC id.
 */
package com.mimefen.smartdevices.things.model;

public interface AccessoryDao {

    void insertAccessory(DeviceSummary accessory);

    int deleteByAccessory(String accessoryMacId);
}
