/*
 * Runs each sign-in journey end to end under Robolectric, mostly launching SplashScreen as the
 * launcher would and following the real screens to MainActivity. A BackendServer is started per
 * test and seeded with users where a test needs a known number; verification codes are read back
 * from PhoneAuthProvider. The helpers chain: enterNumber reaches phone verification and submits
 * NUMBER, typeIssuedCode waits for and types the sent code, and runToMain passes onboarding if
 * shown. Outcomes are checked on the screens reached and on the cached profile in
 * ProfileDetailsVM.
 */
package com.mimefen.smartdevices.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.PhoneAuthProvider;
import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.StartFlow;
import com.mimefen.smartdevices.database.UserDetails;
import com.mimefen.smartdevices.standin.BackendServer;
import com.mimefen.smartdevices.utils.PreferenceHelper;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start and sign-in, each job from SplashScreen on the backend and phone-code
 * stand-ins: sign-up, password login, password reset, relaunch and an image share.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest {

    /**
     * Country code and national number are kept apart, as the screens take them; the server key is
     * CC + NUMBER, "12015550123".
     */
    private static final String CC = "1";
    private static final String NUMBER = "2015550123";
    /**
     * Upper bound in milliseconds for each wait on a screen, dialog or code.
     */
    private static final long WAIT = 10_000;

    @Before
    public void setUp() throws Exception {
        StartFlow.resetApp();
        StartFlow.startBackend();
    }

    @After
    public void tearDown() {
        StartFlow.closeAll();
        BackendServer.stop();
    }

    /**
     * The same intent the home-screen icon sends, so SplashScreen routes as on a real first
     * launch.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Asserting on performClick catches a view with no click listener at the tap itself.
     */
    private static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void clickInDialog(Dialog dialog, int id) {
        assertTrue(dialog.findViewById(id).performClick());
    }

    /**
     * Reads the message view of the app's dialogs; the dialog must have been found before this is
     * called.
     */
    private static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString();
    }

    /** Launches the app and enters the number on phone verification; returns that screen. */
    private static PhoneNumberVerificationActivity enterNumber() {
        // SplashScreen decides the first screen itself; for a user not signed in it leads to phone
        // verification.
        StartFlow.launch(SplashScreen.class, launcher());
        PhoneNumberVerificationActivity pnv = StartFlow.runUntilAt(PhoneNumberVerificationActivity.class, WAIT);
        assertNotNull(pnv);
        type(pnv, R.id.etMobileNumber, NUMBER);
        click(pnv, R.id.btnVerify);
        return pnv;
    }

    /** Types the code the phone-code stand-in issued for the number into the screen's pin input. */
    private static void typeIssuedCode(Activity activity) {
        // The code is issued asynchronously, so this waits both for a code under "+12015550123"
        // and for the pin row to be visible before typing.
        StartFlow.runUntil(() -> PhoneAuthProvider.getLastCodeSentTo("+" + CC + NUMBER) != null
                && activity.findViewById(R.id.llOtp).isShown(), WAIT);
        // Typing into the hidden pin field feeds the code boxes.
        type(activity, R.id.pin_hidden_edittext, PhoneAuthProvider.getLastCodeSentTo("+" + CC + NUMBER));
    }

    /** Leaves onboarding when it shows, and runs on to MainActivity. */
    private static MainActivity runToMain() {
        // A new user sees onboarding before MainActivity, and one who has seen it goes straight to
        // main; waiting for either covers both paths.
        StartFlow.runUntil(() -> StartFlow.current(MainActivity.class) != null || StartFlow.current(OnBoardingScreen.class) != null, WAIT);
        OnBoardingScreen onBoarding = StartFlow.current(OnBoardingScreen.class);
        // Three taps on Next are what this flow needs to leave onboarding; when onboarding is
        // skipped no tap is made.
        if (onBoarding != null) {
            click(onBoarding, R.id.btnOnBoardingNext);
            click(onBoarding, R.id.btnOnBoardingNext);
            click(onBoarding, R.id.btnOnBoardingNext);
        }
        return StartFlow.runUntilAt(MainActivity.class, WAIT);
    }

    @Test
    public void newUserVerifiesTheNumberSignsUpAndSeesOnboardingBeforeMain() {
        PhoneNumberVerificationActivity pnv = enterNumber();
        Dialog confirm = StartFlow.runUntilDialog(WAIT);
        // An unknown number asks for confirmation first; no code is sent until OK is pressed.
        assertNotNull("the unknown number is confirmed before a code is sent", confirm);
        clickInDialog(confirm, R.id.btnOk);
        typeIssuedCode(pnv);
        click(pnv, R.id.btnSubmitOtp);
        Dialog verified = StartFlow.runUntilDialog(WAIT);
        clickInDialog(verified, R.id.btnPositive);

        Registration registration = StartFlow.runUntilAt(Registration.class, WAIT);
        // Registration shows the number it received as "1-2015550123", code and number joined by a
        // hyphen.
        assertEquals(CC + "-" + NUMBER, ((TextView) registration.findViewById(R.id.tvPhoneNumber)).getText().toString());
        type(registration, R.id.etUserName, "Asha");
        type(registration, R.id.etEmailId, "asha@example.com");
        type(registration, R.id.etPassword, "secret1");
        click(registration, R.id.btnRegisterAction);

        OnBoardingScreen onBoarding = StartFlow.runUntilAt(OnBoardingScreen.class, WAIT);
        assertNotNull("a new user sees onboarding", onBoarding);
        assertNotNull(runToMain());
        // Passing onboarding stores false under the isShowOnBoardingScreen key; the default of
        // true would make the assertion fail if nothing was stored.
        assertFalse(PreferenceHelper.getBoolean(App.getInstance().getString(R.string.isShowOnBoardingScreen), true));
        UserDetails profile = ProfileDetailsVM.getProfileDetails();
        assertTrue(profile.loggedIn);
        assertEquals("Asha", profile.name);
        // The profile keeps the national number without the country code.
        assertEquals(NUMBER, profile.phoneNumber);
    }

    @Test
    public void returningUserLogsInWithThePassword() {
        // Seeding the number first makes phone verification route to the password login instead of
        // sign-up.
        BackendServer.addUser(CC + NUMBER, "Ravi", "secret1", "ravi@example.com");
        enterNumber();
        Login login = StartFlow.runUntilAt(Login.class, WAIT);
        assertNotNull("a known number goes to the password login", login);
        type(login, R.id.etPassword, "secret1");
        click(login, R.id.btnLoginAction);

        assertNotNull(runToMain());
        assertEquals("Ravi", ProfileDetailsVM.getProfileDetails().name);
        assertTrue(ProfileDetailsVM.getProfileDetails().loggedIn);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndLeadsBackToLogin() {
        BackendServer.addUser(CC + NUMBER, "Ravi", "secret1", "ravi@example.com");
        enterNumber();
        Login login = StartFlow.runUntilAt(Login.class, WAIT);
        type(login, R.id.etPassword, "wrong-password");
        click(login, R.id.btnLoginAction);

        Dialog error = StartFlow.runUntilDialog(WAIT);
        assertNotNull(error);
        // The dialog shows the server's own error text, not a message built in the app.
        assertEquals("Invalid password", dialogText(error));
        clickInDialog(error, R.id.btnPositive);
        assertNotNull(StartFlow.runUntilAt(Login.class, WAIT));
        // A failed login leaves no cached profile, so nothing counts as signed in.
        assertNull(ProfileDetailsVM.getProfileDetails());
    }

    @Test
    public void loginChecksThePasswordBeforeSending() {
        // Login is opened directly with its extras; no server is consulted because both attempts
        // below fail local checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login.class)
                .putExtra("phoneNumber", NUMBER).putExtra("ccp", CC);
        Login login = StartFlow.launch(Login.class, intent);
        TextInputLayout passwordLayout = login.findViewById(R.id.inputLayoutPassword);

        click(login, R.id.btnLoginAction);
        // An empty password shows the enter-password error inside the input layout.
        assertTrue(StartFlow.visibleTexts(passwordLayout).contains(login.getString(R.string.ERROR_TEXT_ENTER_PASSWORD)));

        type(login, R.id.etPassword, "abc");
        click(login, R.id.btnLoginAction);
        // "abc" is non-empty but fails the password validation, so the second error appears
        // instead.
        assertTrue(StartFlow.visibleTexts(passwordLayout).contains(login.getString(R.string.ERROR_TEXT_PASSWORD_VALIDATION)));
        // No activity was started, proving neither attempt left the screen or reached the server.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsResetWithTheCodeThenUsedToLogIn() {
        // The user starts with "old-secret"; logging in with "new-secret" at the end proves the
        // server stored the reset.
        BackendServer.addUser(CC + NUMBER, "Ravi", "old-secret", "ravi@example.com");
        enterNumber();
        Login login = StartFlow.runUntilAt(Login.class, WAIT);
        click(login, R.id.tvForgotPassword);

        ForgotPassword forgot = StartFlow.runUntilAt(ForgotPassword.class, WAIT);
        click(forgot, R.id.btnSendOtpAction);
        typeIssuedCode(forgot);
        click(forgot, R.id.btnVerifyOtp);
        Dialog verified = StartFlow.runUntilDialog(WAIT);
        clickInDialog(verified, R.id.btnPositive);
        type(forgot, R.id.etNewPassword, "new-secret");
        // "new-secrets" differs from the new password by one letter, so submitting must stop at
        // the mismatch dialog without calling the server.
        type(forgot, R.id.etConfirmNewPassword, "new-secrets");
        click(forgot, R.id.btnSubmitOtp);
        Dialog mismatch = StartFlow.runUntilDialog(WAIT);
        assertEquals("The confirmation does not match the new password. Please enter the same password in both fields.",
                dialogText(mismatch));
        clickInDialog(mismatch, R.id.btnPositive);
        // Only once the two fields match does submit send the reset and lead back to login.
        type(forgot, R.id.etConfirmNewPassword, "new-secret");
        click(forgot, R.id.btnSubmitOtp);

        login = StartFlow.runUntilAt(Login.class, WAIT);
        assertNotNull("a reset password leads back to login", login);
        type(login, R.id.etPassword, "new-secret");
        click(login, R.id.btnLoginAction);
        assertNotNull(runToMain());
        assertTrue(ProfileDetailsVM.getProfileDetails().loggedIn);
    }

    @Test
    public void signedInUserRelaunchingGoesStraightToMain() {
        BackendServer.addUser(CC + NUMBER, "Ravi", "secret1", "ravi@example.com");
        // StartFlow.signIn stores a logged-in session before the app is launched, the state a
        // relaunch starts from.
        assertTrue(StartFlow.signIn(CC, NUMBER, "secret1").loggedIn);

        StartFlow.launch(SplashScreen.class, launcher());
        // Waiting for either screen turns a wrong route into a failed assertion rather than a
        // timeout.
        StartFlow.runUntil(() -> StartFlow.current(MainActivity.class) != null
                || StartFlow.current(PhoneNumberVerificationActivity.class) != null, WAIT);
        assertNotNull(StartFlow.current(MainActivity.class));
    }

    @Test
    public void imageSharedToTheAppReachesMainAsItsData() {
        BackendServer.addUser(CC + NUMBER, "Ravi", "secret1", "ravi@example.com");
        StartFlow.signIn(CC, NUMBER, "secret1");
        // A content URI alone is enough; only its passing from screen to screen is checked, not
        // the image.
        Uri image = Uri.parse("content://media/external/images/media/42");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image);

        // A share intent goes through SplashScreen like a launch, and the URI must reach
        // MainActivity and then the image picker as intent data.
        StartFlow.launch(SplashScreen.class, share);
        StartFlow.runUntil(() -> StartFlow.find(CCImagePicker.class) != null, WAIT);
        MainActivity main = StartFlow.find(MainActivity.class);
        assertNotNull(main);
        assertEquals(image, main.getIntent().getData());
        assertEquals("the shared image goes on to the picker", image, StartFlow.find(CCImagePicker.class).getIntent().getData());
    }
}
