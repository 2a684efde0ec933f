/*
 * Storage for SceneConfiguration items: list by type, insert one, delete one returning an int.
 */
package com.mimefen.smartdevices.things.model;

import java.util.List;

public interface ThingItemDao {

    public List<SceneConfiguration> getItems(String type);

    public void insert(SceneConfiguration configuration);

    public int delete(SceneConfiguration configuration);

}
