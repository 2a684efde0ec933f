/*
 * Decides where the app goes when it starts. onCreate reads the intent extras and the stored
 * profile, then does one of three things: it finishes at once, it waits for login events, or it
 * schedules a delayed jump to the main screen, onboarding or phone verification. Login outcomes
 * are handled in two ways: through this activity's LoginCallback.onResponse, and through EventBus
 * events (a Retrofit login Response or a Throwable). Those events are delivered on the main thread
 * while the activity is registered, between onResume and onPause. A failed login is matched, by
 * words in the server's error text, to one of several dialogs, all held in the shared dialog
 * field.
 */
package com.mimefen.smartdevices.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.response.LoginResponse;
import com.mimefen.smartdevices.callback.LoginCallback;
import com.mimefen.smartdevices.database.ErrorEvent;
import com.mimefen.smartdevices.database.UserDetails;
import com.mimefen.smartdevices.db.contacts.ContactsVM;
import com.mimefen.smartdevices.syncadapter.AccountUtils;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CCGlide;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.utils.LoginUtils;
import com.mimefen.smartdevices.utils.PreferenceHelper;
import com.mimefen.smartdevices.utils.ServiceHelper;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;
import com.crashlytics.android.Crashlytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import io.fabric.sdk.android.Fabric;
import retrofit2.Response;

public class SplashScreen extends AppCompatActivity implements LoginCallback {

    /**
     * Static, so it is shared by every instance in the process. If one launch passes
     * TIME_OUT=2000, a later launch with no extra still waits 2000 ms instead of the default 500.
     */
    private static int timeOutMillis = 500;
    private static String logTag = SplashScreen.class.getSimpleName();

    UserDetails profile;

    private String phoneNumber = "", countryCode = "";
    AlertDialog dialog;
    private boolean showOnBoarding = true;

