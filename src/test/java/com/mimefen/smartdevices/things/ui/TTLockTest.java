/*
 * Drives the lock widgets and the add, edit and discovery screens they open under Robolectric,
 * taps through them as a user would, and checks both what shows on screen (toasts, dialogs,
 * images, list rows) and the lock JSON the app publishes to the broker. Each test first stores the
 * lock Thing with lockThing, may seed the TTLockClient with a fingerprint or passcode it already
 * holds, opens a screen through openAddScreen or openEditScreen, then advances the main looper
 * with idle. Published messages are collected by the subscriber from setUp into published and
 * polled with awaitEntry or awaitAccessDetails.
 */
package com.mimefen.smartdevices.things.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.StartFlow;
import com.mimefen.smartdevices.database.UserDetails;
import com.mimefen.smartdevices.db.contacts.Contact;
import com.mimefen.smartdevices.db.contacts.ContactsVM;
import com.mimefen.smartdevices.mqtt.MqttConnectionManager;
import com.mimefen.smartdevices.standin.BackendServer;
import com.mimefen.smartdevices.things.ThingsTestSupport;
import com.mimefen.smartdevices.things.model.AccessDetail;
import com.mimefen.smartdevices.things.model.AccessoryControl;
import com.mimefen.smartdevices.things.model.DeviceDescription;
import com.mimefen.smartdevices.things.model.LockInfo;
import com.mimefen.smartdevices.things.model.PlaceInfo;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.ui.widgets.CCThingTTLockFingerprint;
import com.mimefen.smartdevices.utils.PreferenceHelper;
import com.mimefen.smartdevices.things.ui.widgets.CCThingTTLockICCard;
import com.mimefen.smartdevices.things.ui.widgets.CCThingTTLockPasscode;
import com.mimefen.smartdevices.things.ui.widgets.CCThingTT_LOCK;
import com.mimefen.smartdevices.things.ui.widgets.CCThingTT_UNLOCK;
import com.mimefen.smartdevices.ui.SelectContacts;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.AddFingerprintCallback;
import com.ttlock.bl.sdk.callback.CreateCustomPasscodeCallback;
import com.ttlock.bl.sdk.entity.LockError;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * The lock jobs from the lock widgets DeviceInfo shows (built here as ThingsUtils builds them),
 * on the lock stand-in (TTLockClient) and the real broker: what the lock screens publish on
 * "<profile>/out" is read by a Paho subscriber.
 */
@RunWith(RobolectricTestRunner.class)
public class TTLockTest {

    /**
     * Used as the topic prefix the subscriber listens on, as the owner of every stored Thing, and
     * as the login name in the backend test.
     */
    private static final String PROFILE = "15550142";
    /**
     * The stored contact's number; tests that pick that contact expect this value, not the shown
     * name, in the published entry's phoneNumber.
     */
    private static final String ASHA = "+15550199";

