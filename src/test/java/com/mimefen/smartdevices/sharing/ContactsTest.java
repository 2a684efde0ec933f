package com.mimefen.smartdevices.sharing;

import static com.mimefen.smartdevices.sharing.Session.idle;
import static com.mimefen.smartdevices.sharing.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.db.contacts.ContactsVM;
import com.mimefen.smartdevices.services.CCFirebaseMessagingService;
import com.mimefen.smartdevices.standin.BackendServer;
import com.mimefen.smartdevices.syncadapter.AccountUtils;
import com.mimefen.smartdevices.syncadapter.SyncService;
import com.mimefen.smartdevices.things.event.StringList;
import com.mimefen.smartdevices.ui.SelectContacts;
import com.mimefen.smartdevices.ui.events.ContactSelection;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;
import com.mimefen.smartdevices.viewmodel.ThingsVM;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts: the sync from the phone's contacts to the backend, picking contacts to share with,
 * typing a number, inviting a non-user, and the push messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Every controller built by open is kept here for tearDown. A screen that already finished
     * itself may throw while being paused, stopped and destroyed, and tearDown swallows that.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Events in the order they were posted. The tests read index 0 as the event posted by the Done
     * tap.
     */
    private final List<Object> posted = new ArrayList<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        Session.signIn();
        ContactsVM.initialize();
        // EventBus keeps a registered subscriber until unregister, so tearDown must undo this.
        // Otherwise instances from earlier tests would go on collecting events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // finished already
            }
        }
    }

    /**
     * The isAddingAdmin flow posts a StringList on Done, which the tests cast to check the chosen
     * numbers.
     */
    @Subscribe
    public void onEvent(StringList event) {
        posted.add(event);
    }

    /**
     * The isFromUsersGroupActivity flow posts a ContactSelection on Done.
     */
    @Subscribe
    public void onEvent(ContactSelection event) {
        posted.add(event);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void contactSyncFillsTheListAndMarksAppUsers() throws Exception {
        // Ravi is registered on the backend, so his phone contact should come back with status
        // "yes". Meena is not registered and should get "no".
        BackendServer.addUser("919800000002", "Ravi", "secret34", "ravi@example.com");
        PhoneContactsProvider phone = Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        phoneContact(phone, "1", "Ravi", "+91 98000 00002");
        phoneContact(phone, "2", "Meena", "+91 98000 00003");
        // Adds a raw contact for contact id 2 with a messaging app's account type. The provider
        // returns it to an account_type=? query, which is what isWhatsAppUser is checked against
        // below.
        ContentValues whatsApp = new ContentValues();
        whatsApp.put(ContactsContract.RawContacts.CONTACT_ID, "2");
        whatsApp.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.whatsapp");
        phone.insert(ContactsContract.RawContacts.CONTENT_URI, whatsApp);

        // Without the contacts permission the screen shows nothing and asks for it.
        SelectContacts screen = open(pickerFor("isAddingAdmin", Session.PROFILE));
        // The screen is opened with open rather than start, so READ_CONTACTS is not granted yet
        // and the list stays empty.
        RecyclerView list = screen.findViewById(R.id.rvContactsList);
        assertEquals(0, list.getChildCount());

        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The permission is granted first, then the screen's result callback is called directly
        // with request code 104, as after the system dialog.
        screen.onRequestPermissionsResult(104, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pbLoading).getVisibility());
        Account account = AccountUtils.getAccount();
        String authority = App.getInstance().getString(R.string.AUTHORITIES);
        // A syncable value of 1 and automatic sync on the app's authority are the account settings
        // the screen must make once the permission arrives.
        assertEquals(1, ContentResolver.getIsSyncable(account, authority));
        assertTrue(ContentResolver.getSyncAutomatically(account, authority));

        // The system's sync manager runs the sync of the new account through the app's sync service.
        boolean[] finished = new boolean[1];
        // The sync manager calls as the system.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // Binding with the sync-adapter action yields the adapter's binder. startSync on it is the
        // call that runs a sync for one account and authority.
        IBinder binder = Robolectric.setupService(SyncService.class).onBind(new Intent("android.content.SyncAdapter"));
        ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                // A one-element array lets the anonymous callback set a flag that the test reads
                // afterwards.
                finished[0] = true;
            }
        }, authority, account, new Bundle());

        // The progress bar going to GONE marks the end of loading on screen. Only after that is
        // finished checked; 8000 is passed as waitFor's limit.
        waitFor(() -> screen.findViewById(R.id.pbLoading).getVisibility() == View.GONE, 8000);
        assertTrue(finished[0]);
        // The user's own number (preselected) and the two phone contacts.
        assertEquals(3, list.getChildCount());
        // Numbers are keyed with the country code and without plus or spaces: "+91 98000 00002" is
        // found as 919800000002.
        assertEquals("yes", ContactsVM.getContact("919800000002").getAppUserStatus());
        assertEquals("no", ContactsVM.getContact("919800000003").getAppUserStatus());
        assertTrue(ContactsVM.isWhatsAppUser("919800000003"));
        assertEquals("Ravi", ContactsVM.getContactName("919800000002"));
    }

    @Test
    public void aPickedContactGoesBackToTheLockScreen() {
        Session.knownContact("919800000002", "Ravi", "yes");
        Session.knownContact("919800000003", "Meena", "no");
        Intent intent = new Intent(App.getInstance(), SelectContacts.class);
        // Passing an ArrayList to putExtra stores it as a Serializable, unlike pickerFor's
        // putStringArrayListExtra. No flow flag is set here.
        intent.putExtra(App.getInstance().getString(R.string.intentSelectedContacts), new ArrayList<String>());
        intent.putExtra("macId", "thing/ttlock-AABBCC");
        SelectContacts screen = start(intent);

        clickRow(screen, "Meena");
        screen.findViewById(R.id.ivDone).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // In this flow the result is one picked number as a plain String under the
        // selected-contacts key, not a list.
        assertEquals("919800000003", shadowOf(screen).getResultIntent()
                .getStringExtra(App.getInstance().getString(R.string.intentSelectedContacts)));
    }

    @Test
    public void aNumberTypedByHandIsSelectedAndOfferedAnInvite() throws Exception {
        Session.knownContact("919800000002", "Ravi", "yes");
        // No number is preselected, so only the typed number can end up selected.
        SelectContacts screen = start(pickerFor("isFromUsersGroupActivity", null));

        screen.findViewById(R.id.ivSearch).performClick();
        ((AutoCompleteTextView) screen.findViewById(R.id.searchView)).setText("9800000009");
        // Nothing matches: after the screen's short wait the add-number row shows the typed text.
        View addRow = screen.findViewById(R.id.rlAddContact);
        // Each round sleeps 10 ms of real time and moves the main looper on by 20 ms. At most that
        // is about 1 s real and 2 s looper time, enough for the delayed search to reach the main
        // thread.
        for (int i = 0; i < 100 && addRow.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        assertEquals(View.VISIBLE, addRow.getVisibility());
        ((CountryCodePicker) screen.findViewById(R.id.ccp)).setCountryForPhoneCode(91);
        ((EditText) screen.findViewById(R.id.etMobileNumber)).setText("9800000009");
        // The confirm button shows once a country code and a number are entered.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnConfirm).getVisibility());
        // Confirm adds the number to the selection, then Done posts it.
        screen.findViewById(R.id.btnConfirm).performClick();
        screen.findViewById(R.id.ivDone).performClick();

        ContactSelection selection = (ContactSelection) posted.get(0);
        // Code 91 joined with the typed 9800000009 gives the stored form 919800000009.
        assertTrue(selection.getSelectedNumbers().contains("919800000009"));
        // The number belongs to no known app user, so Done also raises an invite dialog. Its
        // message is checked word for word.
        AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("919800000009 is not using NovaHome. Please invite",
                ((TextView) invite.findViewById(R.id.tvContent)).getText().toString());
    }

    @Test
    public void aNonUserIsInvitedBySmsOrWhatsApp() throws Exception {
        Session.ownSwitch();
        Session.knownContact("919800000003", "Meena", "no");
        Session.knownContact("919800000004", "Kiran", "no");
        SelectContacts screen = start(pickerFor("isAddingAdmin", Session.PROFILE));

        clickRow(screen, "Meena");
        screen.findViewById(R.id.ivDone).performClick();
        // The posted list holds the preselected own number and Meena's. It is sorted so the check
        // does not depend on the screen's ordering.
        assertEquals(new ArrayList<>(List.of(Session.PROFILE, "919800000003")),
                sorted(((StringList) posted.get(0)).getItems()));
        // The dialog's positive button starts the invite.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnPositive).performClick();

        // The invite goes out as a SENDTO activity with an smsto: URI for Meena's number and the
        // text in sms_body. The picker finishes after it.
        Intent sms = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:919800000003", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("I have shared new device in Home with you."));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSilentPushLogsTheUserOut() throws Exception {
        push("silent", "logout");
        // The push is handled off the test thread, so the test waits up to 5000 for loggedIn to
        // turn false.
        waitFor(() -> !ProfileDetailsVM.getProfileDetails().loggedIn, 5000);
    }

    @Test
    public void aThingPushStartsAThingsSync() throws Exception {
        // The thing exists only on the backend for this user. The assertNull below shows it is not
        // held locally yet.
        BackendServer.addThing(Session.PROFILE, com.google.gson.JsonParser.parseString(
                "{\"type\":\"thing\",\"action\":\"insert\",\"macId\":\"thing/esp-0F0F0F\",\"thing\":{\"model\":\"SW-1CH\","
                        + "\"version\":\"1.0\",\"buildNumber\":8,\"canChangeThingType\":false,\"isLinkableThing\":false,"
                        + "\"manufacturerDetails\":{\"modelName\":\"SW-1CH\"},\"accessories\":{}}}").getAsJsonObject());
        assertNull(ThingsVM.getThing("thing/esp-0F0F0F"));

        // The push carries only the action, macId and timestamp, no model details.
        push("thing", "{\"action\":\"insert\",\"macId\":\"thing/esp-0F0F0F\",\"timeStamp\":1700000000000}");

        // The thing can only appear with its full record by being fetched from the backend after
        // the push.
        waitFor(() -> ThingsVM.getThing("thing/esp-0F0F0F") != null, 5000);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics
    public void aNonUsersRowGivesTheNameAndNumberRoomBesideItsButtons() {
        Session.knownContact("919800000003", "Meena Krishnan", "no");
        // A chosen number that is not in the phone book gets a row of its own with "Add to contacts".
        SelectContacts screen = start(pickerFor("isFromUsersGroupActivity", "919800000009"));

        for (String name : List.of("Meena Krishnan", "919800000009")) {
            View row = row(screen, name);
            TextView nameText = row.findViewById(R.id.tvFriendContactName);
            // The text width minus the total padding, which includes compound drawables, must be
            // at least the measured width of the name, so the name is not cut.
            assertTrue(name + " is cut", nameText.getWidth() - nameText.getTotalPaddingLeft()
                    - nameText.getTotalPaddingRight() >= nameText.getPaint().measureText(name));
            // A line count of 1 for name and number rules out wrapping beside the buttons.
            assertEquals(1, nameText.getLineCount());
            assertEquals(1, ((TextView) row.findViewById(R.id.tvFriendContactPhoneNumber)).getLineCount());
            assertTrue(row.findViewById(R.id.btnAppInvite).isShown());
        }
        // Only the row for the number chosen outside the phone book has the add-to-contacts
        // button.
        assertTrue(row(screen, "919800000009").findViewById(R.id.btnAddContact).isShown());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void theFiftyFirstContactIsRefusedWithTheScreensMessage() {
        // Creates 51 app users numbered 919810000000 to 919810000050 and named Friend 00 to Friend
        // 50.
        for (int i = 0; i < 51; i++) {
            Session.knownContact(String.valueOf(919810000000L + i), String.format("Friend %02d", i), "yes");
        }
        SelectContacts screen = start(pickerFor("isAddingAdmin", Session.PROFILE));
        RecyclerView list = screen.findViewById(R.id.rvContactsList);
        // The user's own number is selected already: 49 more reach the limit.
        for (int i = 0; i < 49; i++) {
            // Friend 00 to Friend 48 are 49 picks. With the own number that makes 50, the limit,
            // and no toast appears.
            clickRow(screen, String.format("Friend %02d", i));
        }
        assertNull(ShadowToast.getLatestToast());
        // Friend 49 would be the 51st selection, so it is refused with the screen's limit message.
        clickRow(screen, "Friend 49");
        assertEquals(App.getInstance().getString(R.string.ERROR_TEXT_CONTACTS_SELECT_MORE_THAN_50),
                ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.ivDone).performClick();
        // 50 numbers are posted. 919810000000 + 49 = 919810000049, the refused one, is not among
        // them.
        assertEquals(50, ((StringList) posted.get(0)).getItems().size());
        assertFalse(((StringList) posted.get(0)).getItems().contains("919810000049"));
        assertNotNull(list);
    }

    @Test
    public void withNothingPickedDoneAsksForContacts() {
        Session.knownContact("919800000002", "Ravi", "yes");
        SelectContacts screen = start(pickerFor("isFromUsersGroupActivity", null));
        screen.findViewById(R.id.ivDone).performClick();
        // With nothing selected, Done only shows a toast and posts no event.
        assertEquals("Please select contacts", ShadowToast.getTextOfLatestToast());
        assertTrue(posted.isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    private static void phoneContact(PhoneContactsProvider phone, String id, String name, String number) {
        // Keys as the provider stores them; Phone.NUMBER is the data1 column.
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        // An explicit null photo, so a query for photo_uri returns a null cell rather than a
        // missing column.
        values.put(ContactsContract.CommonDataKinds.Phone.PHOTO_URI, (String) null);
        phone.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    /** The picker as DeviceInfo / ThingUsersGroupActivity open it; preselected may be null. */
    private static Intent pickerFor(String flag, String preselected) {
        // The selected-contacts list is always present, even when empty.
        Intent intent = new Intent(App.getInstance(), SelectContacts.class);
        ArrayList<String> selected = new ArrayList<>();
        if (preselected != null) {
            selected.add(preselected);
        }
        intent.putStringArrayListExtra(App.getInstance().getString(R.string.intentSelectedContacts), selected);
        // The macId is Session.SWITCH.
        intent.putExtra("macId", Session.SWITCH);
        // The boolean flag set to true picks the screen's flow: isAddingAdmin or
        // isFromUsersGroupActivity.
        intent.putExtra(flag, true);
        return intent;
    }

    /** Opens the picker with the contacts permission granted, as after the first sync. */
    private SelectContacts start(Intent intent) {
        // The grant comes before the activity is built, so the screen sees the permission when it
        // first loads.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_CONTACTS);
        return open(intent);
    }

    private SelectContacts open(Intent intent) {
        // setup runs the activity through create, start and resume to a visible state. The
        // controller is recorded for tearDown.
        ActivityController<SelectContacts> controller = Robolectric.buildActivity(SelectContacts.class, intent);
        controllers.add(controller);
        return controller.setup().get();
    }

    private static void clickRow(SelectContacts screen, String name) {
        row(screen, name).findViewById(R.id.contact_container).performClick();
    }

    private static View row(SelectContacts screen, String name) {
        RecyclerView list = screen.findViewById(R.id.rvContactsList);
        // Only the children currently laid out in the RecyclerView are searched. The first whose
        // name text equals the given name exactly is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tvFriendContactName)).getText())) {
                return row;
            }
        }
        // No matching row fails the test with the name in the message.
        throw new AssertionError("no row " + name);
    }

    private static ArrayList<String> sorted(ArrayList<String> items) {
        // Sorts a copy, so the event's own list stays as posted.
        ArrayList<String> copy = new ArrayList<>(items);
        java.util.Collections.sort(copy);
        return copy;
    }

    private static void push(String type, String message) {
        // Builds the messaging-library event intent with from, type and message as extras.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        intent.putExtra("from", "/topics/smartdevices");
        intent.putExtra("type", type);
        intent.putExtra("message", message);
        // Creates the service and passes the intent to startCommand with flags 0 and start id 1.
        Robolectric.buildService(CCFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }
}