    /**
     * Stays null unless the app was opened by an image share. It is later passed to MainActivity
     * with setData, so a plain launch sends no data.
     */
    private Uri sharedImageUri = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash_screen);
        ImageView ivLogo = findViewById(R.id.ivLogo);

        ContactsVM.initialize();

        /** Check to see if this app was opened from an 'Image Uri' **/
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // The type is checked for null before startsWith, because a send intent may carry no MIME
        // type.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                /** If we have, get the Uri that is stored in the "stream" extra. **/
                sharedImageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                ProfileDetailsVM.onImageShared();
            }
        }

        /** If we just switched the tab to Activity, do not handle the profile again. **/
        if (getIntent().getBooleanExtra(App.getInstance().getResources().getString(R.string.isFromTabSwitch), false)) {
            // A tab switch only notifies the listener, if one is set, and closes the screen. It
            // returns before the timeout, profile and login logic run.
            if (ProfileDetailsVM.profileListener != null)
                ProfileDetailsVM.profileListener.onTabSwitched();

            finish();
            return;
        }

        // This must be read after the tab-switch exit and before any postDelayed call below,
        // because every delayed navigation uses it.
        timeOutMillis = getIntent().getIntExtra("TIME_OUT", timeOutMillis);

        /** The profile obtained here can be null. In this case,
         * a login is requested if a phone number is stored, OR
         * the loggedIn check will be done. **/
        profile = ProfileDetailsVM.getProfileDetails();

        boolean isFromOnBoardingScreen = getIntent().
                getBooleanExtra
                        (this.getResources().getString(R.string.isFromOnBoardingScreen), false);

        boolean isFromLogin = getIntent().getBooleanExtra("isFromLogin", false);

        boolean isFromRegistration = getIntent().getBooleanExtra("isFromRegistration", false);

        // Coming from registration, nothing is scheduled. The screen only listens on the bus and
        // waits for the login Response or Throwable events handled below.
        if (isFromRegistration) {
            registerEventBus();
            return;
        }

        /** Get the user's phone number and country code **/
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        countryCode = getIntent().getStringExtra("ccp");

        /* Load the splash screen image */
        CCGlide.loadResourceImage(App.getInstance(), R.drawable.splash, ivLogo);

        /**
         * Show the splash screen for the time out, then open the main activity
         * or the phone number verification depending on the previous login state.
         */

        if (isFromOnBoardingScreen == true) {
            // The onboarding flag takes priority. When it is false and isFromLogin is true, no
            // branch runs and the screen waits for bus events, just as in the registration case.
            new Handler().postDelayed(this::openMainActivity, timeOutMillis);
        } else if (isFromLogin != true) {

            if (profile != null) {

                // A stored profile decides the route alone: logged in goes to the main session,
                // otherwise to phone verification. Both happen after the timeout.
                if (profile.loggedIn)
                    new Handler().postDelayed(this::startLoggedInSession, timeOutMillis);
                else
                    new Handler().postDelayed(this::showPhoneVerificationLoggedOut, timeOutMillis);
            } else {

                // Without a profile, a silent login is tried only when no request is already
                // running and a phone number is stored. The activity passes itself as the
                // callback, so the result comes back through onResponse or the bus events.
                // Otherwise the screen falls back to phone verification.
                if (LoginUtils.requestStatus == LoginUtils.RequestStatus.NOT_REQUESTING &&
                        !PreferenceHelper.getString("user_login_phone_number", "").isEmpty())
                    LoginUtils.login(this,
                            "", "", "");
                else
                    new Handler().postDelayed(this::showPhoneVerification, timeOutMillis);

            }
        }
    }

    /**
     * Opens the main activity, passing on any shared image.
     */
    private void openMainActivity() {
        Intent intent = new Intent(App.getInstance(), MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a second
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setData(sharedImageUri);
        startActivity(intent);
        finish();
    }

    /**
     * Services are reset and crash reporting is set up before the main screen starts. The sync
     * account is also set up here, but not on the onboarding path.
     */
    private void startLoggedInSession() {
        ServiceHelper.resetServices();
        setupCrashlytics();
        Intent intent = new Intent(App.getInstance(), MainActivity.class);
        intent.setData(sharedImageUri);
        AccountUtils.setupSyncAccount(App.getInstance(), false);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    private void showPhoneVerificationLoggedOut() {
        startActivity(new Intent(App.getInstance(), PhoneNumberVerificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }

    /**
     * Reached when there is no profile and no silent login was attempted.
     */
    private void showPhoneVerification() {
        startActivity(new Intent(App.getInstance(), PhoneNumberVerificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }

    private void setupCrashlytics() {
        Fabric.with(App.getInstance(), new Crashlytics());

        // The profile is read again instead of using the one from onCreate, which may have been
        // null or outdated before the login finished.
        profile = ProfileDetailsVM.getProfileDetails();
        // User identity is sent to crash reports only for a logged-in profile. Otherwise
        // Crashlytics runs without user details.
        if (profile != null && profile.loggedIn) {
            Crashlytics.setUserIdentifier(profile.phoneNumber);
            Crashlytics.setUserName(profile.name);
            Crashlytics.setUserEmail(profile.email);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is guarded by isRegistered, so this call is harmless after onCreate has
        // already registered in the registration case.
        registerEventBus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterEventBus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Response<LoginResponse> response) {

        // Logs every login response, successful or not, with its HTTP code, through the error log
        // channel.
        AppLogger.getInstance(App.getInstance()).logError(logTag, "Success " + response.code() + ", is successful " + response.isSuccessful());
        if (response.isSuccessful()) {
            // Success is delayed by the same timeout, so the splash image stays visible before
            // onboarding or the main screen opens.
            new Handler().postDelayed(this::onLoginSuccess, timeOutMillis);
        } else {
            String errorMessage = "Unable to connect\nPlease try again.";
            // If the error body cannot be read or has no "error" key, the catch keeps the default
            // message.
            try {
                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                errorMessage = jsonObject.getString("error");
            } catch (Exception e) {
            }

            // The error is posted to other bus subscribers, and handleLoginError is also called
            // directly, so this screen does not depend on receiving its own post.
            EventBus.getDefault().post(new ErrorEvent(errorMessage));
            if (dialog != null)
                dialog.dismiss();

            // Any dialog already open is dismissed first, because the handler below replaces the
            // shared dialog field.
            handleLoginError(new ErrorEvent(errorMessage));
        }
    }

    /**
     * Shows onboarding while the preference asks for it, otherwise opens the main activity.
     */
    private void onLoginSuccess() {

        ServiceHelper.resetServices();
        setupCrashlytics();

        showOnBoarding = PreferenceHelper.getBoolean(App.getInstance().getResources().getString(R.string.isShowOnBoardingScreen), true);

        /** The onboarding screen is shown only while the preference asks for it. **/

        if (showOnBoarding) {
            Intent intent = new Intent(SplashScreen.this, OnBoardingScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            openMainActivity();
        }
    }

    /**
     * This will be called when login returns failure response
     *
     * @param errorEvent Error event contains error message
     */
    private void handleLoginError(final ErrorEvent errorEvent) {
        String dialogDesc = errorEvent.getValue();

        // Matching is case-insensitive and checked in order: password, then mobile number, then
        // otp validation. For example, "Invalid Password" opens the password dialog even if it
        // also mentions a mobile number.
        if (dialogDesc.toLowerCase().contains("password")) {
            String dialogTitle = getString(R.string.DIALOG_MESSAGE_TITLE);
            String dialogBtnNegativeLabel = getString(R.string.DIALOG_CANCEL);
            runOnUiThread(() -> showPasswordErrorDialog(dialogTitle, dialogDesc,
                    view -> onPasswordErrorClick(view), dialogBtnNegativeLabel));
        } else if (dialogDesc.toLowerCase().contains("mobile number")) {
            // When no phone number came in the intent, the title is left empty and the wording
            // changes so it still reads as a sentence.
            String phone, dialogDescPlus;
            if (this.phoneNumber != null) {
                phone = this.phoneNumber;
                dialogDescPlus = "is not registered with EXAMPLECO. Do you want to register it?";
            } else {
                phone = "";
                dialogDescPlus = "Number not registered with EXAMPLECO. Do you want to register it?";
            }

            // The phone number is passed as the dialog title, so the description continues it, as
            // in "<number> is not registered ...".
            runOnUiThread(() -> showRegisterDialog(phone, dialogDescPlus,
                    view -> onRegisterNoClick(view),
                    view -> onRegisterYesClick(view),
                    "No",
                    "Yes"));
        } else if (dialogDesc.toLowerCase().contains("otp validation")) {
            String dialogTitle = getString(R.string.DIALOG_MESSAGE_TITLE);
            String dialogBtnNegativeLabel = getString(R.string.DIALOG_OK);
            runOnUiThread(() -> showOtpErrorDialog(dialogTitle, dialogDesc,
                    view -> onOtpErrorClick(view),
                    dialogBtnNegativeLabel));
        } else {
            String dialogTitle = getString(R.string.DIALOG_MESSAGE_TITLE);
            String dialogBtnNegativeLabel = getString(R.string.DIALOG_OK);
            runOnUiThread(() -> showErrorDialog(dialogTitle, dialogDesc,
                    view -> onErrorDialogClick(view),
                    dialogBtnNegativeLabel));
        }
    }

    /**
     * The click does nothing unless a dialog exists. Otherwise it reopens Login with the phone
     * number and country code from the intent.
     */
    private void onPasswordErrorClick(final View view) {
        if (dialog != null) {
            dialog.dismiss();
            Intent intent = new Intent(SplashScreen.this, Login.class);
            intent.putExtra("phoneNumber", phoneNumber);
            intent.putExtra("ccp", countryCode);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getInstance().startActivity(intent);
            finish();
        }
    }

    private void showPasswordErrorDialog(String dialogTitle, String dialogDesc, View.OnClickListener listener, String negativeBtnLabel) {
        dialog = DialogHelper.createSingleButtonDialog(this, dialogTitle, dialogDesc, listener, negativeBtnLabel);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Declining registration closes the splash screen, leaving no screen from this flow on top.
     */
    private void onRegisterNoClick(final View view) {
        dialog.hide();
        finish();
    }

    /**
     * Registration receives the same phone number and country code extras, so the user does not
     * have to enter them again.
     */
    private void onRegisterYesClick(final View view) {

        Intent intent = new Intent(SplashScreen.this, Registration.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("ccp", countryCode);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        dialog.hide();
        finish();
    }

    private void showRegisterDialog(String dialogTitle, String dialogDesc, View.OnClickListener noListener, View.OnClickListener yesListener, String noBtn, String yesBtn) {
        dialog = DialogHelper.createDoubleButtonDialog(this, dialogTitle, dialogDesc, noListener, yesListener, noBtn, yesBtn);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * OTP failure sends the user back to phone verification to request a new code.
     */
    private void onOtpErrorClick(final View view) {
        if (dialog != null) {
            Intent intent = new Intent(SplashScreen.this, PhoneNumberVerificationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            dialog.dismiss();
            finish();
        }
    }

    private void showOtpErrorDialog(String dialogTitle, String dialogDesc, View.OnClickListener listener, String negativeBtnLabel) {
        dialog = DialogHelper.createSingleButtonDialog(this, dialogTitle, dialogDesc, listener, negativeBtnLabel);
        dialog.show();
    }

    private void onErrorDialogClick(final View view) {
        if (dialog != null) {
            dialog.dismiss();
            finish();
        }
    }

    private void showErrorDialog(String dialogTitle, String dialogDesc, View.OnClickListener listener, String negativeBtnLabel) {
        dialog = DialogHelper.createSingleButtonDialog(this, dialogTitle, dialogDesc, listener, negativeBtnLabel);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Handles a login request that failed without any HTTP response. The dialog's only button
     * closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Throwable t) {

        AppLogger.getInstance(App.getInstance()).logError(logTag, "Failure");

        if (dialog != null)
            dialog.dismiss();

        String dialogTitle = getString(R.string.DIALOG_SERVER_ERROR_TITLE);
        String dialogDesc = getString(R.string.DIALOG_SERVER_ERROR_MESSAGE);
        String negativeBtnLabel = getString(R.string.DIALOG_CANCEL);

        dialog = DialogHelper.createSingleButtonDialog(this,
                dialogTitle,
                dialogDesc,
                view -> onServerErrorClick(view),
                negativeBtnLabel);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void onServerErrorClick(final View view) {
        if (dialog != null) {
            dialog.dismiss();
            finish();
        }
    }

    /**
     * Register the event bus callbacks
     */
    public void registerEventBus() {
        // The isRegistered check is needed because registering an already registered subscriber
        // would throw in EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unregister the event bus callbacks
     */
    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * This is a response sent by LoginUtils
     */
    @Override
    public void onResponse(boolean onLoggedIn) {

        // Only a true result is handled. A false result leaves the screen waiting.
        if (onLoggedIn) {
            setupCrashlytics();
            ServiceHelper.resetServices();
            startActivity(new Intent(App.getInstance(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).setData(sharedImageUri));
            finish();
        }
    }
}
