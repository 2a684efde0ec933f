/*
 * Checks how the signed-in app turns GPS fixes and Wi-Fi joins into the current place. setUp signs
 * in, grants location, leaves only GPS enabled and registers a Posts subscriber to record the
 * app's EventBus posts. Each test saves places through MyPlacesVM and restarts the app's services.
 * It then feeds a fix through deliverFix or a Wi-Fi broadcast, and reads the outcome from
 * UserContextVM, the posts and the user database. tearDown unregisters the subscriber and destroys
 * any Wi-Fi service the test built, then signs out.
 */
package com.mimefen.smartdevices.places;

import static com.mimefen.smartdevices.places.PlacesSession.LAT;
import static com.mimefen.smartdevices.places.PlacesSession.LNG;
import static com.mimefen.smartdevices.places.PlacesSession.METRE;
import static com.mimefen.smartdevices.places.PlacesSession.fix;
import static com.mimefen.smartdevices.places.PlacesSession.idle;
import static com.mimefen.smartdevices.places.PlacesSession.place;
import static com.mimefen.smartdevices.places.PlacesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.android.libraries.places.compat.Places;
import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.database.SessionState;
import com.mimefen.smartdevices.database.UserContext;
import com.mimefen.smartdevices.services.AudioManagerService;
import com.mimefen.smartdevices.services.LocationUpdateIntentService;
import com.mimefen.smartdevices.utils.PreferenceHelper;
import com.mimefen.smartdevices.utils.ServiceHelper;
import com.mimefen.smartdevices.viewmodel.MyPlacesVM;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;
import com.mimefen.smartdevices.viewmodel.UserContextVM;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Location tracking after sign-in, place detection and Wi-Fi presence. */
@RunWith(RobolectricTestRunner.class)
public class PlaceDetectionTest {

    /** What the app posts on the EventBus while detecting places. */
    public static class Posts {
        final List<UserContext> contexts = Collections.synchronizedList(new ArrayList<>());
        final List<Location> locations = Collections.synchronizedList(new ArrayList<>());

        @Subscribe
        public void onEvent(UserContext context) {
            contexts.add(context);
        }

        @Subscribe
        public void onEvent(Location location) {
            locations.add(location);
        }
    }

    private final Posts posts = new Posts();
    private LocationManager locationManager;
    /**
     * Built only by the Wi-Fi test; tearDown destroys it when non-null.
     */
    private ServiceController<AudioManagerService> wifiPresence;

    @Before
    public void setUp() throws Exception {
        PlacesSession.signIn();
        PlacesSession.grantLocation();
        locationManager = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // GPS alone, as on a phone with network location off.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        EventBus.getDefault().register(posts);
    }

