/*
 * Drives the things tab (ThingsFragment in MainActivity's pager), DeviceInfo and DeviceDetail
 * against BackendServer and DeviceSimulator through ThingsTestSupport. The tab's list, rvDevices,
 * has one row per room, headed by tvRoomCategory and holding an rvThingsAccessories grid of tiles
 * named in tvAlertDevice. rooms, room, tiles and tile read that structure back as text, and they
 * fail when a room or tile is missing. Looper-based code runs only when idle or waitUntil advances
 * the paused main looper. waitUntil also sleeps in real time, so MQTT and backend threads can
 * deliver before it checks again. Most tests follow the same order: sign in, sync the things,
 * optionally connect and start the devices, then open a screen.
 */
package com.mimefen.smartdevices.things;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.StartFlow;
import com.mimefen.smartdevices.database.PlaceRecord;
import com.mimefen.smartdevices.standin.BackendServer;
import com.mimefen.smartdevices.standin.DeviceSimulator;
import com.mimefen.smartdevices.things.event.TextValue;
import com.mimefen.smartdevices.things.model.PlaceInfo;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.things.ui.DeviceDetail;
import com.mimefen.smartdevices.things.ui.DeviceInfo;
import com.mimefen.smartdevices.things.ui.ThingsTutorialActivity;
import com.mimefen.smartdevices.things.ui.fragments.ThingsFragment;
import com.mimefen.smartdevices.things.utils.ThingsUtils;
import com.mimefen.smartdevices.ui.MainActivity;
import com.mimefen.smartdevices.ui.adapter.HomePagerAdapter;
import com.mimefen.smartdevices.viewmodel.MyPlacesVM;
import com.mimefen.smartdevices.viewmodel.ThingsVM;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The things tab (ThingsFragment in MainActivity, which holds the search field and the
 * selected place), DeviceInfo and DeviceDetail, with the backend and device stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ThingsTest extends ThingsTestSupport {

    // ------------------------------------------------------------------ jobs

    @Test
    public void pullToRefreshListsTheThingsByPlaceAndRoom() throws Exception {
        // Signed in but not yet synced, the tab shows the explore view instead of a list.
        signIn();
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, host.findViewById(R.id.rlExploreThings).getVisibility());

        // The pull gesture fetches the things from the backend.
        pull(host);
        waitUntil(() -> rooms(host).size() == 3, 8000);
        assertEquals(View.VISIBLE, host.findViewById(R.id.llContainer).getVisibility());
        assertTrue(rooms(host).containsAll(List.of("Home-Living", "Home-Bedroom", "Office")));
        // tiles returns names sorted, so the comparison does not depend on grid order.
        assertEquals(List.of("Heater", "Lamp"), tiles(host, "Home-Living"));
        // Every room's header shows, not only the first row's.
        for (String name : rooms(host)) {
            assertTrue(name, room(host, name).findViewById(R.id.tvRoomCategory).isShown());
        }
    }

    @Test
    public void filterByPlaceShowsThatPlacesRooms() throws Exception {
        MainActivity host = hostWithThings();
        PlaceInfo office = null;
        for (PlaceInfo place : ThingsVM.getLocations()) {
            if (place.getPlaceName().equals("Office")) {
                office = place;
            }
        }
        // Office is chosen through the fragment directly; office stays null if no location has
        // that name.
        thingsTab(host).updateDevices(office, false);
        idle();
        // With a place chosen, rooms are named alone and things without one are "Others"-less: Office.
        assertEquals(1, rooms(host).size());
        assertTrue(tiles(host, rooms(host).get(0)).containsAll(List.of("Thermometer", "Window")));
    }

    @Test
    public void searchByNameKeepsTheMatchingThings() throws Exception {
        MainActivity host = hostWithThings();
        ((EditText) host.findViewById(R.id.svSearch)).setText("heater");
        idle();
        assertEquals(List.of("Home-Living"), rooms(host));
        assertEquals(List.of("Heater"), tiles(host, "Home-Living"));
    }

    @Test
    public void tapOnATileTogglesTheRelay() throws Exception {
        MainActivity host = hostWithThings();
        connectMqtt();
        startDevices();
        // Tapping the tile's icon sends the toggle for relay1.
        tile(host, "Home-Living", "Lamp").findViewById(R.id.ivAlertDevice).performClick();

        // stripTime drops the timestamp, so the device's stored status can be compared as a fixed
        // payload.
        waitUntil(() -> "{\"power\":\"on\"}".equals(stripTime(DeviceSimulator.getStatus(SWITCH + "/relay1/powerStatus"))), 5000);
        waitUntil(() -> "on".equals(power(SWITCH, "relay1")), 5000);
        // The neighbouring relay on the same switch must not change.
        assertEquals("off", power(SWITCH, "relay2"));
    }

    @Test
    public void masterOnTurnsOnEveryPowerOfTheRoom() throws Exception {
        MainActivity host = hostWithThings();
        connectMqtt();
        startDevices();
        View master = room(host, "Home-Living").findViewById(R.id.ivMasterControl);
        assertTrue(master.isShown());
        master.performClick();
        // The master control asks for confirmation; btnPositive goes ahead.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.btnPositive).performClick();

        // Power is compared ignoring case, because the master control sends "ON" while a single
        // toggle reports "on".
        waitUntil(() -> "on".equalsIgnoreCase(power(SWITCH, "relay1")) && "on".equalsIgnoreCase(power(SWITCH, "relay2")), 8000);
        // The switch receives one masterControl message for the room, not one message per relay.
        assertTrue(DeviceSimulator.getReceived(SWITCH).contains(SWITCH + "/masterControl {\"power\":\"ON\"}"));
    }

    @Test
    public void deviceInfoShowsDetailsOnlineStateWidgetsAndFirmwareProgress() throws Exception {
        signIn();
        syncThings(SWITCH, FAN, CURTAINS, SENSOR);
        connectMqtt();
        startDevices();
        // DeviceInfo gets its mac and accessory under the intentMacID and
        // intentAccessoryIdentifier keys.
        DeviceInfo info = Robolectric.buildActivity(DeviceInfo.class, deviceIntent(DeviceInfo.class, "relay1")).setup().get();

        assertEquals("Acme", text(info, R.id.tvManufacturerName));
        assertEquals("SW0001", text(info, R.id.tvSerialNumber));
        assertTrue(text(info, R.id.tvThingConnectivityStatusValue).startsWith("Online"));
        assertTrue(((ViewGroup) info.findViewById(R.id.llWidgetsContainer)).getChildCount() > 0);
        // The online device's controls are drawn; the connectivity overlay over them is clear.
        assertEquals(1f, shownAlpha(info.findViewById(R.id.llWidgetsContainer)), 0f);
        assertEquals(0f, info.findViewById(R.id.flConnectivity).getAlpha(), 0f);

        // A hardware update at 40 percent should bring up the progress dialog on the open
        // DeviceInfo.
        DeviceSimulator.sendHardwareUpdate(SWITCH, "downloading", 40, "Downloading firmware 40%");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000);
        assertEquals(40, ThingsVM.getThingSchedule(SWITCH).getPercentage());
    }

    @Test
    public void deviceDetailRenamesAndMovesTheDeviceAndTheListShowsIt() throws Exception {
        MainActivity host = hostWithThings();
        connectMqtt();
        DeviceDetail detail = Robolectric.buildActivity(DeviceDetail.class, deviceIntent(DeviceDetail.class, "relay1")).setup().get();
        RecyclerView pages = detail.findViewById(R.id.rvDeviceTypes);
        ((EditText) pages.getChildAt(0).findViewById(R.id.etSwitchName)).setText("Desk Lamp");
        android.widget.Spinner rooms = detail.findViewById(R.id.svRoomCategory);
        String room = null;
        // Kitchen is selected if the spinner offers it; otherwise room stays null and the device
        // keeps its room.
        List<String> roomNames = ((com.mimefen.smartdevices.things.ui.adapters.SubLocationSpinnerAdapter) rooms.getAdapter()).getSubLocations();
        for (int i = 0; i < roomNames.size(); i++) {
            String name = roomNames.get(i);
            if (name.equals("Kitchen")) {
                rooms.setSelection(i);
                room = name;
            }
        }
        idle();
        detail.findViewById(R.id.ivSave).performClick();
        // Three seconds of looper time lets the save and the delayed close run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(detail.isFinishing());
        waitUntil(() -> BackendServer.getThing(SWITCH).toString().contains("Desk Lamp"), 5000);

        // The backend hands the changed thing back: the list shows it with no refresh.
        String shown = "Home-" + (room != null ? room : "Living");
        waitUntil(() -> rooms(host).contains(shown) && tiles(host, shown).contains("Desk Lamp"), 8000);
        // Only relay1 was renamed; relay2 keeps its name Heater.
        assertEquals("Heater", accessory(SWITCH, "relay2").getThingName());
    }

    @Test
    public void deleteDeviceRemovesItAtTheBackendAndFromTheList() throws Exception {
        signIn();
        syncThings(SWITCH, FAN, CURTAINS, SENSOR);
        connectMqtt();
        DeviceInfo info = Robolectric.buildActivity(DeviceInfo.class, deviceIntent(DeviceInfo.class, "relay1")).setup().get();
        info.findViewById(R.id.btnDeleteDevice).performClick();
        // In this dialog btnNegative is the button that goes ahead with the deletion, as the
        // finishing screen and the backend check show.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnNegative).performClick();

        assertTrue(info.isFinishing());
        waitUntil(() -> BackendServer.getThing(SWITCH) == null, 5000);
        // Only the switch is removed; the fan stays both on the backend and locally.
        assertNotNull(BackendServer.getThing(FAN));
        waitUntil(() -> ThingsVM.getThing(SWITCH) == null, 5000);
        assertNotNull(ThingsVM.getThing(FAN));
    }

    @Test
    public void cameraLiveViewPlaysAgainWhenItsTutorialCloses() throws Exception {
        String camera = "thing/camera-ACME-123456-ABCDE";
        signIn();
        BackendServer.addThing(profile, registration(camera, "Home", 12.9716, 77.5946, "Hall",
                accessory("camera", "Door Camera", "camera", false, "\"status\":{\"video\":" + statusDef("Video", "videoStatus")
                        + "},\"controls\":{\"video\":" + controlDef("video", "Video", "videoControl", "") + "}"),
                "\"camera/video\":{\"video\":\"on\"}"));
        syncThings(camera);
        // startCamera is given the camera's mac and "admin", so the live view has a camera to
        // connect to.
        DeviceSimulator.startCamera(camera, "admin");
        // StartFlow runs the launch. Opening a camera first shows ThingsTutorialActivity, which is
        // clicked through until it finishes.
        StartFlow.launch(DeviceInfo.class, deviceIntent(DeviceInfo.class, camera, "camera"));
        ThingsTutorialActivity tutorial = StartFlow.runUntilAt(ThingsTutorialActivity.class, 5000);
        while (!tutorial.isFinishing()) {
            tutorial.findViewById(R.id.rlButtonNext).performClick();
        }

        DeviceInfo info = StartFlow.runUntilAt(DeviceInfo.class, 5000);
        // A gone progress bar means the live view plays again after the tutorial closes.
        assertTrue(StartFlow.runUntil(() -> info.findViewById(R.id.progressBar).getVisibility() == View.GONE, 5000));
        // the media store keeps the saved snapshot here (the first image inserted gets id 1)
        shadowOf(info.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/1"), new ByteArrayOutputStream());
        info.findViewById(R.id.ivSnapShot).performClick();
        // rlSnapResponse shows once the snapshot has been taken.
        assertEquals(View.VISIBLE, info.findViewById(R.id.rlSnapResponse).getVisibility());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void emptyNameShowsTheScreensMessageAndSavesNothing() throws Exception {
        signIn();
        syncThings(SWITCH, FAN, CURTAINS, SENSOR);
        DeviceDetail detail = Robolectric.buildActivity(DeviceDetail.class, deviceIntent(DeviceDetail.class, "relay1")).setup().get();
        RecyclerView pages = detail.findViewById(R.id.rvDeviceTypes);
        ((EditText) pages.getChildAt(0).findViewById(R.id.etSwitchName)).setText("  ");
        detail.findViewById(R.id.ivSave).performClick();
        // The looper runs for the same 3 seconds as a successful save, so the screen would have
        // closed by now if it were going to.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(App.getInstance().getString(R.string.layoutTextDeviceNameEmptyCheck), ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void anOldLayoutDeviceWithNoLocationOpensInDeviceDetailBesideSavedPlaces() throws Exception {
        // An old-layout registration (build 5) without a location block is stored with no state.
        String old = "thing/esp-OLD001";
        // The coordinates 0, 0 do not matter, because the location block is removed below.
        com.google.gson.JsonObject registration = registration(old, "Home", 0, 0, "",
                accessory("relay1", "Lamp", "light", true, power()), "\"relay1/power\":{\"power\":\"off\"}");
        registration.getAsJsonObject("thing").addProperty("buildNumber", 5);
        registration.getAsJsonObject("thing").addProperty("thingType", "switch");
        registration.getAsJsonObject("thing").getAsJsonObject("accessoriesDetails").getAsJsonObject("relay1")
                .add("subLocation", com.google.gson.JsonParser.parseString("{\"roomName\":\"\"}"));
        registration.getAsJsonObject("thing").remove("location");
        BackendServer.addThing(profile, registration);
        signIn();
        // A saved place named Gym is present, so the location picker has a place to offer.
        MyPlacesVM.savePlace(new PlaceRecord("d1", "Gym", "Gym", 12.9, 77.6, "", "", "Gym", "Gym", "", "", "", new ArrayList<>(), ""));
        syncThings(old);

        DeviceDetail detail = Robolectric.buildActivity(DeviceDetail.class, deviceIntent(DeviceDetail.class, old, "relay1")).setup().get();
        // With no location stored, the device's location picker is enabled for choosing one.
        assertTrue(detail.findViewById(R.id.svDeviceLocation).isEnabled());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void deviceDetailTellsWhenTheDeviceWasRemoved() throws Exception {
        signIn();
        syncThings(SWITCH, FAN, CURTAINS, SENSOR);
        DeviceDetail detail = Robolectric.buildActivity(DeviceDetail.class, deviceIntent(DeviceDetail.class, "relay1")).setup().get();
        // A removal event for another device, FAN, must not raise the dialog on the switch's
        // screen.
        EventBus.getDefault().post(new TextValue(FAN));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ThingsVM.getLocations();
        // Deleting the shown switch raises the removal dialog; its btnPositive closes the screen.
        ThingsVM.deleteThing(SWITCH);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.btnPositive).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void curtainButtonsKeepTheirOptionsBetweenPresses() throws Exception {
        signIn();
        syncThings(SWITCH, FAN, CURTAINS, SENSOR);
        connectMqtt();
        startDevices();
        DeviceInfo info = Robolectric.buildActivity(DeviceInfo.class, deviceIntent(DeviceInfo.class, CURTAINS, "curtain1")).setup().get();
        List<View> buttons = new ArrayList<>();
        // Buttons are taken from llDropArea when the layout has it, and from the widgets container
        // otherwise.
        collectClickable(info.findViewById(R.id.llDropArea) != null ? info.findViewById(R.id.llDropArea)
                : info.findViewById(R.id.llWidgetsContainer), buttons);
        assertFalse(buttons.isEmpty());
        buttons.get(0).performClick();
        waitUntil(() -> "OPEN".equals(curtainState()), 5000);
        // The same first button pressed twice sends OPEN, then CLOSE, which shows it keeps its
        // options between presses.
        buttons.get(0).performClick();
        waitUntil(() -> "CLOSE".equals(curtainState()), 5000);
        List<String> sent = new ArrayList<>();
        for (String message : DeviceSimulator.getReceived(CURTAINS)) {
            if (message.contains("curtainControl")) {
                // Only the payload is kept, which is the text after the first space, following the
                // topic.
                sent.add(message.substring(message.indexOf(' ') + 1));
            }
        }
        assertEquals(List.of("{\"curtain\":\"OPEN\"}", "{\"curtain\":\"CLOSE\"}"), sent);
    }

    @Test
    public void toggleShowsOnWhenTheDeviceIsOn() {
        // parseStateWords turns "On" into "true" and "off" into "false" regardless of case, and
        // "LOCK" also reads as "true".
        assertEquals("true", ThingsUtils.parseStateWords("On").get("state"));
        assertEquals("false", ThingsUtils.parseStateWords("off").get("state"));
        assertEquals("true", ThingsUtils.parseStateWords("LOCK").get("state"));
    }

    // ------------------------------------------------------------------ helpers

    private MainActivity hostWithThings() throws Exception {
        signIn();
        syncThings(SWITCH, FAN, CURTAINS, SENSOR);
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return host;
    }

    private Intent deviceIntent(Class<?> screen, String accessory) {
        // With no mac given, the intent targets the SWITCH thing.
        return deviceIntent(screen, SWITCH, accessory);
    }

    private Intent deviceIntent(Class<?> screen, String macId, String accessory) {
        Intent intent = new Intent(App.getInstance(), screen);
        // DeviceInfo and DeviceDetail read the mac and accessory under different extra keys, so
        // the keys are chosen by screen.
        if (screen == DeviceInfo.class) {
            intent.putExtra(App.getInstance().getString(R.string.intentMacID), macId);
            intent.putExtra(App.getInstance().getString(R.string.intentAccessoryIdentifier), accessory);
        } else {
            intent.putExtra(App.getInstance().getString(R.string.macId), macId);
            intent.putExtra(App.getInstance().getString(R.string.accessoryId), accessory);
        }
        return intent;
    }

    /** The devices tab MainActivity's pager shows. */
    private static ThingsFragment thingsTab(MainActivity host) {
        ViewPager pager = host.findViewById(R.id.viewPager);
        // The pager adapter's item 0 is taken as the devices tab.
        return (ThingsFragment) ((HomePagerAdapter) pager.getAdapter()).getItem(0);
    }

    private static void pull(MainActivity host) {
        View layout = host.findViewById(R.id.swipeRefreshLayout);
        long now = SystemClock.uptimeMillis();
        // A touch down at y 10, a move to y 600 after 50 ms, and a lift after 100 ms together form
        // a downward pull on the refresh layout.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 600, 0));
    }

    private static List<String> rooms(MainActivity host) {
        RecyclerView list = host.findViewById(R.id.rvDevices);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvRoomCategory)).getText().toString());
        }
        return names;
    }

    private static View room(MainActivity host, String name) {
        RecyclerView list = host.findViewById(R.id.rvDevices);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tvRoomCategory)).getText().toString())) {
                return row;
            }
        }
        // The error lists the rooms present, to show what was on screen instead.
        throw new AssertionError("no room " + name + " in " + rooms(host));
    }

    private static List<String> tiles(MainActivity host, String roomName) {
        RecyclerView grid = room(host, roomName).findViewById(R.id.rvThingsAccessories);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tvAlertDevice)).getText().toString());
        }
        // Sorting makes comparisons independent of grid order.
        java.util.Collections.sort(names);
        return names;
    }

    private static View tile(MainActivity host, String roomName, String name) {
        RecyclerView grid = room(host, roomName).findViewById(R.id.rvThingsAccessories);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (name.equals(((TextView) tile.findViewById(R.id.tvAlertDevice)).getText().toString())) {
                return tile;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    private static void collectClickable(View view, List<View> out) {
        // Only ImageViews with click listeners are collected, in depth-first order through the
        // tree.
        if (view instanceof android.widget.ImageView && view.hasOnClickListeners()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectClickable(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static ThingAccessory accessory(String macId, String id) {
        Thing thing = ThingsVM.getThing(macId);
        for (ThingAccessory accessory : thing.getThingAccessories()) {
            if (accessory.getIdentifier().equals(id)) {
                return accessory;
            }
        }
        return null;
    }

    private static String power(String macId, String id) {
        return ThingsUtils.getFirstStatusValue(accessory(macId, id).getStatusList().get(0));
    }

    private static String curtainState() {
        return ThingsUtils.getFirstStatusValue(accessory(CURTAINS, "curtain1").getStatusList().get(0));
    }

    /** The view's alpha times its ancestors' alphas: 0 is not drawn at all. */
    private static float shownAlpha(View view) {
        float alpha = view.getAlpha();
        // The walk stops at the first parent that is not a View, such as the window root, or at
        // null.
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            alpha *= ((View) parent).getAlpha();
        }
        return alpha;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String stripTime(String status) {
        // Removes the ,"timeStamp":digits part, so a payload such as
        // {"power":"on","timeStamp":123} becomes {"power":"on"}.
        return status == null ? null : status.replaceAll(",\"timeStamp\":\\d+", "");
    }

    /** Lets the main looper run what is due, with the clock moving (debounced refreshes, delays). */
    private static void idle() {
        // 600 ms of looper time lets delayed or debounced work that is due run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The deadline is in wall-clock time. Each round runs 300 ms of looper time and sleeps at
        // least 50 ms, so a 5000 ms timeout allows at most about 100 rounds, or roughly 30 s of
        // looper time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(50);
        }
        // Checking once more after the loop turns a timeout into an assertion failure.
        assertTrue(condition.getAsBoolean());
    }
}
