package com.mimefen.smartdevices.sharing;

import static com.mimefen.smartdevices.sharing.Session.PROFILE;
import static com.mimefen.smartdevices.sharing.Session.SWITCH;
import static com.mimefen.smartdevices.sharing.Session.idle;
import static com.mimefen.smartdevices.sharing.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.db.contacts.ContactsVM;
import com.mimefen.smartdevices.mqtt.MqttConnectionManager;
import com.mimefen.smartdevices.standin.BackendServer;
import com.mimefen.smartdevices.things.model.SceneConfiguration;
import com.mimefen.smartdevices.things.ui.DeviceInfo;
import com.mimefen.smartdevices.things.ui.ThingSceneConfigurationActivity;
import com.mimefen.smartdevices.things.ui.ThingUsersGroupActivity;
import com.mimefen.smartdevices.ui.SelectContacts;
import com.mimefen.smartdevices.viewmodel.SceneConfigurationVM;
import com.mimefen.smartdevices.viewmodel.ThingsVM;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sharing a switch the user owns, from its DeviceInfo screen: admins, guest groups with chosen
 * controls, and the "arriving home" scene. Edits go out as the whole thing on "<profile>/out".
 */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    /**
     * Profile ids in Session's form, country code 91 followed by the number. setUp stores both as
     * app-user contacts, so the contact picker lists them by name.
     */
    private static final String RAVI = "919800000002";
    private static final String MEENA = "919800000003";
    /**
     * A "userAccess" array holding one guest group: RAVI alone, with the first relay's power
     * control and status. The edit, delete and name-clash tests start the switch with it.
     */
    private static final String FAMILY = "[{\"name\":\"Family\",\"userList\":[\"" + RAVI + "\"],"
            + "\"controls\":[\"relay1/powerControl\"],\"status\":[\"relay1/powerStatus\"]}]";

    /**
     * Each controller built by start, kept so tearDown can pause, stop and destroy its activity
     * after the test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * The MQTT callback thread appends here while waitForPublished iterates on the test thread, so
     * a copy-on-write list keeps those iterations from failing.
     */
    private final List<String> published = new CopyOnWriteArrayList<>();
    private MqttClient observer;

    /**
     * Static, so it counts across the tests of the class; setUp formats it with %02d, giving ids
     * ending 01, 02 and so on.
     */
    private static int switches;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The backend applies what it sees on "<profile>/out": no retained copy of an older run.
        MqttClient cleaner = new MqttClient(BackendServer.mqttBroker, "sharing-cleaner-" + System.nanoTime(), new MemoryPersistence());
        // A throwaway client with a unique id, used once before the backend starts.
        cleaner.connect();
        // Per MQTT, a zero-length retained payload at QoS 1 deletes the broker's retained message
        // for this topic.
        cleaner.publish(PROFILE + "/out", new byte[0], 1, true);
        cleaner.disconnect();
        cleaner.close();
        // Started only after the clearing, so the backend never receives the old retained copy.
        BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopBackend() {
        // Runs once per class; the per-test setup only handles the app's MQTT session and the
        // observer.
        BackendServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Each test shares its own switch (the backend keeps the edits of earlier ones).
        Session.SWITCH = String.format("thing/esp-5A1B%02d", ++switches);
        // What the device/backend side sees of the user's edits.
        observer = new MqttClient(BackendServer.mqttBroker, "sharing-observer-" + System.nanoTime(), new MemoryPersistence());
        // Connected before signIn, so the observer is already subscribed when the app first
        // publishes.
        observer.connect();
        // QoS 1 on the app's outgoing topic; the callback runs on the MQTT client's thread.
        observer.subscribe(PROFILE + "/out", 1, (topic, message) -> {
            // Empty payloads, such as a retained delete, are skipped, so every stored entry parses
            // as JSON in waitForPublished.
            if (message.getPayload().length > 0) {
                published.add(new String(message.getPayload()));
            }
        });
        // Signs in first, so the profile and token in ProfileDetailsVM exist before the contacts
        // and the MQTT session below.
        Session.signIn();
        ContactsVM.initialize();
        // appUser "yes" marks both contacts as app users.
        Session.knownContact(RAVI, "Ravi", "yes");
        Session.knownContact(MEENA, "Meena", "yes");
        // Granted on the Robolectric application shadow, so contact permission checks pass.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_CONTACTS);

        // The app's session: a connection left by an earlier test (same client id) is closed first.
        MqttConnectionManager.getInstance().release();
        // Reset to NONE before connecting, so the wait below only passes on a fresh
        // MQTT_CONNECTED, not a status left by the earlier test.
        MqttConnectionManager.connectionStatus = MqttConnectionManager.ConnectionStatus.NONE;
        MqttConnectionManager.getInstance().connect();
        // Keeps idling the main looper for up to 8 s of wall-clock time while the connection
        // completes.
        waitFor(() -> MqttConnectionManager.connectionStatus == MqttConnectionManager.ConnectionStatus.MQTT_CONNECTED, 8000);
    }

    @After
    public void tearDown() throws Exception {
        // Controllers are taken down in the order they were built.
        for (ActivityController<?> controller : controllers) {
            try {
                // Throws when the activity has already finished, for example after a save; that
                // exception is swallowed so the remaining controllers still go down.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // finished already
            }
        }
        // Released here as well as in setUp, so the app's client is not left connected between
        // tests.
        MqttConnectionManager.getInstance().release();
        // Disconnected and closed, so the next setUp starts a new observer with a new client id.
        observer.disconnect();
        observer.close();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void anAdminAddedFromContactsIsListedAndSurvivesALaterGuestGroup() throws Exception {
        // A switch with only the user as admin and no guest groups.
        Session.ownSwitch();
        DeviceInfo info = deviceInfo();

        info.findViewById(R.id.ivAddAdmin).performClick();
        // The picker is whatever activity DeviceInfo started on the click; nextStarted takes that
        // intent so start can build it.
        SelectContacts picker = start(SelectContacts.class, nextStarted());
        clickContact(picker, "Ravi");
        // Done sends the choice back to DeviceInfo, which publishes the whole thing.
        picker.findViewById(R.id.ivDone).performClick();

        // Returns the first whole-thing message of this switch whose admin list includes RAVI.
        JSONObject thing = waitForPublished(json -> admins(json).contains(RAVI));
        assertTrue(admins(thing).contains(PROFILE));
        // The admin list shows the contact's display name, not the profile id.
        assertTrue(rowNames(info.findViewById(R.id.rvThingsAdmin)).contains("Ravi"));
        // The backend hands the thing back, so the app's own copy lists the new admin.
        waitFor(() -> ThingsVM.getThing(SWITCH).getAdmins().contains(RAVI), 5000);

        // groupIntent("") opens the group screen for a new group.
        ThingUsersGroupActivity group = start(ThingUsersGroupActivity.class, groupIntent(""));
        ((EditText) group.findViewById(R.id.etGroupName)).setText("Family");
        // The guest is handed to the screen through its onEvent with a ContactSelection of MEENA,
        // without opening the picker.
        group.onEvent(new com.mimefen.smartdevices.ui.events.ContactSelection(new ArrayList<>(List.of(MEENA)), null));
        group.findViewById(R.id.ivSave).performClick();
        // Waits until the backend's copy of the switch contains MEENA, meaning the group save
        // reached it.
        waitFor(() -> BackendServer.getThing(SWITCH).toString().contains(MEENA), 5000);
        // Sorting makes order irrelevant: "919800000001" sorts before "919800000002", so the list
        // reads user then RAVI, showing the admin added earlier survived the group save.
        assertEquals(List.of(PROFILE, RAVI), sorted(strings(new JSONArray(BackendServer.getThing(SWITCH).get("admin").toString()))));
    }

    @Test
    public void anAdminIsRemoved() throws Exception {
        // RAVI starts as a second admin alongside the user.
        Session.ownSwitch(RAVI, "[]");
        DeviceInfo info = deviceInfo();
        RecyclerView admins = info.findViewById(R.id.rvThingsAdmin);
        View raviRow = row(admins, "Ravi");

        // A long click puts the admin list into edit mode, where the delete button shows.
        raviRow.performLongClick();
        // The row is looked up again, after an idle, rather than reusing raviRow.
        row(admins, "Ravi").findViewById(R.id.ivDelete).performClick();

        // Waits for a whole-thing message whose admin list no longer has RAVI.
        JSONObject thing = waitForPublished(json -> !admins(json).contains(RAVI));
        assertTrue(admins(thing).contains(PROFILE));
        assertFalse(rowNames(admins).contains("Ravi"));
    }

    @Test
    public void theAppOfAnAdminTakenOffNoLongerListsTheDevice() throws Exception {
        // The user and RAVI are both admins at the start.
        Session.ownSwitch(RAVI, "[]");
        // Ravi's app keeps him as the only admin.
        MqttClient ravisApp = new MqttClient(BackendServer.mqttBroker, "ravi-" + System.nanoTime(), new MemoryPersistence());
        ravisApp.connect();
        // Published on RAVI's own topic with an admin list of RAVI alone, so the backend drops the
        // signed-in user as admin.
        ravisApp.publish(RAVI + "/out", ("{\"type\":\"thing\",\"action\":\"update\",\"macId\":\"" + SWITCH
                + "\",\"admin\":[\"" + RAVI + "\"]}").getBytes(), 1, false);
        ravisApp.disconnect();
        ravisApp.close();

        // Passes once the app's ThingsVM no longer holds the switch, which the backend's update
        // has to bring about.
        waitFor(() -> ThingsVM.getThing(SWITCH) == null, 5000);
    }

    @Test
    public void aGuestGroupIsCreatedWithTwoContactsAndChosenControls() throws Exception {
        Session.ownSwitch();
        DeviceInfo info = deviceInfo();

        // The add-group button starts ThingUsersGroupActivity, which nextStarted then picks up.
        info.findViewById(R.id.btnAddThingGroup).performClick();
        ThingUsersGroupActivity group = start(ThingUsersGroupActivity.class, nextStarted());
        ((EditText) group.findViewById(R.id.etGroupName)).setText("Family");
        // Opens the contact picker from the group screen.
        group.findViewById(R.id.ivAddGuests).performClick();
        SelectContacts picker = start(SelectContacts.class, nextStarted());
        clickContact(picker, "Ravi");
        clickContact(picker, "Meena");
        picker.findViewById(R.id.ivDone).performClick();
        // Both picked contacts show in the group's member list; sorted by name for the comparison.
        assertEquals(List.of("Meena", "Ravi"), sorted(rowNames(group.findViewById(R.id.rvUsersList))));

        // Only the Lamp channel (relay1) gets control access; Fan stays off.
        controlSwitch(group, "Lamp").setChecked(true);
        group.findViewById(R.id.ivSave).performClick();

        // Waits for a thing whose userAccess has a "Family" group, then pulls that group out of
        // it.
        JSONObject family = userGroup(waitForPublished(json -> userGroup(json, "Family") != null), "Family");
        // Sorted ids read RAVI then MEENA, since "...02" sorts before "...03".
        assertEquals(List.of(RAVI, MEENA), sorted(strings(family.getJSONArray("userList"))));
        // Exactly one control, the Lamp's.
        assertEquals(List.of("relay1/powerControl"), strings(family.getJSONArray("controls")));
        // Only checks that the Lamp's status is included, since the screen may also add other
        // status topics.
        assertTrue(strings(family.getJSONArray("status")).contains("relay1/powerStatus"));
        // A successful save finishes the group screen.
        assertTrue(group.isFinishing());
    }

    @Test
    public void aGuestGroupIsEdited() throws Exception {
        Session.ownSwitch(null, FAMILY);
        // Opening with group_id "Family" loads the group that FAMILY gave the switch.
        ThingUsersGroupActivity group = start(ThingUsersGroupActivity.class, groupIntent("Family"));
        // FAMILY grants relay1's power control, and relay1 is named Lamp.
        assertTrue(controlSwitch(group, "Lamp").isChecked());

        EditText name = group.findViewById(R.id.etGroupName);
        name.setText("Family and friends");
        controlSwitch(group, "Fan").setChecked(true);
        group.findViewById(R.id.ivSave).performClick();

        JSONObject thing = waitForPublished(json -> userGroup(json, "Family and friends") != null);
        // The rename replaces the group instead of adding a second one, so no group keeps the old
        // name.
        assertEquals(null, userGroup(thing, "Family"));
        // Both relays' power controls now, sorted because their order in the array is not fixed.
        assertEquals(List.of("relay1/powerControl", "relay2/powerControl"),
                sorted(strings(userGroup(thing, "Family and friends").getJSONArray("controls"))));
    }

    @Test
    public void aGuestGroupIsDeleted() throws Exception {
        Session.ownSwitch(null, FAMILY);
        ThingUsersGroupActivity group = start(ThingUsersGroupActivity.class, groupIntent("Family"));
        // Delete is visible because an existing group was opened; compare anEmptyGroupName, which
        // opens a new group.
        assertEquals(View.VISIBLE, group.findViewById(R.id.ivDelete).getVisibility());

        group.findViewById(R.id.ivDelete).performClick();

        // Any whole-thing message for this switch counts, since the deleted group's absence is
        // asserted next.
        JSONObject thing = waitForPublished(json -> json.has("admin"));
        assertEquals(null, userGroup(thing, "Family"));
        assertTrue(group.isFinishing());
    }

    @Test
    public void theArrivingHomeSceneIsStoredAndShownAgain() throws Exception {
        Session.ownSwitch();
        Intent scene = new Intent(App.getInstance(), ThingSceneConfigurationActivity.class);
        // The scene key is the locationArriveStatus string; the same key is used to read the
        // stored scenes back.
        scene.putExtra("activity_status", App.getInstance().getString(R.string.locationArriveStatus));
        scene.putExtra("display_name", "Arriving Home");
        scene.putExtra("place_type", "Home");
        ThingSceneConfigurationActivity screen = start(ThingSceneConfigurationActivity.class, scene);
        assertEquals("Arriving Home", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        // Two switches, one per relay of this switch, because sceneSwitches only collects switches
        // tagged with a SceneConfiguration for SWITCH.
        List<Switch> sceneSwitches = sceneSwitches(screen.findViewById(R.id.llAllThingsContainer), new ArrayList<>());
        assertEquals(2, sceneSwitches.size());

        // Includes the first relay in the scene.
        sceneSwitches.get(0).setChecked(true);
        // controlOf finds the toggle whose tag map's "data" is the same SceneConfiguration object
        // as that switch's tag; checking it makes the stored action "ON".
        controlOf(screen.findViewById(R.id.llAllThingsContainer), sceneSwitches.get(0).getTag()).setChecked(true);
        screen.findViewById(R.id.ivSave).performClick();
        // Saving finishes the screen.
        assertTrue(screen.isFinishing());

        // One scene stored under the arriving key, for this switch, at Home, with action "ON".
        List<SceneConfiguration> stored = SceneConfigurationVM.getScenes(App.getInstance().getString(R.string.locationArriveStatus));
        assertEquals(1, stored.size());
        assertEquals(SWITCH, stored.get(0).getMacId());
        assertEquals("Home", stored.get(0).getPlaceType());
        assertEquals("ON", stored.get(0).getActionState());

        // Reopened with the same intent, the screen rebuilds from the stored scene, so exactly one
        // of the two scene switches shows checked.
        ThingSceneConfigurationActivity again = start(ThingSceneConfigurationActivity.class, scene);
        List<Switch> shown = sceneSwitches(again.findViewById(R.id.llAllThingsContainer), new ArrayList<>());
        int checked = 0;
        for (Switch s : shown) {
            checked += s.isChecked() ? 1 : 0;
        }
        assertEquals(1, checked);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics
    public void aGuestGroupShowsEachMembersNameUnderTheAvatar() throws Exception {
        // A group with both members and no controls, so the list shows two member cells.
        Session.ownSwitch(null, "[{\"name\":\"Family\",\"userList\":[\"" + RAVI + "\",\"" + MEENA + "\"],"
                + "\"controls\":[],\"status\":[]}]");
        DeviceInfo info = deviceInfo();
        // The first row of the user-access list holds the only group.
        View family = ((RecyclerView) info.findViewById(R.id.rvThingsUserAccess)).getChildAt(0);
        // Checks the member cells in DeviceInfo first, then the same members in the group screen
        // opened from that row.
        assertMembersReadable(family.findViewById(R.id.rvThingsGuest));

        // Clicking the group's row opens its group screen, picked up through nextStarted.
        family.findViewById(R.id.relativeLayout).performClick();
        ThingUsersGroupActivity group = start(ThingUsersGroupActivity.class, nextStarted());
        assertMembersReadable(group.findViewById(R.id.rvUsersList));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void anEmptyGroupNameShowsTheScreensMessage() throws Exception {
        Session.ownSwitch();
        // Opened as a new group, with the name then cleared.
        ThingUsersGroupActivity group = start(ThingUsersGroupActivity.class, groupIntent(""));
        ((EditText) group.findViewById(R.id.etGroupName)).setText("");

        group.findViewById(R.id.ivSave).performClick();

        // The toast text comes from the app's string resource, so the check follows any change to
        // its wording.
        assertEquals(App.getInstance().getString(R.string.error_thing_group_name_empty), ShadowToast.getTextOfLatestToast());
        // The screen stays open after a refused save.
        assertFalse(group.isFinishing());
    }

    @Test
    public void aGroupNameInUseIsRefused() throws Exception {
        Session.ownSwitch(null, FAMILY);
        // A null groupId leaves group_id out of the intent altogether.
        ThingUsersGroupActivity group = start(ThingUsersGroupActivity.class, groupIntent(null));
        ((EditText) group.findViewById(R.id.etGroupName)).setText("Family");
        // A guest is given, so the save reaches the name check rather than stopping on an empty
        // member list.
        group.onEvent(new com.mimefen.smartdevices.ui.events.ContactSelection(new ArrayList<>(List.of(MEENA)), null));

        group.findViewById(R.id.ivSave).performClick();

        // The message is compared as a literal string, not read from resources.
        assertEquals("Group name already exists, Please try with another name", ShadowToast.getTextOfLatestToast());
        assertFalse(group.isFinishing());
    }

    @Test
    public void theLastAdminCannotBeRemoved() throws Exception {
        Session.ownSwitch();
        DeviceInfo info = deviceInfo();
        RecyclerView admins = info.findViewById(R.id.rvThingsAdmin);
        // The user is the only admin, so the first row is the user's.
        admins.getChildAt(0).performLongClick();

        admins.getChildAt(0).findViewById(R.id.ivDelete).performClick();

        // Deleting the sole admin is refused with a toast.
        assertEquals("Requires at least one admin", ShadowToast.getTextOfLatestToast());
        // The row stays in the list.
        assertEquals(1, admins.getChildCount());
    }

    // ------------------------------------------------------------------ helpers

    private DeviceInfo deviceInfo() {
        // Opens DeviceInfo for the current SWITCH, with relay1 as the accessory.
        Intent intent = new Intent(App.getInstance(), DeviceInfo.class);
        intent.putExtra(App.getInstance().getString(R.string.intentMacID), SWITCH);
        intent.putExtra(App.getInstance().getString(R.string.intentAccessoryIdentifier), "relay1");
        return start(DeviceInfo.class, intent);
    }

    /** ThingUsersGroupActivity as GuestAccessAdapter / DeviceInfo open it (group_id "" = new group). */
    private static Intent groupIntent(String groupId) {
        // A null groupId leaves out group_id; "" marks a new group, and a name opens that existing
        // group.
        Intent intent = new Intent(App.getInstance(), ThingUsersGroupActivity.class);
        intent.putExtra(App.getInstance().getString(R.string.intentMacID), SWITCH);
        if (groupId != null) {
            intent.putExtra("group_id", groupId);
        }
        return intent;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // Recorded before setup, so tearDown also reaches a controller whose setup threw.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        // Robolectric's setup runs the activity through create, start and resume.
        T activity = controller.setup().get();
        // Lets work posted during start-up run before the test reads views.
        idle();
        return activity;
    }

    private static Intent nextStarted() {
        // Idles first, so starts posted by the click have happened.
        idle();
        // Robolectric removes the intent it returns, so each call yields the next started activity
        // once.
        Intent intent = shadowOf(App.getInstance()).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * Polls for up to 8 s of wall-clock time, idling each round and rescanning every payload from
     * the start, so it returns the earliest message that matches.
     */
    private JSONObject waitForPublished(Check check) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            idle();
            for (String message : published) {
                JSONObject json = new JSONObject(message);
                // The thing itself, not the session messages on the same topic.
                if (json.has("admin") && SWITCH.equals(json.optString("macId")) && check.test(json)) {
                    return json;
                }
            }
            Thread.sleep(20);
        }
        // The error lists every payload seen, to show what was published instead.
        throw new AssertionError("not published; saw " + published);
    }

    /**
     * Like a Predicate, but may throw the checked exceptions org.json raises.
     */
    private interface Check {
        boolean test(JSONObject json) throws Exception;
    }

    private static List<String> admins(JSONObject thing) throws Exception {
        return strings(thing.getJSONArray("admin"));
    }

    /**
     * Returns null when the thing has no userAccess array or no group with that name;
     * getJSONObject throws if the message has no "thing" object.
     */
    private static JSONObject userGroup(JSONObject thing, String name) throws Exception {
        JSONArray groups = thing.getJSONObject("thing").optJSONArray("userAccess");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            if (name.equals(groups.getJSONObject(i).getString("name"))) {
                return groups.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Reads each element with getString, so the result keeps the array's order.
     */
    private static List<String> strings(JSONArray array) throws Exception {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /**
     * Sorts a copy, so lists from List.of, which cannot be changed, are accepted.
     */
    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        java.util.Collections.sort(copy);
        return copy;
    }

    /**
     * Only rows currently laid out as child views are read, not the adapter's whole data set.
     */
    private static List<String> rowNames(RecyclerView list) {
        idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvAttendeeName)).getText().toString());
        }
        return names;
    }

    /**
     * Throws, naming the rows present, when no laid-out row has that name.
     */
    private static View row(RecyclerView list, String name) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tvAttendeeName)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + rowNames(list));
    }

    /** Ravi's and Meena's cells: the whole name on one line under the avatar, no delete button outside edit mode. */
    private static void assertMembersReadable(RecyclerView list) {
        // Each member cell has to pass all five checks.
        for (String name : List.of("Ravi", "Meena")) {
            View cell = row(list, name);
            TextView text = cell.findViewById(R.id.tvAttendeeName);
            View avatar = cell.findViewById(R.id.ivAttendeeImage);
            // Window coordinates; index 1 holds y.
            int[] textAt = new int[2];
            int[] avatarAt = new int[2];
            text.getLocationInWindow(textAt);
            avatar.getLocationInWindow(avatarAt);
            assertTrue(text.isShown());
            // The width left for text after paddings must be at least the measured name width, or
            // the name is cut; this needs the native graphics mode.
            assertTrue(name + " is cut", text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight()
                    >= text.getPaint().measureText(name));
            assertEquals(1, text.getLineCount());
            // The text's top must sit at or below the avatar's bottom edge.
            assertTrue(name + " is not under the avatar", textAt[1] >= avatarAt[1] + avatar.getHeight());
            // The delete button hides outside edit mode.
            assertFalse("delete shown outside edit mode", cell.findViewById(R.id.ivDelete).isShown());
        }
    }

    private static void clickContact(SelectContacts picker, String name) {
        RecyclerView list = picker.findViewById(R.id.rvContactsList);
        // Scans only laid-out rows and clicks the row's contact_container, not the row itself.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tvFriendContactName)).getText())) {
                row.findViewById(R.id.contact_container).performClick();
                return;
            }
        }
        // Fails when no laid-out row has that name.
        throw new AssertionError("no contact " + name);
    }

    /** The access switch of a control row ("<name> Control Access") in the group screen. */
    private static Switch controlSwitch(ThingUsersGroupActivity group, String name) {
        // Rows without a tvTitle are skipped by the null check; a title such as "Lamp Control
        // Access" picks the row.
        RecyclerView list = group.findViewById(R.id.rvAllControlsAndStatus);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tvTitle);
            if (title != null && (name + " Control Access").contentEquals(title.getText())) {
                return list.getChildAt(i).findViewById(R.id.sSwitch);
            }
        }
        throw new AssertionError("no control " + name);
    }

    /** The control (a toggle) whose scene entry is the given one. */
    private static CompoundButton controlOf(View view, Object scene) {
        // Matches by identity (==) of the "data" entry in the view's tag map, so an equal but
        // distinct SceneConfiguration does not match.
        if (view instanceof CompoundButton && view.getTag() instanceof Map && ((Map<?, ?>) view.getTag()).get("data") == scene) {
            return (CompoundButton) view;
        }
        // Depth-first over child views, returning the first match, or null when none is found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CompoundButton found = controlOf(((ViewGroup) view).getChildAt(i), scene);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** This switch's per-control "part of this scene" switches (tagged with their SceneConfiguration). */
    private static List<Switch> sceneSwitches(View view, List<Switch> found) {
        // Depth-first; each match is appended to found, which is also returned, so callers pass in
        // an empty list.
        if (view instanceof Switch && view.getTag() instanceof SceneConfiguration
                && SWITCH.equals(((SceneConfiguration) view.getTag()).getMacId())) {
            found.add((Switch) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sceneSwitches(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