    /**
     * Written by the Paho callback on its own thread while the await helpers iterate it on the
     * test thread; a copy-on-write list lets that iteration run without a
     * ConcurrentModificationException.
     */
    private final List<JSONObject> published = new CopyOnWriteArrayList<>();
    private MqttClient subscriber;
    private String address;
    /**
     * Random per test; also the lock address passed to every TTLockClient call and part of the
     * lockData string.
     */
    private String mac;
    /**
     * Set from address, and used both as the Thing's id and as the macId filter for published
     * messages.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Bluetooth must read as enabled for the lock calls to go ahead; the Bluetooth-off test
        // switches it off again after storing its lock.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        App.getInstance().getUserDatabase().getDetailsDao().insertDetails(new UserDetails("Jo", "5550142", "secret",
                "jo@example.com", "", "token", true, "1", 0, "", 0));
        // A lock of its own for each test, as the stand-in keeps every lock it was given.
        Random random = new Random();
        // Three random bytes, each 0 to 255, printed as two uppercase hex digits; for example 10,
        // 171 and 5 give "C4:7D:9A:0A:AB:05".
        address = String.format(Locale.US, "C4:7D:9A:%02X:%02X:%02X", random.nextInt(256), random.nextInt(256), random.nextInt(256));
        mac = "thing/ttlock-" + address;

        // The client id carries System.nanoTime so each test's subscriber differs; an MQTT broker
        // drops an older connection that reuses a client id. MemoryPersistence keeps in-flight
        // state in memory only.
        subscriber = new MqttClient("tcp://127.0.0.1:1883", "lock-test-" + System.nanoTime(), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        // A clean session gives no stored subscriptions or queued messages from any earlier
        // session.
        options.setCleanSession(true);
        subscriber.connect(options);
        // The subscription is made before the app's own connection below, so nothing the app
        // publishes later in the test is missed.
        subscriber.subscribe(PROFILE + "/out", (topic, message) -> {
            JSONObject json = new JSONObject(new String(message.getPayload()));
            // optString gives an empty string when macId is absent, so messages without it are
            // dropped rather than throwing; messages for other locks or without a thing are
            // ignored too.
            if (json.has("thing") && mac.equals(json.optString("macId"))) {
                published.add(json);
            }
        });
        MqttConnectionManager.getInstance().connect();
        // A contact the lock screens' picker lists.
        Contact contact = new Contact();
        contact.setPhoneNumber(ASHA);
        contact.setDisplayName("Asha");
        contact.setPhoneNumberType("MOBILE");
        // The contact is stored and READ_CONTACTS granted before any screen opens, so the contact
        // picker can list it.
        ContactsVM.updateContact(contact);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_CONTACTS);

        // A plain activity hosts the widgets; activities they start are recorded by its shadow,
        // which openAddScreen, openEditScreen and the Bluetooth test read back.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        StartFlow.closeAll();
        TTLockClient.getDefault().stopScanLock();
        // Only the setting-mode test sets this property; clearing it here keeps it from reaching
        // later tests.
        System.clearProperty("ttlock.standin.address");
        // The check guards against setUp having failed before the subscriber was built or
        // connected.
        if (subscriber != null && subscriber.isConnected()) {
            subscriber.disconnect();
            subscriber.close();
        }
    }

    // ---- jobs

    @Test
    public void lockAndUnlockToastTheLocksAnswer() {
        lockThing();
        CCThingTT_LOCK lock = new CCThingTT_LOCK(host, control("tt_lock"), null);
        CCThingTT_UNLOCK unlock = new CCThingTT_UNLOCK(host, control("tt_unlock"), null);

        lock.findViewById(R.id.rlBtn).performClick();
        // The lock's answer is posted back on the main looper; 400 ms of looper time lets it run
        // before the toast is read.
        idle(400);
        assertEquals("lock is locked!", ShadowToast.getTextOfLatestToast());

        unlock.findViewById(R.id.rlBtn).performClick();
        idle(400);
        assertEquals("lock is unlock  success!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addFingerprintStepsTheImagesAndPublishesItsNumber() throws Exception {
        lockThing();
        CCThingTTLockFingerprint widget = new CCThingTTLockFingerprint(host, control("tt_fingerprint"), null);
        AddingFingerPrintActivity screen = openAddScreen(widget);
        assertEquals("Adding Finger Print", text(screen, R.id.tvTitle));

        // Choosing permanent leaves no validity period, which shows as endsAt 0 in the published
        // entry.
        screen.findViewById(R.id.rbPermanent).performClick();
        ((EditText) screen.findViewById(R.id.etName)).setText("Jo's thumb");
        screen.findViewById(R.id.ivDone).performClick();
        // The fingerprint container only becomes visible after Done passes the checks; the timing
        // test sees it stay GONE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlFingerPrintContainer).getVisibility());

        // Times add up: image 1 shows by 650 ms, image 3 by 1250 ms and the screen is finishing by
        // 1650 ms, close to the 1600 ms seedFingerprint allows for one add.
        idle(650);
        assertEquals(R.drawable.ic_fingerprint_1, imageOf(screen, R.id.ivFingerPrint));
        idle(600);
        assertEquals(R.drawable.ic_fingerprint_3, imageOf(screen, R.id.ivFingerPrint));
        idle(400);
        assertTrue(screen.isFinishing());

        JSONObject entry = awaitEntry(e -> e.optString("type").equals("fingerprint"));
        // The lock held no fingerprint before, so the number it hands back is 1.
        assertEquals("1", entry.getString("data"));
        assertEquals("Jo's thumb", entry.getString("name"));
        assertEquals(0, entry.getLong("endsAt"));
    }

    @Test
    public void addIcCardPublishesTheCardNumber() throws Exception {
        lockThing();
        CCThingTTLockICCard widget = new CCThingTTLockICCard(host, control("tt_iccards"), null);
        AddingFingerPrintActivity screen = openAddScreen(widget);
        assertEquals("Adding IC Card", text(screen, R.id.tvTitle));

        screen.findViewById(R.id.rbPermanent).performClick();
        ((EditText) screen.findViewById(R.id.etName)).setText("Cleaner's card");
        screen.findViewById(R.id.ivDone).performClick();
        idle(400);
        // After 400 ms the progress dialog asks for the card; 1000 ms more (1400 ms in all) lets
        // the card add finish and the screen close.
        assertEquals("Please place your card on lock", progressText());
        idle(1000);
        assertTrue(screen.isFinishing());

        JSONObject entry = awaitEntry(e -> e.optString("type").equals("icCards"));
        // The card number comes from the lock, so only its form, all digits, is checked.
        assertTrue(entry.getString("data").matches("[0-9]+"));
        assertEquals("Cleaner's card", entry.getString("name"));
    }

    @Test
    public void customPasscodeIsSharedFromTheSuccessDialog() throws Exception {
        lockThing();
        CCThingTTLockPasscode widget = new CCThingTTLockPasscode(host, control("tt_passcode"), null);
        AddingFingerPrintActivity screen = openAddScreen(widget);

        screen.findViewById(R.id.rbPermanent).performClick();
        ((EditText) screen.findViewById(R.id.etCustomPasscode)).setText("246810");
        ((EditText) screen.findViewById(R.id.etName)).setText("Guest");
        screen.findViewById(R.id.ivDone).performClick();
        idle(400);

        // The success dialog's negative button is the share button here, so tapping it is expected
        // to start a share chooser.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The passcode is \n \"246810\"", ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        dialog.findViewById(R.id.btnNegative).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, whose text must be the passcode just
        // added.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("246810", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(screen.isFinishing());

        JSONObject entry = awaitEntry(e -> e.optString("type").equals("passcode"));
        assertEquals("246810", entry.getString("data"));
    }

    @Test
    public void aPasscodeTheLockAlreadyHoldsCanBeChangedAndSentAgain() throws Exception {
        // The lock gets 246810 before the Thing is stored, so the screen's first attempt with the
        // same code is refused by the lock.
        seedPasscode("246810");
        lockThing();
        AddingFingerPrintActivity screen = openAddScreen(new CCThingTTLockPasscode(host, control("tt_passcode"), null));
        screen.findViewById(R.id.rbPermanent).performClick();
        ((EditText) screen.findViewById(R.id.etCustomPasscode)).setText("246810");
        ((EditText) screen.findViewById(R.id.etName)).setText("Guest");
        screen.findViewById(R.id.ivDone).performClick();
        idle(400);
        assertEquals("Failed to add Passcode, try again", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)).getText().toString());
        // Dismissing the failure dialog must leave Done visible, so the same screen can send a
        // second code.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivDone).getVisibility());

        ((EditText) screen.findViewById(R.id.etCustomPasscode)).setText("135790");
        screen.findViewById(R.id.ivDone).performClick();
        idle(400);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // Only the second attempt can publish, since the refused one never reached the stored
        // entries; its data must be the new code.
        assertEquals("135790", awaitEntry(e -> e.optString("type").equals("passcode")).getString("data"));
    }

    @Test
    public void generatedPasscodeIsAddedToTheLock() throws Exception {
        lockThing();
        CCThingTTLockPasscode widget = new CCThingTTLockPasscode(host, control("tt_passcode"), null);
        AddingFingerPrintActivity screen = openAddScreen(widget);

        screen.findViewById(R.id.rbPermanent).performClick();
        // Generate fills the field with a code; it is read back so the published data can be
        // compared with it.
        screen.findViewById(R.id.rbGenerate).performClick();
        String code = ((EditText) screen.findViewById(R.id.etCustomPasscode)).getText().toString();
        // A generated code is four digits, the shortest length the passcode rules accept.
        assertTrue(code, code.matches("[0-9]{4}"));
        ((EditText) screen.findViewById(R.id.etName)).setText("Delivery");
        screen.findViewById(R.id.ivDone).performClick();
        idle(400);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertTrue(screen.isFinishing());

        JSONObject entry = awaitEntry(e -> e.optString("type").equals("passcode"));
        assertEquals(code, entry.getString("data"));
    }

    @Test
    public void entriesAddedInTurnComeBackFromTheBackendAndAreListedAgain() throws Exception {
        // The server runs for this test only; the finally block stops it even when an assertion
        // fails.
        BackendServer.start(BackendServer.DEFAULT_PORT);
        try {
            BackendServer.addUser(PROFILE, "Jo", "secret", "jo@example.com");
            lockThing();
            // The backend gets the same lock with an empty accessDetails list and the same
            // lockData that lockThing stores locally.
            BackendServer.addThing(PROFILE, JsonParser.parseString("{\"type\":\"thing\",\"macId\":\"" + mac + "\","
                    + "\"thing\":{\"thingType\":\"tt_lock\",\"model\":\"ttlock\",\"version\":\"1.0\",\"buildNumber\":1,"
                    + "\"canChangeThingType\":false,\"isLinkableThing\":false,\"manufacturerDetails\":{\"modelName\":\"Door lock\"},"
                    + "\"accessories\":{},\"lockDetails\":{\"locId\":1,\"lockData\":\"lockdata-" + address + "\",\"accessDetails\":[]}}}")
                    .getAsJsonObject());
            ThingsTestSupport.login(PROFILE, "secret");
            // After logging in, the app's MQTT connection is released and the status set back to
            // NONE by hand before connect() is called again.
            MqttConnectionManager.getInstance().release();
            MqttConnectionManager.connectionStatus = MqttConnectionManager.ConnectionStatus.NONE;
            MqttConnectionManager.getInstance().connect();

            AddingFingerPrintActivity screen = openAddScreen(new CCThingTTLockFingerprint(host, control("tt_fingerprint"), null));
            screen.findViewById(R.id.rbPermanent).performClick();
            ((EditText) screen.findViewById(R.id.etName)).setText("Thumb");
            screen.findViewById(R.id.ivDone).performClick();
            // Each add is awaited in the app's own database copy before the next screen opens, so
            // the count grows by one per entry, 1 to 4.
            awaitLocalEntries(1);
            screen = openAddScreen(new CCThingTTLockICCard(host, control("tt_iccards"), null));
            screen.findViewById(R.id.rbPermanent).performClick();
            ((EditText) screen.findViewById(R.id.etName)).setText("Card");
            screen.findViewById(R.id.ivDone).performClick();
            awaitLocalEntries(2);
            screen = openAddScreen(new CCThingTTLockPasscode(host, control("tt_passcode"), null));
            screen.findViewById(R.id.rbPermanent).performClick();
            ((EditText) screen.findViewById(R.id.etCustomPasscode)).setText("246810");
            ((EditText) screen.findViewById(R.id.etName)).setText("Guest");
            screen.findViewById(R.id.ivDone).performClick();
            idle(400);
            ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
            awaitLocalEntries(3);
            screen = openAddScreen(new CCThingTTLockPasscode(host, control("tt_passcode"), null));
            screen.findViewById(R.id.rbPermanent).performClick();
            screen.findViewById(R.id.rbGenerate).performClick();
            ((EditText) screen.findViewById(R.id.etName)).setText("Delivery");
            screen.findViewById(R.id.ivDone).performClick();
            idle(400);
            ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
            awaitLocalEntries(4);

            // Four entries were added in turn: fingerprint, card, custom passcode and generated
            // passcode, and the backend holds all four.
            assertEquals(4, BackendServer.getThing(mac).getAsJsonObject("thing").getAsJsonObject("lockDetails")
                    .getAsJsonArray("accessDetails").size());
            RecyclerView passcodes = new CCThingTTLockPasscode(host, control("tt_passcode"), null).findViewById(R.id.rvTTLockFingerprint);
            // New widgets show only entries of their own type: two passcodes and one card out of
            // the four.
            assertEquals(2, passcodes.getAdapter().getItemCount());
            RecyclerView cards = new CCThingTTLockICCard(host, control("tt_iccards"), null).findViewById(R.id.rvTTLockFingerprint);
            assertEquals(1, cards.getAdapter().getItemCount());
        } finally {
            BackendServer.stop();
        }
    }

    @Test
    public void renameAnEntryFromTheList() throws Exception {
        // The lock must already hold fingerprint 1, matching the entry's data "1", for the renamed
        // entry to keep that number.
        seedFingerprint();
        lockThing(new AccessDetail("fingerprint", "Old name", "", "1", 0, 0));
        TTLockEditActivity screen = openEditScreen(new CCThingTTLockFingerprint(host, control("tt_fingerprint"), null));
        assertEquals("Finger Print Info", text(screen, R.id.tvTitle));
        assertEquals("Old name", text(screen, R.id.tvName));

        // Tapping the name opens a text dialog; its positive button saves the new name and closes
        // the screen.
        screen.findViewById(R.id.tvName).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etMessage)).setText("Back door");
        dialog.findViewById(R.id.btnPositive).performClick();
        assertTrue(screen.isFinishing());

        JSONObject entry = awaitEntry(e -> e.optString("type").equals("fingerprint"));
        assertEquals("Back door", entry.getString("name"));
        assertEquals("1", entry.getString("data"));
    }

    @Test
    public void changeAPasscode() throws Exception {
        // The lock and the stored entry both hold 1357 before the change.
        seedPasscode("1357");
        lockThing(new AccessDetail("passcode", "Guest", "", "1357", 0, 0));
        TTLockEditActivity screen = openEditScreen(new CCThingTTLockPasscode(host, control("tt_passcode"), null));

        // Tapping the code field opens a dialog for the new code, which is sent to the lock first.
        screen.findViewById(R.id.tvId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etMessage)).setText("8642");
        dialog.findViewById(R.id.btnPositive).performClick();
        idle(400);
        assertTrue(screen.isFinishing());

        // The match needs exactly one entry holding 8642, so the old entry must have been replaced
        // rather than a second one added.
        JSONArray entries = awaitAccessDetails(list -> list.length() == 1 && list.optJSONObject(0).optString("data").equals("8642"));
        assertEquals("Guest", entries.getJSONObject(0).getString("name"));
    }

    @Test
    public void removeAnEntryFromTheList() throws Exception {
        seedPasscode("1357");
        // Only 1357 is on the lock; the list still shows both stored entries.
        lockThing(new AccessDetail("passcode", "Guest", "", "1357", 0, 0),
                new AccessDetail("passcode", "Nanny", "", "9753", 0, 0));
        CCThingTTLockPasscode widget = new CCThingTTLockPasscode(host, control("tt_passcode"), null);
        RecyclerView list = widget.findViewById(R.id.rvTTLockFingerprint);
        assertEquals(2, list.getAdapter().getItemCount());

        // The first row is the entry for 1357, which the confirm text names.
        list.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to remove Guest's passcode", ((TextView) confirm.findViewById(R.id.tvContent)).getText().toString());
        confirm.findViewById(R.id.btnPositive).performClick();
        idle(400);
        // Removing from the widget's list finishes the host activity.
        assertTrue(host.isFinishing());

        JSONArray entries = awaitAccessDetails(l -> l.length() == 1);
        // What remains is the second entry, code 9753.
        assertEquals("9753", entries.getJSONObject(0).getString("data"));
    }

    @Test
    public void temporaryEntryEndingBeforeItsStartIsRefused() {
        lockThing();
        AddingFingerPrintActivity screen = openAddScreen(new CCThingTTLockFingerprint(host, control("tt_fingerprint"), null));
        // Start is set to two days ahead at 10:00, end to one day ahead at 10:00, so the end falls
        // a day before the start.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        pickDateTime(screen.findViewById(R.id.etStartDate), day, 10);
        day.add(Calendar.DAY_OF_MONTH, -1);
        pickDateTime(screen.findViewById(R.id.etEndDate), day, 10);
        ((EditText) screen.findViewById(R.id.etName)).setText("Visitor");

        screen.findViewById(R.id.ivDone).performClick();

        assertEquals("There is a mismatch in timing", ShadowToast.getTextOfLatestToast());
        // The refused entry never reaches the lock: the container stays hidden and the screen
        // stays open.
        assertEquals(View.GONE, screen.findViewById(R.id.rlFingerPrintContainer).getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void contactPickedForAFingerprintShowsOnTheAddScreenAndGoesWithTheEntry() throws Exception {
        lockThing();
        AddingFingerPrintActivity screen = openAddScreen(new CCThingTTLockFingerprint(host, control("tt_fingerprint"), null));

        // Tapping the contact field opens the picker; runUntil then waits until the field shows
        // the picked name.
        screen.findViewById(R.id.etContactNumber).performClick();
        pickContact("Asha");
        StartFlow.runUntil(() -> "Asha".equals(text(screen, R.id.etContactNumber)), 5000);
        assertEquals("Asha", text(screen, R.id.etContactNumber));
        screen.findViewById(R.id.rbPermanent).performClick();
        screen.findViewById(R.id.ivDone).performClick();
        StartFlow.runUntil(screen::isFinishing, 5000);

        // The entry carries the contact's number, while the screen shows the name.
        assertEquals(ASHA, awaitEntry(e -> e.optString("type").equals("fingerprint")).getString("phoneNumber"));
    }

    @Test
    public void contactPickedForAPasscodeIsSavedWithIt() throws Exception {
        // The lock is not seeded here; the entry only exists in the stored Thing.
        lockThing(new AccessDetail("passcode", "Guest", "", "1357", 0, 0));
        TTLockEditActivity screen = openEditScreen(new CCThingTTLockPasscode(host, control("tt_passcode"), null));

        screen.findViewById(R.id.tvPhoneNumber).performClick();
        pickContact("Asha");
        // After the pick, the edit screen saves and finishes without a further tap.
        StartFlow.runUntil(screen::isFinishing, 5000);

        assertEquals("Asha", text(screen, R.id.tvPhoneNumber));
        // The entry is found by its code, since its name and type stay as they were.
        assertEquals(ASHA, awaitEntry(e -> e.optString("data").equals("1357")).getString("phoneNumber"));
    }

    @Test
    public void aLockInSettingModeIsListedInTheAddDeviceList() {
        // The property is set before the discovery screen is built and cleared again in tearDown.
        System.setProperty("ttlock.standin.address", address);
        PreferenceHelper.putBoolean(App.getInstance().getString(R.string.isFromLock), true);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        UPNPDiscovery screen = Robolectric.buildActivity(UPNPDiscovery.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvUPNPList);
        // The list is empty when the screen is built and has one row once 400 ms of looper time
        // have run.
        assertEquals(0, list.getAdapter().getItemCount());

        idle(400);

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("TTLock", ((TextView) list.getChildAt(0).findViewById(R.id.tvDeviceName)).getText().toString());
        screen.finish();
    }

    // ---- rules and error paths

    @Test
    public void withBluetoothOffTheLockAnswersItsErrorAndEnablingIsAsked() {
        lockThing();
        // Bluetooth is switched off only after the lock is stored and before the tap.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        CCThingTT_LOCK lock = new CCThingTT_LOCK(host, control("tt_lock"), null);

        lock.findViewById(R.id.rlBtn).performClick();
        idle(100);

        assertEquals(LockError.BLUETOOTH_OFF.getDescription(), ShadowToast.getTextOfLatestToast());
        // Besides the error toast, the widget asks the system to turn Bluetooth on through a
        // start-for-result intent.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(host).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void passcodeNeedsFourToEightDigitsAndANameOrContact() {
        lockThing();
        AddingFingerPrintActivity screen = openAddScreen(new CCThingTTLockPasscode(host, control("tt_passcode"), null));
        screen.findViewById(R.id.rbPermanent).performClick();
        EditText code = screen.findViewById(R.id.etCustomPasscode);

        // The checks run in this order: empty, shorter than 4, longer than 8, then name and
        // contact. "123" has 3 characters, "123456789" has 9, and "1234" passes length but has no
        // name or contact.
        screen.findViewById(R.id.ivDone).performClick();
        assertEquals("Passcode cannot be empty", ShadowToast.getTextOfLatestToast());
        code.setText("123");
        screen.findViewById(R.id.ivDone).performClick();
        assertEquals("Passcode should be minimum of 4 characters", ShadowToast.getTextOfLatestToast());
        code.setText("123456789");
        screen.findViewById(R.id.ivDone).performClick();
        assertEquals("Passcode cannot exceed 8 characters", ShadowToast.getTextOfLatestToast());
        code.setText("1234");
        screen.findViewById(R.id.ivDone).performClick();
        assertEquals("Name & Contact both cannot be empty", ShadowToast.getTextOfLatestToast());
        // Done stays visible after each refusal, so the user can correct the field and try again.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivDone).getVisibility());
    }

    @Test
    public void aRefusedPasscodeChangeSaysModifyAndKeepsTheScreen() throws Exception {
        // The lock holds both codes while the stored entry lists only 1357, so changing it to 2468
        // collides with a code the lock already has.
        seedPasscode("1357");
        seedPasscode("2468");
        lockThing(new AccessDetail("passcode", "Guest", "", "1357", 0, 0));
        TTLockEditActivity screen = openEditScreen(new CCThingTTLockPasscode(host, control("tt_passcode"), null));

        screen.findViewById(R.id.tvId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etMessage)).setText("2468");
        dialog.findViewById(R.id.btnPositive).performClick();
        idle(400);

        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Failed to modify passcode\n" + LockError.PASSCODE_EXIST.getDescription(),
                ((TextView) alert.findViewById(R.id.tvContent)).getText().toString());
        assertFalse(screen.isFinishing());

        // The lock still holds 1357, so a rename afterwards saves the entry with that code.
        alert.findViewById(R.id.btnPositive).performClick();
        screen.findViewById(R.id.tvName).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etMessage)).setText("Visitor");
        dialog.findViewById(R.id.btnPositive).performClick();
        JSONObject entry = awaitEntry(e -> e.optString("name").equals("Visitor"));
        assertEquals("1357", entry.getString("data"));
    }

    @Test
    public void anEditedValidityPeriodIsSentToTheLockAndSaved() throws Exception {
        seedFingerprint();
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 1);
        // The entry starts now and ends one day later.
        lockThing(new AccessDetail("fingerprint", "Visitor", "", "1", start.getTimeInMillis(), end.getTimeInMillis()));
        TTLockEditActivity screen = openEditScreen(new CCThingTTLockFingerprint(host, control("tt_fingerprint"), null));

        // The end moves to seven days ahead; the picker sets start to today at 9:00 and end to
        // that day at 18:00.
        end.add(Calendar.DAY_OF_MONTH, 6);
        pickDateTime(screen.findViewById(R.id.etStartDate), start, 9);
        pickDateTime(screen.findViewById(R.id.etEndDate), end, 18);
        idle(400);
        assertTrue(screen.isFinishing());

        JSONObject entry = awaitEntry(e -> e.optString("type").equals("fingerprint"));
        Calendar sentEnd = Calendar.getInstance();
        sentEnd.setTimeInMillis(entry.getLong("endsAt"));
        // Only the day of year and the hour of the saved end are compared, not minutes or seconds.
        assertEquals(end.get(Calendar.DAY_OF_YEAR), sentEnd.get(Calendar.DAY_OF_YEAR));
        assertEquals(18, sentEnd.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void removingAnEntryTheLockDoesNotHoldKeepsIt() throws Exception {
        // Fingerprint 7 is stored but never added to the lock, so the lock answers
        // RECORD_NOT_EXIST and the entry stays.
        lockThing(new AccessDetail("fingerprint", "Ghost", "", "7", 0, 0));
        TTLockEditActivity screen = openEditScreen(new CCThingTTLockFingerprint(host, control("tt_fingerprint"), null));

        screen.findViewById(R.id.ivDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        idle(400);

        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Failed to remove Fingerprint\n" + LockError.RECORD_NOT_EXIST.getDescription(),
                ((TextView) alert.findViewById(R.id.tvContent)).getText().toString());
        assertFalse(screen.isFinishing());
    }

    // ---- helpers

    private Thing lockThing(AccessDetail... entries) {
        long now = System.currentTimeMillis();
        // lockData is "lockdata-" plus the address, the same string the seed helpers pass, so the
        // app and those helpers name the same lock on the TTLockClient. The entries passed become
        // the lock's access list; with none it starts empty.
        Thing thing = new Thing(PROFILE, mac, "srv-lock", "add", "tt_lock", now,
                new PlaceInfo("place-1", "Home", "Home", 12.97, 77.59, true), new ArrayList<>(),
                new ArrayList<>(Arrays.asList(PROFILE)), new ArrayList<>(), true,
                new DeviceDescription("TT-1", "Door lock", "SN-L1", "Sample Home Systems", "https://www.vendor.example/"),
                true, false, false, false, "ttlock", "1.0", "ttlock", "1.0", 1, "lock", "Front door", "", 0f,
                now, 1, "", new LockInfo("lockdata-" + address, 1, new ArrayList<>(Arrays.asList(entries))), new HashMap<>());
        // awaitLocalEntries reads this row back by mac and PROFILE.
        App.getInstance().getDatabase().getThingDao().insertThing(thing);
        return thing;
    }

    /** Waits (the screens' delays run) until the app's own copy of the lock holds count entries. */
    private void awaitLocalEntries(int count) throws InterruptedException {
        // The 10 s deadline is wall-clock time; an assertion fails once it passes.
        long end = System.currentTimeMillis() + 10000;
        // Each pass runs 200 ms of looper time for the screens' delays, then sleeps 50 ms of real
        // time for work on other threads. The loop waits for an exact count, so a count that
        // overshoots also ends in the timeout.
        while (App.getInstance().getDatabase().getThingDao().getThing(mac, PROFILE).getSecurity().getAccessDetails().size() != count) {
            assertTrue("entries: " + count, System.currentTimeMillis() < end);
            idle(200);
            Thread.sleep(50);
        }
    }

