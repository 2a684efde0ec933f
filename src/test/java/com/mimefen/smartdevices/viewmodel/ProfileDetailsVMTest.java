/*
 * Checks ProfileDetailsVM.logout while a signed-in profile is stored and MainActivity is running
 * under Robolectric. The first test sets up state for logout to undo, a synced-contacts flag and a
 * posted notification. It then checks that the app and the profile are signed out, the flag and
 * the notifications are cleared, AudioManagerService is stopped, and
 * PhoneNumberVerificationActivity is started from the home activity. The second test logs out
 * once, sets the flag again and logs out a second time, to show that logging out a signed-out user
 * changes nothing.
 */
package com.mimefen.smartdevices.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.database.UserDetails;
import com.mimefen.smartdevices.services.AudioManagerService;
import com.mimefen.smartdevices.ui.MainActivity;
import com.mimefen.smartdevices.ui.PhoneNumberVerificationActivity;
import com.mimefen.smartdevices.ui.SignedInUser;
import com.mimefen.smartdevices.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Logging out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDetailsVMTest {

    /**
     * Kept as a field so that tearDown can pause, stop and destroy the same activity the test
     * checked.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() {
        // The signed-in user, stored as LoginUtils stores it.
        ProfileDetailsVM.clearProfileDetails();
        ProfileDetailsVM.setProfileDetails(new UserDetails("Asha", "9876543210", "secret1", "asha@mail.example",
                null, "token-1", true, "91", 0, "", 0));
        home = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        home.pause().stop().destroy();
        SignedInUser.leaveNoSession();
    }

    @Test
    public void logoutClearsTheProfileStopsTheServicesAndReturnsToPhoneVerification() {
        PreferenceHelper.putBoolean("isContactSynced", true);
        NotificationManager notifications = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before a notification built with its id can be posted on API 26
        // and later; posting id 7 gives logout a notification to clear.
        notifications.createNotificationChannel(new NotificationChannel("MIMEFEN", "MIMEFEN", NotificationManager.IMPORTANCE_HIGH));
        notifications.notify(7, new Notification.Builder(App.getInstance(), "MIMEFEN").setContentTitle("Door open").build());

        ProfileDetailsVM.logout();

        assertFalse(App.getInstance().isLoggedIn());
        assertFalse(ProfileDetailsVM.getProfileDetails().loggedIn);
        assertFalse(PreferenceHelper.getBoolean("isContactSynced", false));
        assertEquals(0, shadowOf(notifications).size());
        Intent stopped = shadowOf(App.getInstance()).getNextStoppedService();
        assertEquals(AudioManagerService.class.getName(), stopped.getComponent().getClassName());
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(PhoneNumberVerificationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logoutOfASignedOutUserDoesNothing() {
        // The first logout signs the seeded user out, so the second call starts from a signed-out
        // profile, and the flag set between the two calls shows whether it acts.
        ProfileDetailsVM.logout();
        PreferenceHelper.putBoolean("isContactSynced", true);

        ProfileDetailsVM.logout();

        assertTrue(PreferenceHelper.getBoolean("isContactSynced", false));
    }
}
