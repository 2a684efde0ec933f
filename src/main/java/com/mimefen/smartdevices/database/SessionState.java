/*
 * Holds one snapshot of session data: an update time, a connection status, a UserContext,
 * Settings2, a sync flag and the user's home place. The constructor fills the fields from its
 * arguments and then builds HomePlace. HomePlace scans the places from MyPlacesVM for the first
 * whose type equals Home, ignoring case.
 */
package com.mimefen.smartdevices.database;

import com.mimefen.smartdevices.mqtt.MqttConnectionManager.ConnectionStatus;
import com.mimefen.smartdevices.viewmodel.MyPlacesVM;

public class SessionState {

    long updatedAt = 0;

    public ConnectionStatus device;

    public UserContext zone;

    public Settings2 settings;

    private Boolean synced = false;

    /** The user's home: the saved place whose type is Home ("" when none is saved). */
    public HomePlace homePlace;

    public SessionState(long updatedAt, ConnectionStatus device,
                        UserContext zone, Settings2 settings,
                        Boolean synced){
        this.updatedAt = updatedAt;
        this.device = device;
        this.zone = zone;
        this.settings = settings;
        this.synced = synced;
        this.homePlace = new HomePlace();
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public UserContext getZone() {
        return zone;
    }

    public Boolean getSynced() {
        return synced;
    }

    /** The saved place of type Home, looked up when the session state is built. */
    public static class HomePlace {
        public String name = "";

        HomePlace() {
            // This scan runs only when a SessionState is built, so places saved later are not
            // reflected unless name is reassigned. For types Work, HOME and home in that order,
            // the HOME place wins.
            for (PlaceRecord place : MyPlacesVM.getPlaces()) {
                if ("Home".equalsIgnoreCase(place.getPlaceType())) {
                    name = place.getPlaceName();
                    break;
                }
            }
        }
    }
}