    private AccessoryControl control(String type) {
        // The same type string fills several slots; mac ties the control to this test's lock.
        return new AccessoryControl(mac, type, type, "lock/" + type, new ArrayList<>(), "lock",
                "Front door", type, false, false, type, "Front door");
    }

    private AddingFingerPrintActivity openAddScreen(View widget) {
        // Tapping the add button makes the widget start an activity from host;
        // getNextStartedActivity takes that intent off the shadow's queue so StartFlow can launch
        // the screen with it.
        widget.findViewById(R.id.ivAddFingerprint).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        return StartFlow.launch(AddingFingerPrintActivity.class, intent);
    }

    private TTLockEditActivity openEditScreen(View widget) {
        RecyclerView list = widget.findViewById(R.id.rvTTLockFingerprint);
        // The long click needs at least one laid-out row; on an empty list getChildAt(0) gives
        // null and this throws.
        list.getChildAt(0).performLongClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        return StartFlow.launch(TTLockEditActivity.class, intent);
    }

    /** In the contact picker the lock screen opened, the user picks a contact and taps done. */
    private static void pickContact(String name) {
        SelectContacts picker = StartFlow.runUntilAt(SelectContacts.class, 5000);
        RecyclerView list = picker.findViewById(R.id.rvContactsList);
        // Only rows laid out as children are searched; every row whose name matches is tapped, and
        // if none matches, Done is tapped with nothing chosen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tvFriendContactName)).getText())) {
                row.findViewById(R.id.contact_container).performClick();
            }
        }
        picker.findViewById(R.id.ivDone).performClick();
    }

    /** The lock already holds fingerprint 1, as if it had been added before. */
    private void seedFingerprint() {
        // Start and end of 0 add a permanent fingerprint; the callbacks ignore the outcome, so a
        // failed seed shows only later in the test's asserts.
        TTLockClient.getDefault().addFingerprint(0, 0, "lockdata-" + address, address, new AddFingerprintCallback() {
            @Override public void onEnterAddMode(int totalCount) { }
            @Override public void onCollectFingerprint(int currentCount) { }
            @Override public void onAddFingerprintFinished(long number) { }
            @Override public void onFail(LockError error) { }
        });
        // 1600 ms of looper time lets the add run through to its finished callback.
        idle(1600);
    }

    private void seedPasscode(String code) {
        // The code is added as permanent with start and end 0; 400 ms of looper time below lets it
        // complete.
        TTLockClient.getDefault().createCustomPasscode(code, 0, 0, "lockdata-" + address, address, new CreateCustomPasscodeCallback() {
            @Override public void onCreateCustomPasscodeSuccess(String passcode) { }
            @Override public void onFail(LockError error) { }
        });
        idle(400);
    }

    /** Taps the field, then sets the date picker and the time picker it opens, as a user would. */
    private void pickDateTime(View field, Calendar day, int hour) {
        field.performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, as DatePickerDialog's do, so the value passes straight
        // through.
        datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date must be confirmed first; the short idle lets the time dialog that follows
        // appear before it is read as the latest dialog.
        idle(10);
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The minute is always 0, so a picked time is the full hour.
        timePicker.updateTime(hour, 0);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    private static void idle(long millis) {
        // Runs tasks due within that much looper time without real waiting; work on other threads
        // still needs real sleeps, as in awaitLocalEntries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int imageOf(Activity activity, int id) {
        // Robolectric records the resource id a drawable was built from, which can be compared
        // directly with R.drawable values.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String progressText() {
        // The latest dialog must be the progress dialog, or findViewById gives null and this
        // throws.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvProgressbar)).getText().toString();
    }

    private JSONArray awaitAccessDetails(Predicate<JSONArray> match) throws Exception {
        // Polls every 20 ms for up to 10 s of real time, as the subscriber adds messages from its
        // own thread.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Messages are scanned oldest first, so when several match, the earliest one's list is
            // returned.
            for (JSONObject message : published) {
                // A kept message lacking lockDetails or accessDetails throws a JSONException out
                // of this method.
                JSONArray list = message.getJSONObject("thing").getJSONObject("lockDetails").getJSONArray("accessDetails");
                if (match.test(list)) {
                    return list;
                }
            }
            Thread.sleep(20);
        }
        // On timeout every message kept for this lock is printed to show what did arrive.
        throw new AssertionError("nothing matching published for " + mac + ": " + published);
    }

    private JSONObject awaitEntry(Predicate<JSONObject> match) throws Exception {
        // First finds a published list holding a matching entry, then returns that entry from it.
        JSONArray list = awaitAccessDetails(l -> {
            for (int i = 0; i < l.length(); i++) {
                if (match.test(l.optJSONObject(i))) {
                    return true;
                }
            }
            return false;
        });
        for (int i = 0; i < list.length(); i++) {
            if (match.test(list.getJSONObject(i))) {
                return list.getJSONObject(i);
            }
        }
        // The list was chosen because one of its entries matched, so the loop above returns before
        // this line.
        throw new AssertionError();
    }
}
