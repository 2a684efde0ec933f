/*
 * Exercises the saved places flow from the user's side: the SavedPlacesActivity list, the
 * AddPlaces form and the AddLocationFromWiFiActivity picker. Each test checks the result in two
 * places, on BackendServer through getPlaces(PROFILE) and in the local table through MyPlacesVM.
 * The helpers drive the screens as taps do. newPlaceScreen opens the form, clickMap taps the map
 * and waits for the address lookup, and save types a name and taps save. addPlace chains those
 * three calls, then waits until the local table has grown by one. Screens are built from the
 * intents the list screen starts, so the extras reach the form exactly as they were sent.
 * listedNames builds a fresh list screen on each call, so it reads what is stored rather than an
 * old view.
 */
package com.mimefen.smartdevices.places;

import static com.mimefen.smartdevices.places.PlacesSession.LAT;
import static com.mimefen.smartdevices.places.PlacesSession.LNG;
import static com.mimefen.smartdevices.places.PlacesSession.METRE;
import static com.mimefen.smartdevices.places.PlacesSession.PROFILE;
import static com.mimefen.smartdevices.places.PlacesSession.idle;
import static com.mimefen.smartdevices.places.PlacesSession.tapRow;
import static com.mimefen.smartdevices.places.PlacesSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.database.PlaceRecord;
import com.mimefen.smartdevices.standin.BackendServer;
import com.mimefen.smartdevices.ui.AddLocationFromWiFiActivity;
import com.mimefen.smartdevices.ui.AddPlaces;
import com.mimefen.smartdevices.ui.SavedPlacesActivity;
import com.mimefen.smartdevices.viewmodel.MyPlacesVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The saved places screens on the backend stand-in and the local table. */
@RunWith(RobolectricTestRunner.class)
public class SavedPlacesTest {

    /**
     * Each test starts signed in and with location granted, both through PlacesSession.
     */
    @Before
    public void setUp() throws Exception {
        PlacesSession.signIn();
        PlacesSession.grantLocation();
    }

