package com.mimefen.smartdevices.places;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.database.PlaceRecord;
import com.mimefen.smartdevices.location.LocationServiceManager;
import com.mimefen.smartdevices.location.LocationTracker;
import com.mimefen.smartdevices.mqtt.MqttConnectionManager;
import com.mimefen.smartdevices.services.LocationUpdateIntentService;
import com.mimefen.smartdevices.standin.BackendServer;
import com.mimefen.smartdevices.ui.AddPlaces;
import com.mimefen.smartdevices.utils.LoginUtils;
import com.mimefen.smartdevices.viewmodel.MyPlacesVM;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;
import com.mimefen.smartdevices.viewmodel.UserContextVM;
import com.mimefen.smartdevices.wifi.WifiStateMonitor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * What the places and location tests share: a user signed in on the backend stand-in through
 * LoginUtils, the app's process-wide singletons dropped between tests (each test gets a new App),
 * a fix at a point, taps on list rows and bounded waits that keep the main looper running.
 */
final class PlacesSession {

    static final String PHONE = "9811111111";
    static final String COUNTRY_CODE = "91";
    static final String PROFILE = COUNTRY_CODE + PHONE;
    static final String PASSWORD = "secret1";

    /** Indiranagar, Bengaluru; the other points are offsets from it. */
    static final double LAT = 12.9716;
    static final double LNG = 77.6412;
    /** One metre of latitude in degrees (about). */
    static final double METRE = 1.0 / 111_195.0;

    private PlacesSession() {
    }

    /** Starts the backend, seeds the user and signs in as the password screen does. */
    static void signIn() throws Exception {
        // Reset comes first so no singleton left by an earlier test carries state tied to that
        // test's App into this login.
        resetStatics();
        startBackend();
        BackendServer.addUser(PROFILE, "Asha", PASSWORD, "asha@mail.example");
        LoginUtils.login(status -> { }, PHONE, PROFILE, PASSWORD);
        // login finishes asynchronously, so a non-empty token is taken as the sign that it has
        // finished. The main looper keeps running while this waits.
        waitFor(() -> ProfileDetailsVM.getProfileDetails() != null
                && ProfileDetailsVM.getProfileDetails().getUserToken() != null
                && !ProfileDetailsVM.getProfileDetails().getUserToken().isEmpty());
        // Every test starts from an empty local places list.
        MyPlacesVM.clearPlaces();
    }

    /** Starts the backend stand-in on its port, waiting (60 s at most) while another run holds the port. */
    static void startBackend() throws Exception {
        // Only a BindException is retried, every 200 ms, so about 300 tries in 60 s. Any other
        // failure ends the loop at once. After the deadline the last BindException is rethrown.
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            try {
                BackendServer.start(BackendServer.DEFAULT_PORT);
                return;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** Signs in again (a new token), as after the server forgot its sessions. */
    static void signInAgain() {
        ProfileDetailsVM.clearProfileDetails();
        // requestStatus is set back to idle before the second login, as resetStatics does before
        // the first.
        LoginUtils.requestStatus = LoginUtils.RequestStatus.NOT_REQUESTING;
        String old = ProfileDetailsVM.getProfileDetails().getUserToken();
        ProfileDetailsVM.clearProfileDetails();
        LoginUtils.login(status -> { }, PHONE, PROFILE, PASSWORD);
        // Done once the held token differs from the one captured before the second login.
        waitFor(() -> ProfileDetailsVM.getProfileDetails() != null
                && !old.equals(ProfileDetailsVM.getProfileDetails().getUserToken()));
    }

    /** AddPlaces ignores a save within 2 s of the last one (a static debounce). */
    static void resetSaveDebounce() {
        try {
            // 0 puts the last save far in the past, so the next save is taken at once.
            setStatic(AddPlaces.class, "lastClickTime", 0L);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Stops the backend and leaves no signed-in state behind for the next test class. */
    static void signOut() throws Exception {
        // The private field is read directly, so release() runs only on an instance that already
        // exists.
        Field mqtt = MqttConnectionManager.class.getDeclaredField("instance");
        mqtt.setAccessible(true);
        if (mqtt.get(null) != null) {
            MqttConnectionManager.getInstance().release();
        }
        // The field and the status are cleared together, so the next test class starts with
        // neither a connection object nor a stale status.
        mqtt.set(null, null);
        MqttConnectionManager.connectionStatus = MqttConnectionManager.ConnectionStatus.NONE;
        resetStatics();
        // The backend stops last, after the client state that talks to it has been dropped.
        BackendServer.stop();
    }

    static void grantLocation() {
        Application app = App.getInstance();
        // Both fine and coarse are granted, so whichever one the app checks passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The app's singletons outlive the App of the test before; drop them. */
    static void resetStatics() throws Exception {
        // getDeclaredField throws on a renamed field. Setup then fails loudly instead of leaving
        // old state behind.
        setStatic(LocationTracker.class, "instance", null);
        setStatic(LocationServiceManager.class, "instance", null);
        setStatic(WifiStateMonitor.class, "instance", null);
        setStatic(WifiStateMonitor.class, "lastConnectionKey", "");
        setStatic(LocationUpdateIntentService.class, "placeDetectionClient", null);
        setStatic(UserContextVM.class, "sessionState", null);
        setStatic(AddPlaces.class, "lastClickTime", 0L);
        LocationTracker.lastLocation = null;
        LocationUpdateIntentService.lastLocation = null;
        LocationUpdateIntentService.instance = null;
        WifiStateMonitor.ssidList = new ArrayList<>();
        ProfileDetailsVM.clearProfileDetails();
        LoginUtils.requestStatus = LoginUtils.RequestStatus.NOT_REQUESTING;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // The field must be declared on this exact class, because inherited fields are not found.
        // The null target works because every field set here is static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A GPS fix at the point has arrived: the tracker and the LocationManager both know it. */
    static Location haveFix(double lat, double lng) {
        // Code that reads LocationTracker and code that asks the LocationManager both see this
        // same fix.
        Location location = fix(LocationManager.GPS_PROVIDER, lat, lng);
        LocationTracker.lastLocation = location;
        LocationManager manager = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        return location;
    }

    static Location fix(String provider, double lat, double lng) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10f);
        // Wall time and elapsed realtime are both "now", so any age check on the fix treats it as
        // fresh. Accuracy is 10 m.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** A place as AddPlaces builds it: placeId holds the category. */
    static PlaceRecord place(String documentId, String name, String category, double lat, double lng, String wifi) {
        // The name fills two slots and the category two more. Wi-Fi is passed through as given.
        return new PlaceRecord(documentId, name, name, lat, lng, wifi, "", category, category,
                "Indiranagar", "Bengaluru", "100 Feet Road, Indiranagar, Bengaluru", new ArrayList<>(), "");
    }

    /** A tap on the row at the position, as a finger gives it (down, then up at the same point). */
    static void tapRow(RecyclerView list, int position) {
        // Idle first so the rows are laid out. getChildAt counts attached child views, not adapter
        // positions, and a missing row gives null here.
        idle();
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down at the same point, so the list sees a tap rather than a drag
        // or a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) {
        // The condition is checked after every idle, so one that already holds returns without
        // sleeping. The 20 ms sleeps give the backend threads time to answer.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
