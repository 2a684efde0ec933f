package com.mimefen.smartdevices.viewmodel;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.database.SessionState;
import com.mimefen.smartdevices.database.UserContext;
import com.mimefen.smartdevices.mqtt.MqttConnectionManager.ConnectionStatus;
import com.mimefen.smartdevices.utils.DateTimeUtils;

/**
 * Holds the current SessionState (where the user is and the MQTT connection state) and keeps it
 * in the user database (my_context) through SessionStateDao. Every change is saved as a new row
 * stamped with its time; the latest row is the current state.
 */
public class UserContextVM {

    private static SessionState sessionState;
    private static UserContextVM instance;

    /** The MQTT connection state last recorded. */
    public ConnectionStatus connectionStatus = ConnectionStatus.NONE;

    public static synchronized UserContextVM getInstance() {
        if (instance == null) {
            instance = new UserContextVM();
        }
        return instance;
    }

    public static SessionState getSessionState() {
        return getUserContext();
    }

    /** The current session state, read from the database on first use; null before anything was saved. */
    public static synchronized SessionState getUserContext() {
        if (sessionState == null) {
            sessionState = App.getInstance().getUserDatabase().getSessionStateDao().getSessionState();
        }
        return sessionState;
    }

    /** Makes the given place the user's current zone and saves it. */
    public static synchronized void setUserContext(UserContext userContext) {
        SessionState current = getUserContext();
        save(new SessionState(DateTimeUtils.currentTimeMillis(), current == null ? null : current.device,
                userContext, current == null ? null : current.settings, false));
    }

    /** Same as setUserContext: the zone is saved as the current one. */
    public static void saveUserContext(UserContext userContext) {
        setUserContext(userContext);
    }

    /** Records the MQTT connection state with the current zone. */
    public static synchronized void updateConnectionStatus(ConnectionStatus status) {
        getInstance().connectionStatus = status;
        SessionState current = getUserContext();
        save(new SessionState(DateTimeUtils.currentTimeMillis(), status,
                current == null ? null : current.getZone(), current == null ? null : current.settings, false));
    }

    private static void save(SessionState state) {
        App.getInstance().getUserDatabase().getSessionStateDao().saveSessionState(state);
        sessionState = state;
    }
}
