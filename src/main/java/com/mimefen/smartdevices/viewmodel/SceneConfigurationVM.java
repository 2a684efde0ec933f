/*
 * Static pass-throughs for storing, removing and listing scene configurations via the thing item
 * DAO in the app database.
 */
package com.mimefen.smartdevices.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.things.model.SceneConfiguration;

import java.util.ArrayList;

public class SceneConfigurationVM extends AndroidViewModel {

    public SceneConfigurationVM(Application application) {
        super(application);
    }

    public static void addScene(SceneConfiguration sceneConfiguration) {
        App.getInstance().getDatabase().getThingItemDao().insert(sceneConfiguration);
    }

    public static void removeScene(SceneConfiguration sceneConfiguration) {
        App.getInstance().getDatabase().getThingItemDao().delete(sceneConfiguration);
    }

    public static ArrayList<SceneConfiguration> getScenes(String mqttClientId) {
        // Copies the DAO result into a new ArrayList, so callers can modify the returned list
        // freely.
        ArrayList<SceneConfiguration> list = new ArrayList<>(App.getInstance().getDatabase().getThingItemDao().getItems(mqttClientId));
        return list;
    }
}