    @After
    public void tearDown() throws Exception {
        // Signing out after each test pairs with the signIn in setUp, so each test begins from its
        // own session.
        PlacesSession.signOut();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void emptyListShowsAddHomeAndAddOfficeTiles() {
        // setup() takes the activity through create, start and resume. idle() then lets posted
        // work run before the list's children are read.
        SavedPlacesActivity screen = Robolectric.buildActivity(SavedPlacesActivity.class).setup().get();
        idle();
        RecyclerView list = screen.findViewById(R.id.rvPlacesList);
        // With no place stored, the list holds just two rows, the Home and Office add tiles, in
        // that order.
        assertEquals(2, list.getChildCount());
        assertEquals(screen.getString(R.string.addHomeLocation), text(list.getChildAt(0).findViewById(R.id.tvAddLocation)));
        assertEquals(screen.getString(R.string.addOfficeLocation), text(list.getChildAt(1).findViewById(R.id.tvAddLocation)));
        // isShown is true only when the view and every ancestor are visible, so the tile is really
        // on screen.
        assertTrue(list.getChildAt(0).findViewById(R.id.tvAddLocation).isShown());
    }

    @Test
    public void homeAddedAtAMapPointIsStoredOnTheServerAndListedAfterRelaunch() {
        // The Home tile of the empty list opens AddPlaces for a new Home place.
        PlacesSession.haveFix(LAT, LNG);
        // This is the empty list, so row 0 is the Home add tile checked in the test above.
        SavedPlacesActivity list = Robolectric.buildActivity(SavedPlacesActivity.class).setup().get();
        tapRow(list.findViewById(R.id.rvPlacesList), 0);
        // getNextStartedActivity hands back the intent the list tried to start. Building AddPlaces
        // from it at the next step carries the category extra unchanged.
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(AddPlaces.class.getName(), opened.getComponent().getClassName());
        assertEquals("Home", opened.getStringExtra("selectedPlaceCategoryId"));

        AddPlaces add = Robolectric.buildActivity(AddPlaces.class, opened).setup().get();
        // The tap lands 300 METRE north of the fix, so the stored latitude can be told apart from
        // the fix itself. It is checked again with a 1e-9 tolerance below.
        clickMap(add, LAT + 300 * METRE, LNG);
        save(add, "Home");
        // Saving reaches the server asynchronously; the test goes on only once the local table
        // holds the one place.
        waitFor(() -> MyPlacesVM.getPlaces().size() == 1);

        List<JsonObject> onServer = BackendServer.getPlaces(PROFILE);
        assertEquals(1, onServer.size());
        assertEquals("Home", onServer.get(0).get("placeName").getAsString());
        assertEquals(LAT + 300 * METRE, onServer.get(0).get("latitude").getAsDouble(), 1e-9);
        PlaceRecord stored = MyPlacesVM.getPlaces().get(0);
        assertEquals("Home", stored.placeName);
        assertEquals("Home", stored.placeType);
        // The local record's documentId must equal the server's _id. The edit test relies on this
        // link to show that a rename keeps the same record.
        assertEquals(onServer.get(0).get("_id").getAsString(), stored.documentId);
        // isFinishing shows that the form closed itself after a successful save.
        assertTrue(add.isFinishing());

        // listedNames launches a new list screen, so this shows the place after a relaunch.
        assertEquals(Arrays.asList("Home"), listedNames());
    }

    @Test
    public void secondPlaceOfTheSameCategoryIsListedBesideTheFirst() {
        // addPlace always uses the Home category, so these two places share a category and differ
        // only in name and point, 2000 METRE apart.
        addPlace("Home", LAT, LNG);
        addPlace("Parents Home", LAT + 2000 * METRE, LNG);

        // Names are sorted because the list's order is not part of what is checked here.
        assertEquals(Arrays.asList("Home", "Parents Home"), sorted(listedNames()));
        assertEquals(2, BackendServer.getPlaces(PROFILE).size());
        // Both are found at their own points, though they share the category.
        assertEquals("Parents Home", MyPlacesVM.getPlaceAt(new LatLng(LAT + 2000 * METRE, LNG)).placeName);
        assertEquals("Home", MyPlacesVM.getPlaceAt(new LatLng(LAT, LNG)).placeName);
    }

    @Test
    public void editedPlaceKeepsItsRecordUnderTheNewName() {
        addPlace("Home", LAT, LNG);
        // The server id is kept so the rename can be shown to update this record rather than
        // replace it.
        String id = MyPlacesVM.getPlaces().get(0).documentId;

        AddPlaces edit = openFromList("Home");
        EditText name = edit.findViewById(R.id.etPlaceName);
        name.setText("Our Home");
        edit.findViewById(R.id.ivSave).performClick();
        // The size alone would already be 1 before the edit lands, so the wait also checks for the
        // new name.
        waitFor(() -> MyPlacesVM.getPlaces().size() == 1 && MyPlacesVM.getPlaces().get(0).placeName.equals("Our Home"));

        // An unchanged documentId means the place was updated in place, not deleted and added
        // again.
        assertEquals(id, MyPlacesVM.getPlaces().get(0).documentId);
        List<JsonObject> onServer = BackendServer.getPlaces(PROFILE);
        assertEquals(1, onServer.size());
        assertEquals("Our Home", onServer.get(0).get("placeName").getAsString());
        assertEquals(Arrays.asList("Our Home"), listedNames());
    }

    @Test
    public void deletedPlaceIsGoneFromServerAndList() {
        addPlace("Home", LAT, LNG);
        addPlace("Gym", LAT + 1000 * METRE, LNG);

        AddPlaces edit = openFromList("Gym");
        // Delete asks for confirmation first; idle lets the dialog show, and its btnPositive
        // confirms.
        edit.findViewById(R.id.ivDeletePlace).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        waitFor(() -> MyPlacesVM.getPlaces().size() == 1);

        assertEquals(Arrays.asList("Home"), listedNames());
        assertEquals(1, BackendServer.getPlaces(PROFILE).size());
        assertEquals("Home", BackendServer.getPlaces(PROFILE).get(0).get("placeName").getAsString());
        // Once the Gym place is deleted, a lookup at its point finds nothing.
        assertEquals(null, MyPlacesVM.getPlaceAt(new LatLng(LAT + 1000 * METRE, LNG)));
    }

    @Test
    public void wifiPickedFromAScanIsAttachedToThePlace() {
        // Two networks are offered to the picker, HomeNet at -45 dBm and Neighbour at -80 dBm.
        // HomeNet is expected as the first row.
        setScanResults(ShadowScanResult.newInstance("HomeNet", "aa:bb:cc:dd:ee:01", "[WPA2]", -45, 2412),
                ShadowScanResult.newInstance("Neighbour", "aa:bb:cc:dd:ee:02", "[WPA2]", -80, 2437));
        AddPlaces add = newPlaceScreen("Home");
        clickMap(add, LAT, LNG);

        add.findViewById(R.id.rlWifi).performClick();
        Intent picker = shadowOf(add).getNextStartedActivity();
        AddLocationFromWiFiActivity wifi = Robolectric.buildActivity(AddLocationFromWiFiActivity.class, picker).setup().get();
        // The broadcast makes the open picker read the scan results that setScanResults placed on
        // the shadow WifiManager.
        App.getInstance().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        RecyclerView networks = wifi.findViewById(R.id.rvAvailableWifi);
        assertEquals("HomeNet", text(networks.getChildAt(0).findViewById(R.id.tvSSIDS)));
        tapRow(networks, 0);
        // Picking a row closes the picker and hands the choice back to the form.
        assertTrue(wifi.isFinishing());
        // The chosen network comes back as the SSID and the BSSID joined by `!`. This same joined
        // text is what both the local record and the server keep.
        assertEquals("HomeNet`!`aa:bb:cc:dd:ee:01", text(add.findViewById(R.id.tvSelectedWifi)));

        save(add, "Home");
        waitFor(() -> MyPlacesVM.getPlaces().size() == 1);
        assertEquals("HomeNet`!`aa:bb:cc:dd:ee:01", MyPlacesVM.getSavedPlaces().get(0).wifiSSID);
        assertEquals("HomeNet`!`aa:bb:cc:dd:ee:01", BackendServer.getPlaces(PROFILE).get(0).get("wifiSSID").getAsString());
    }

    @Test
    public void savingWithAnEmptyNameShowsTheScreensMessage() {
        AddPlaces add = newPlaceScreen("Home");
        clickMap(add, LAT, LNG);
        // A name of two spaces counts as empty, so the name is trimmed before the empty check.
        save(add, "  ");

        assertEquals("Place name can't be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(BackendServer.getPlaces(PROFILE).isEmpty());
        // After the empty-name message the form stays open, so the user can fix the name.
        assertFalse(add.isFinishing());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void aNewPlaceMayNotTakeASavedPlacesName() {
        // " home " matches the saved "Home" even though the new place is in the Office category.
        // The name check therefore ignores case and surrounding spaces, and applies across
        // categories.
        addPlace("Home", LAT, LNG);
        AddPlaces add = newPlaceScreen("Office");
        clickMap(add, LAT + 5000 * METRE, LNG);
        save(add, " home ");

        assertEquals("Place name already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(1, BackendServer.getPlaces(PROFILE).size());
        assertEquals(1, MyPlacesVM.getPlaces().size());
    }

    @Test
    public void failedSaveClosesTheSavingDialogAndShowsTheServerError() {
        AddPlaces add = newPlaceScreen("Home");
        clickMap(add, LAT, LNG);
        // With BackendServer stopped, the save below has to fail.
        BackendServer.stop();
        save(add, "Home");
        // A second tap within two seconds is dropped and leaves no saving dialog of its own.
        add.findViewById(R.id.ivSave).performClick();
        // messageOf returns "" while no dialog is showing, so the wait continues until the server
        // error text is on screen.
        waitFor(() -> messageOf(ShadowDialog.getLatestDialog()).equals(add.getString(R.string.DIALOG_SERVER_ERROR_MESSAGE)));

        // Saving dialogs are recognised by their tvProgressbar view. Every one of them must have
        // been dismissed after the failure.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.tvProgressbar) != null) {
                assertFalse("saving dialog still shown", dialog.isShowing());
            }
        }
        assertTrue(MyPlacesVM.getPlaces().isEmpty());
        assertFalse(add.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private static AddPlaces newPlaceScreen(String category) {
        // The form opens as a new place (isUpdate false) at a GPS fix at LAT, LNG, under the given
        // category.
        Intent intent = new Intent(App.getInstance(), AddPlaces.class);
        intent.putExtra("isUpdate", false);
        intent.putExtra("point", PlacesSession.fix("gps", LAT, LNG));
        intent.putExtra("selectedPlaceCategoryId", category);
        AddPlaces add = Robolectric.buildActivity(AddPlaces.class, intent).setup().get();
        idle();
        return add;
    }

    /** Adds a place through the screen, as a user does, and waits until it is stored. */
    private static void addPlace(String name, double lat, double lng) {
        // Counting first lets the wait work when places already exist, for example 1 before and 2
        // after.
        int before = MyPlacesVM.getPlaces().size();
        AddPlaces add = newPlaceScreen("Home");
        clickMap(add, lat, lng);
        save(add, name);
        waitFor(() -> MyPlacesVM.getPlaces().size() == before + 1);
        // The save debounce is reset so that a second addPlace right after this one is not
        // dropped.
        PlacesSession.resetSaveDebounce();
    }

    /** Taps the map at the point and waits for the screen's address lookup to fill the form. */
    private static void clickMap(AddPlaces add, double lat, double lng) {
        // A one-element array holds the map, because the callback lambda can only assign into an
        // effectively final local.
        GoogleMap[] map = new GoogleMap[1];
        add.mapView.getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        EditText name = add.findViewById(R.id.etPlaceName);
        // The lookup overwrites the name field. Seeding a marker text lets the wait below tell
        // when the lookup has run.
        name.setText("(looking up)");
        map[0].performMapClick(new LatLng(lat, lng));
        waitFor(() -> !text(name).equals("(looking up)"));
    }

    /**
     * save does not wait for the server; it only lets the main looper run the work the click
     * posted.
     */
    private static void save(AddPlaces add, String name) {
        EditText nameEdit = add.findViewById(R.id.etPlaceName);
        nameEdit.setText(name);
        add.findViewById(R.id.ivSave).performClick();
        idle();
    }

    /** Opens the place from the saved places list, as a tap on its tile does. */
    private static AddPlaces openFromList(String name) {
        PlacesSession.haveFix(LAT, LNG);
        SavedPlacesActivity list = Robolectric.buildActivity(SavedPlacesActivity.class).setup().get();
        idle();
        RecyclerView rows = list.findViewById(R.id.rvPlacesList);
        // The position stays -1 when no row has the name. If several rows match, the last one
        // wins.
        int position = -1;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.equals(text(rows.getChildAt(i).findViewById(R.id.tvtext)))) {
                position = i;
            }
        }
        tapRow(rows, position);
        Intent opened = shadowOf(list).getNextStartedActivity();
        // An edit is opened with isUpdate true, the opposite of newPlaceScreen.
        assertTrue(opened.getBooleanExtra("isUpdate", false));
        AddPlaces edit = Robolectric.buildActivity(AddPlaces.class, opened).setup().get();
        idle();
        return edit;
    }

    private static List<String> listedNames() {
        // A new list screen is built on each call, so the names come from what is stored now.
        SavedPlacesActivity screen = Robolectric.buildActivity(SavedPlacesActivity.class).setup().get();
        idle();
        RecyclerView list = screen.findViewById(R.id.rvPlacesList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i).findViewById(R.id.tvtext)));
        }
        return names;
    }

    private static List<String> sorted(List<String> names) {
        // The copy is sorted in natural order (sort(null)) and the caller's list is left as it
        // was.
        List<String> copy = new ArrayList<>(names);
        copy.sort(null);
        return copy;
    }

    private static void setScanResults(ScanResult... results) {
        // The application context's WifiManager is used, so the shadow's scan results reach the
        // app.
        WifiManager wifi = (WifiManager) App.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(results)));
    }

    private static String messageOf(Dialog dialog) {
        // A missing or hidden dialog yields "", which lets callers compare with equals without a
        // null check.
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        TextView content = dialog.findViewById(R.id.tvContent);
        return content == null ? "" : content.getText().toString();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
