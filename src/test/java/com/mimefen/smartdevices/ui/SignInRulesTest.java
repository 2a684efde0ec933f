/*
 * Checks the routing decisions behind sign-in by opening Login or ForgotPassword directly with
 * "phoneNumber" and "ccp" extras, instead of walking from the splash screen. Each test resets the
 * app and starts the backend in setUp, seeds users with BackendServer.addUser under the country
 * code joined to the number, then asserts which screen, dialog or started intent follows. Phone
 * codes are read back from PhoneAuthProvider under "+" plus country code plus number.
 */
package com.mimefen.smartdevices.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.PhoneAuthProvider;
import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.StartFlow;
import com.mimefen.smartdevices.standin.BackendServer;
import com.mimefen.smartdevices.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The routing rules the sign-in jobs rest on: where a login result leads and which number each
 * screen hands on.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest {

    /**
     * Every test begins with a reset app and a running backend, so users and preferences from
     * earlier tests never leak in.
     */
    @Before
    public void setUp() throws Exception {
        StartFlow.resetApp();
        StartFlow.startBackend();
    }

    @After
    public void tearDown() {
        // Activities are closed before the server stops, so no screen is left sending requests to
        // a stopped server.
        StartFlow.closeAll();
        BackendServer.stop();
    }

    /**
     * The number travels without its country code; "ccp" carries the code "1" separately, and the
     * screens join the two when they need the full number.
     */
    private static Login openLogin(String number) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login.class)
                .putExtra("phoneNumber", number).putExtra("ccp", "1");
        return StartFlow.launch(Login.class, intent);
    }

    private static void logIn(Login login, String password) {
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        // performClick returns true only when a click listener ran, so an unwired button fails
        // here rather than in a later wait.
        assertTrue(login.findViewById(R.id.btnLoginAction).performClick());
    }

    @Test
    public void loginAfterOnboardingWasSeenOpensMainDirectly() {
        // The server key is the full number: "1" + "2015550123" gives "12015550123", matching what
        // Login builds from its two extras.
        BackendServer.addUser("12015550123", "Ravi", "secret1", "ravi@example.com");
        // Marks onboarding as already seen, the case where login must skip it.
        PreferenceHelper.putBoolean(App.getInstance().getString(R.string.isShowOnBoardingScreen), false);
        logIn(openLogin("2015550123"), "secret1");

        // Waiting for either screen lets a wrong route fail on the assertions below instead of
        // timing out.
        StartFlow.runUntil(() -> StartFlow.current(MainActivity.class) != null
                || StartFlow.current(OnBoardingScreen.class) != null, 10_000);
        assertNotNull(StartFlow.current(MainActivity.class));
        assertNull(StartFlow.find(OnBoardingScreen.class));
    }

    @Test
    public void unregisteredNumberOffersSignUpWithTheFullNumber() {
        // No user was added, so the server reports the number as unknown and login offers sign-up.
        logIn(openLogin("2015550199"), "secret1");

        Dialog offer = StartFlow.runUntilDialog(10_000);
        assertNotNull(offer);
        // The dialog title shows the national number only, while Registration below shows it as
        // "1-2015550199", the country code and number joined by a hyphen.
        assertEquals("2015550199", ((TextView) offer.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(offer.findViewById(R.id.btnPositive).performClick());
        Registration registration = StartFlow.runUntilAt(Registration.class, 10_000);
        assertEquals("1-2015550199", ((TextView) registration.findViewById(R.id.tvPhoneNumber)).getText().toString());
    }

    @Test
    public void signUpLinkOfPasswordResetKeepsTheNumber() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgotPassword.class)
                .putExtra("phoneNumber", "2015550123").putExtra("ccp", "1");
        ForgotPassword forgot = StartFlow.launch(ForgotPassword.class, intent);
        assertTrue(forgot.findViewById(R.id.tvSignUp).performClick());

        // The link starts Registration on the application; the next started intent shows the
        // number and code passed on unchanged as separate extras.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Registration.class.getName(), started.getComponent().getClassName());
        assertEquals("2015550123", started.getStringExtra("phoneNumber"));
        assertEquals("1", started.getStringExtra("ccp"));
    }

    @Test
    public void codeVerifiedDialogOfPasswordResetOutlastsTheResendTimer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgotPassword.class)
                .putExtra("phoneNumber", "2015550123").putExtra("ccp", "1");
        ForgotPassword forgot = StartFlow.launch(ForgotPassword.class, intent);
        assertTrue(forgot.findViewById(R.id.btnSendOtpAction).performClick());
        // The code is looked up under the full number "+12015550123", and the pin row must be
        // visible before typing into it.
        StartFlow.runUntil(() -> PhoneAuthProvider.getLastCodeSentTo("+12015550123") != null
                && forgot.findViewById(R.id.llOtp).isShown(), 10_000);
        ((EditText) forgot.findViewById(R.id.pin_hidden_edittext)).setText(PhoneAuthProvider.getLastCodeSentTo("+12015550123"));
        assertTrue(forgot.findViewById(R.id.btnVerifyOtp).performClick());
        Dialog verified = StartFlow.runUntilDialog(10_000);
        assertNotNull(verified);

        // Advancing the main looper 31 seconds runs the resend countdown to its end; the verified
        // dialog must still be showing afterwards, and its button must then reveal the
        // new-password field.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("the resend timer ran out", "", ((TextView) forgot.findViewById(R.id.tvTimer)).getText().toString());
        assertTrue(verified.isShowing());
        assertTrue(verified.findViewById(R.id.btnPositive).performClick());
        assertTrue(forgot.findViewById(R.id.etNewPassword).isShown());
    }
}