    @After
    public void tearDown() throws Exception {
        // Unregistered before signOut, so posts made while signing out are not recorded.
        EventBus.getDefault().unregister(posts);
        if (wifiPresence != null) {
            wifiPresence.destroy();
        }
        PlacesSession.signOut();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void fixNearASavedPlaceAfterSignInMakesItTheCurrentPlace() throws Exception {
        MyPlacesVM.savePlace(place("doc-home", "Home", "Home", LAT, LNG, ""));
        // The place is saved before the services restart. deliverFix then drops the start records
        // this leaves, so only the start caused by the fix is picked up.
        ServiceHelper.resetServices();

        // The assertions below require a fix 120 METRE from Home to still count as Home.
        deliverFix(LAT + 120 * METRE, LNG);

        SessionState state = UserContextVM.getUserContext();
        assertEquals("Home", state.getZone().placeName);
        assertFalse(state.getZone().isNotTaggedPlace());
        assertEquals("Home", posts.contexts.get(0).placeName);
        // Compares the last posted Location, so any earlier posts do not matter; 1e-9 absorbs
        // floating-point rounding.
        assertEquals(LAT + 120 * METRE, posts.locations.get(posts.locations.size() - 1).getLatitude(), 1e-9);
        // Kept in the user database, not only in memory.
        assertEquals("Home", App.getInstance().getUserDatabase().getSessionStateDao().getSessionState().getZone().placeName);
    }

    @Test
    public void fixFarFromEveryPlaceStoresThePlaceThatPlacesFinds() throws Exception {
        MyPlacesVM.savePlace(place("doc-home", "Home", "Home", LAT, LNG, ""));
        // 5000 METRE away, far enough that no saved place matches, so the place comes from the
        // geocoder result stubbed below.
        double lat = LAT + 5000 * METRE;
        Address cafe = new Address(Locale.getDefault());
        cafe.setFeatureName("Brew House");
        cafe.setAddressLine(0, "Brew House, 5 Church Street, Shanthala Nagar, Bengaluru, India");
        cafe.setLatitude(lat);
        cafe.setLongitude(LNG);
        // The shadow geocoder returns this address for any lookup, so its feature name is what the
        // zone should take.
        shadowOf(Places.getGeocoder(App.getInstance())).setFromLocation(Collections.singletonList(cafe));
        ServiceHelper.resetServices();

        deliverFix(lat, LNG);
        // The place lookup can finish after deliverFix returns, so the test waits for a zone
        // instead of reading it at once.
        waitFor(() -> UserContextVM.getUserContext() != null && UserContextVM.getUserContext().getZone() != null);

        UserContext zone = UserContextVM.getUserContext().getZone();
        assertEquals("Brew House", zone.placeName);
        // Unlike the Home case, the found place is not a saved one, so isNotTaggedPlace is true.
        assertTrue(zone.isNotTaggedPlace());
        assertEquals(lat, zone.latitude, 1e-9);
        assertEquals("Brew House", posts.contexts.get(posts.contexts.size() - 1).placeName);
    }

    @Test
    public void joiningTheWifiOfASavedPlaceMakesItTheCurrentPlace() {
        // The Wi-Fi field holds the same SSID and BSSID that the joined network below reports.
        MyPlacesVM.savePlace(place("doc-home", "Home", "Home", LAT, LNG, "HomeNet`!`aa:bb:cc:dd:ee:01"));
        // Office is 9000 METRE away on another network, and no GPS fix is given, so only the Wi-Fi
        // can pick Home.
        MyPlacesVM.savePlace(place("doc-office", "Office", "Office", LAT + 9000 * METRE, LNG, "WorkNet`!`aa:bb:cc:dd:ee:09"));
        WifiManager wifi = (WifiManager) App.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("HomeNet");
        shadowOf(joined).setBSSID("aa:bb:cc:dd:ee:01");
        shadowOf(wifi).setConnectionInfo(joined);
        // The scan lists the joined home network at -40 dBm beside a neighbour's at -70.
        shadowOf(wifi).setScanResults(new ArrayList<>(List.of(
                ShadowScanResult.newInstance("HomeNet", "aa:bb:cc:dd:ee:01", "[WPA2]", -40, 2412),
                ShadowScanResult.newInstance("Neighbour", "aa:bb:cc:dd:ee:02", "[WPA2]", -70, 2437))));
        // Built and started before the broadcast, so it is running when the connected state
        // arrives.
        wifiPresence = Robolectric.buildService(AudioManagerService.class).create().startCommand(0, 1);

        // A network-state broadcast carrying a connected Wi-Fi NetworkInfo; idle then runs the
        // main-looper work it triggers.
        App.getInstance().sendBroadcast(networkState(NetworkInfo.State.CONNECTED));
        idle();

        assertEquals("Home", UserContextVM.getUserContext().getZone().placeName);
        // With no fix given, the zone carries the saved place's own latitude.
        assertEquals(LAT, UserContextVM.getUserContext().getZone().latitude, 1e-9);
    }

    @Test
    public void logoutStopsTracking() throws Exception {
        // The restart must record an AudioManagerService start; all start records are then
        // dropped, so later checks see only starts after logout.
        ServiceHelper.resetServices();
        assertStarted(AudioManagerService.class);
        drainStartedServices();

        ProfileDetailsVM.logout();
        idle();

        // Reads the earliest stop record not yet read, which must be AudioManagerService.
        Intent stopped = shadowOf(App.getInstance()).getNextStoppedService();
        assertEquals(AudioManagerService.class.getName(), stopped.getComponent().getClassName());
        // A fix after logout must record no LocationUpdateIntentService start, or tracking is
        // still on.
        shadowOf(locationManager).simulateLocation(fix(LocationManager.GPS_PROVIDER, LAT, LNG));
        idle();
        assertNull(nextStarted(LocationUpdateIntentService.class));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void nearestOfTwoPlacesOfOneCategoryWins() throws Exception {
        // Parents Home at 50 METRE beats Home at 150 in the same category, though Home's id doc-1
        // sorts first.
        MyPlacesVM.savePlace(place("doc-2", "Parents Home", "Home", LAT + 50 * METRE, LNG, ""));
        MyPlacesVM.savePlace(place("doc-1", "Home", "Home", LAT + 150 * METRE, LNG, ""));
        ServiceHelper.resetServices();

        deliverFix(LAT, LNG);

        assertEquals("Parents Home", UserContextVM.getUserContext().getZone().placeName);
    }

    @Test
    public void worshipPlaceMatchesWithin250MetresWhenTheSettingIsOn() throws Exception {
        // Turned on before saving and restarting services; 230 METRE stays inside the 250 metres
        // the test name states.
        PreferenceHelper.putBoolean("isWorshipEnabled", true);
        MyPlacesVM.savePlace(place("doc-temple", "Temple", "Worship", LAT + 230 * METRE, LNG, ""));
        ServiceHelper.resetServices();

        deliverFix(LAT, LNG);

        assertEquals("Temple", UserContextVM.getUserContext().getZone().placeName);
    }

    // ------------------------------------------------------------------ helpers

    /** A GPS fix at the point reaches the tracking PendingIntent; the service then handles it. */
    private void deliverFix(double lat, double lng) {
        // Older start records are dropped first, so nextStarted returns the start this fix
        // triggers.
        drainStartedServices();
        shadowOf(locationManager).simulateLocation(fix(LocationManager.GPS_PROVIDER, lat, lng));
        idle();
        Intent update = nextStarted(LocationUpdateIntentService.class);
        // Robolectric only records the service start the fix's PendingIntent makes, so the test
        // builds the IntentService with that intent and runs handleIntent itself.
        Robolectric.buildIntentService(LocationUpdateIntentService.class, update).create().handleIntent();
        // Drains main-looper tasks the handling queued before the caller reads the result.
        idle();
    }

    private static Intent networkState(NetworkInfo.State state) {
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Only the final state argument varies; detailed state, Wi-Fi type, subtype 0 and
        // availability are fixed.
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state));
        return intent;
    }

    private static void assertStarted(Class<?> service) {
        Intent intent = nextStarted(service);
        assertTrue(service.getSimpleName() + " not started", intent != null);
    }

    private static Intent nextStarted(Class<?> service) {
        Intent intent;
        // Consumes records up to and including the first match, so starts of other services before
        // it are lost; with no match, every record is consumed and null returned.
        while ((intent = shadowOf(App.getInstance()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static void drainStartedServices() {
        // Each call removes one record, so the empty loop stops once none is left.
        while (shadowOf(App.getInstance()).getNextStartedService() != null) {
            // drop
        }
    }
}
