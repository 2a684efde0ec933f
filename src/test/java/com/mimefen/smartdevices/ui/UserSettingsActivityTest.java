/*
 * Exercises the settings screen for a signed-in user under Robolectric: account deletion
 * confirmed, refused or declined, and the entry to the devices' Wi-Fi change. setUp signs up and
 * signs in on a local BackendServer and builds MainActivity as the home screen before any settings
 * screen opens. Deletion is checked both in the app's state and on the server through
 * isUserOnServer. tearDown stops the server, destroys home, then leaveNoSession releases the MQTT
 * manager that logout may have started and clears the cached profile.
 */
package com.mimefen.smartdevices.ui;

import static com.mimefen.smartdevices.ui.SignedInUser.clickDialogButton;
import static com.mimefen.smartdevices.ui.SignedInUser.dialogMessage;
import static com.mimefen.smartdevices.ui.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.standin.BackendServer;
import com.mimefen.smartdevices.things.ui.ChangeWifiSSID;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The settings screen: deleting the account, and the way to changing the devices' Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsActivityTest {

    /**
     * Kept in a field so tearDown can destroy it and the deletion test can read the activity it
     * started.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        // Leaves a cached profile with a non-empty token for user 91 9876543210, which the
        // settings requests use.
        SignedInUser.signUpAndSignIn();
        // Settings are opened from the home screen, which waits for the logout.
        home = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        BackendServer.stop();
        // Home is destroyed before leaveNoSession, so it cannot start a new session once the MQTT
        // singleton is cleared.
        home.pause().stop().destroy();
        SignedInUser.leaveNoSession();
    }

    /**
     * Asks the server directly, outside the screens, with the app key, the app signature and the
     * full number "919876543210", and returns the reply's "isUser" flag.
     */
    private static boolean isUserOnServer() throws Exception {
        JsonObject reply = App.getInstance().apiService.verifyPhoneNumber(App.getInstance().getString(R.string.key),
                CommonUtils.getAppSignature(App.getInstance().getPackageManager(), App.getInstance().getPackageName()),
                SignedInUser.COUNTRY_CODE + SignedInUser.PHONE).execute().body();
        return reply.get("isUser").getAsBoolean();
    }

    @Test
    public void deletedAccountIsRemovedOnTheServerAndReturnsToPhoneVerification() throws Exception {
        // setup() resumes the screen, so its rows are clickable at once.
        UserSettingsActivity activity = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        activity.findViewById(R.id.tvRemoveAccount).performClick();
        // Confirming sends the delete request; clickDialogButton idles the main looper only once,
        // hence the wait that follows.
        clickDialogButton(R.id.btnPositive);
        waitFor(activity::isFinishing);

        // The server no longer knows the number, the app is logged out and the stored user details
        // are gone.
        assertFalse(isUserOnServer());
        assertFalse(App.getInstance().isLoggedIn());
        assertNull(App.getInstance().getUserDatabase().getDetailsDao().getDetails());
        // After deletion the home screen, not the settings screen, starts phone verification.
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(PhoneNumberVerificationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusedDeletionShowsTheServersError() {
        UserSettingsActivity activity = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        // The session has ended on the server (password changed elsewhere): the token is refused.
        ProfileDetailsVM.getProfileDetails().userToken = "expired";
        activity.findViewById(R.id.tvRemoveAccount).performClick();
        clickDialogButton(R.id.btnPositive);
        // The server's message appears in a dialog; the app stays logged in despite the refusal.
        waitFor(() -> dialogMessage().equals("Session expired, please login again"));
        assertTrue(App.getInstance().isLoggedIn());
        // Dismissing the error dialog finishes the settings screen.
        clickDialogButton(R.id.btnPositive);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changeDeviceWifiOpensFromSettings() {
        UserSettingsActivity activity = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.tvRemoveAccount).isShown());
        assertTrue(activity.findViewById(R.id.tvChangeWifiSSID).isShown());
        activity.findViewById(R.id.tvChangeWifiSSID).performClick();
        // Tapping the row starts ChangeWifiSSID from the settings screen itself; nothing is sent
        // to the server.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangeWifiSSID.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void notNowKeepsTheAccount() throws Exception {
        UserSettingsActivity activity = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        activity.findViewById(R.id.tvRemoveAccount).performClick();
        // The confirmation dialog shows the app's delete-account message before anything is sent.
        assertEquals(activity.getString(R.string.deleteAccountMsg), dialogMessage());
        // Not now closes the dialog only; the screen stays and the server still has the user.
        clickDialogButton(R.id.btnNegative);
        assertFalse(activity.isFinishing());
        assertTrue(isUserOnServer());
    }
}
