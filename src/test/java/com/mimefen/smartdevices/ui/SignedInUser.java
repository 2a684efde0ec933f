package com.mimefen.smartdevices.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.StartFlow;
import com.mimefen.smartdevices.mqtt.MqttConnectionManager;
import com.mimefen.smartdevices.standin.BackendServer;
import com.mimefen.smartdevices.utils.LoginUtils;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** The test user, signed in on the backend stand-in through LoginUtils, and short bounded waits. */
public final class SignedInUser {

    /**
     * PHONE is the local number. The backend stores the user under COUNTRY_CODE + PHONE.
     */
    static final String PHONE = "9876543210";
    static final String COUNTRY_CODE = "91";
    static final String PASSWORD = "secret1";

    private SignedInUser() {
    }

    /** Starts the backend, seeds the user and signs in as the app does after the password screen. */
    static void signUpAndSignIn() throws Exception {
        // The app is reset before the backend starts, so no state from an earlier test reaches the
        // new sign-in.
        StartFlow.resetApp();
        BackendServer.start(BackendServer.DEFAULT_PORT);
        BackendServer.addUser(COUNTRY_CODE + PHONE, "Asha", PASSWORD, "asha@mail.example");
        signIn();
    }

    static void signIn() {
        // The profile is cleared so the wait below can only succeed on the profile this login
        // produces.
        ProfileDetailsVM.clearProfileDetails();
        // requestStatus is static and outlives a test, so each login starts from NOT_REQUESTING.
        LoginUtils.requestStatus = LoginUtils.RequestStatus.NOT_REQUESTING;
        // The callback is ignored. Completion is seen when the profile gets a non-empty token.
        LoginUtils.login(status -> { }, PHONE, COUNTRY_CODE + PHONE, PASSWORD);
        waitFor(() -> ProfileDetailsVM.getProfileDetails() != null
                && !ProfileDetailsVM.getProfileDetails().getUserToken().isEmpty());
    }

    /**
     * Logout starts the MQTT manager (a static singleton) for this test's user: lets its connect
     * settle, closes it and forgets it and the cached profile, so later tests start afresh.
     */
    public static void leaveNoSession() throws Exception {
        // The field is private, so reflection is used to read and clear it.
        Field manager = MqttConnectionManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        MqttConnectionManager current = (MqttConnectionManager) manager.get(null);
        if (current != null) {
            // Connecting must end before release, so the close does not overlap a connect in
            // progress.
            waitFor(() -> MqttConnectionManager.connectionStatus != MqttConnectionManager.ConnectionStatus.MQTT_CONNECTING);
            current.release();
        }
        // connectionStatus is static as well, so it is reset together with the instance.
        MqttConnectionManager.connectionStatus = MqttConnectionManager.ConnectionStatus.NONE;
        manager.set(null, null);
        ProfileDetailsVM.clearProfileDetails();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time. idle() runs posted tasks, but work on other threads
        // needs real time, hence the 20 ms sleeps.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that becomes true on the
            // last pass still returns.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption becomes a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the latest shown dialog's message, or "" when none is showing. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        TextView content = dialog.findViewById(R.id.tvContent);
        // A dialog without tvContent also yields "".
        return content == null ? "" : content.getText().toString();
    }

    static void clickDialogButton(int id) {
        View button = ShadowDialog.getLatestDialog().findViewById(id);
        button.performClick();
        // The looper is idled after the click, so whatever the button posts has run before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
