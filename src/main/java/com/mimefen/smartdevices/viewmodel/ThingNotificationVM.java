/*
 * Static pass-throughs to the thing notification DAO in the user database. The location argument
 * is handed to the DAO's ByMacId queries unchanged.
 */
package com.mimefen.smartdevices.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.things.model.ThingNotification;

public class ThingNotificationVM extends AndroidViewModel {
    public ThingNotificationVM(Application application) {
        super(application);
    }

    public static void saveThingNotification(ThingNotification notification) {
        App.getInstance().getUserDatabase().getThingNotificationDao().insert(notification);
    }

    public static ThingNotification getThingNotification(String location) {
        return App.getInstance().getUserDatabase().getThingNotificationDao().getByMacId(location);
    }

    public static int deleteThingNotification(String location) {
        return App.getInstance().getUserDatabase().getThingNotificationDao().deleteByMacId(location);
    }
}
