/*
 * Drives the profile screen under Robolectric against a local BackendServer seeded with the user
 * "Asha" before each test. Each test opens a fresh ProfileActivity through open(), types into the
 * name and email fields, and presses back, whose save dialog sends the edits or reports an error.
 * The controller field and the static cached profile in ProfileDetailsVM are the shared state, and
 * tearDown resets both so the next test signs in on its own.
 */
package com.mimefen.smartdevices.ui;

import static com.mimefen.smartdevices.ui.SignedInUser.clickDialogButton;
import static com.mimefen.smartdevices.ui.SignedInUser.dialogMessage;
import static com.mimefen.smartdevices.ui.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.standin.BackendServer;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Editing the name and email on the profile screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * The one live activity controller; open() and tearDown destroy it before it is replaced or
     * dropped.
     */
    private ActivityController<ProfileActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Resets the app, starts the server, adds the user (91 and 9876543210, name "Asha") and
        // blocks until the cached profile holds a non-empty user token.
        SignedInUser.signUpAndSignIn();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        // The cached profile is static: later tests start from their own stored user.
        ProfileDetailsVM.clearProfileDetails();
        // A test that never called open() leaves this null.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Destroying the previous controller first keeps only one ProfileActivity alive, so a relaunch
     * reads fresh state rather than the old screen's fields.
     */
    private ProfileActivity open() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // setup() runs create, start and resume, so the fields are already filled from the profile
        // when this returns.
        controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        return controller.get();
    }

    /** Back with edits asks to save; Save sends the edits through the app's save path. */
    private void editAndSave(ProfileActivity activity, String name, String email) {
        ((EditText) activity.findViewById(R.id.etUserName)).setText(name);
        ((EditText) activity.findViewById(R.id.etMail)).setText(email);
        // Back with changed fields opens the save dialog instead of closing; clickDialogButton
        // presses its positive button and idles the main looper once, so a network save may still
        // be pending when this returns.
        activity.onBackPressed();
        clickDialogButton(R.id.btnPositive);
    }

    @Test
    public void savedNameAndEmailReachTheServerAndShowAfterRelaunch() {
        ProfileActivity activity = open();
        // "Asha" is the name the server was seeded with, showing the screen starts from the stored
        // profile.
        assertEquals("Asha", ((EditText) activity.findViewById(R.id.etUserName)).getText().toString());

        editAndSave(activity, "Asha Rao", "asha.rao@mail.example");
        // The screen finishes only after the save is done, so this wait (at most 10 s) holds the
        // test until the server has the new values.
        waitFor(activity::isFinishing);

        // Forget everything stored here and sign in again: the values come back from the server.
        App.getInstance().getDataStore().clear();
        // signIn clears the cached profile and logs in again, so the fields below can only come
        // from what the server stored.
        SignedInUser.signIn();
        activity = open();
        assertEquals("Asha Rao", ((EditText) activity.findViewById(R.id.etUserName)).getText().toString());
        assertEquals("asha.rao@mail.example", ((EditText) activity.findViewById(R.id.etMail)).getText().toString());
    }

    @Test
    public void invalidEmailShowsTheServersErrorAndKeepsTheScreen() {
        ProfileActivity activity = open();
        editAndSave(activity, "Asha", "asha@mail");
        // The server rejects "asha@mail" and its message appears in a dialog; dialogMessage
        // returns "" until one shows, so the wait polls until the text matches.
        waitFor(() -> dialogMessage().equals("Enter a valid email id"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyNameIsNotSaved() {
        ProfileActivity activity = open();
        editAndSave(activity, "", "asha@mail.example");
        // The empty name is caught on the screen itself, before any request, so the toast is
        // checked at once with no wait.
        assertEquals("User name cannot be empty", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backWithoutEditsClosesWithoutAsking() {
        ProfileActivity activity = open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // dialogMessage returns "" when no dialog is showing, so this proves back closed the
        // screen without asking.
        assertEquals("", dialogMessage());
    }
}
