/*
 * Lookup by group key and insert for ThingVersion rows.
 */
package com.mimefen.smartdevices.things.model;

public interface ThingVersionDao {

    public ThingVersion findByGroupBy(String groupBy);

    public void insert(ThingVersion version);

}
