/*
 * Runs the login screen: it shows the number and country code passed in by the caller, takes a
 * password, checks it and hands the credentials to LoginUtils.login before moving on to
 * SplashScreen. On creation it first tries an automatic login, from a phone number and password
 * saved in preferences or, failing that, from a profile already marked as logged in. Each login
 * path builds the shared loginRequest field and starts a request only while
 * LoginUtils.requestStatus is NOT_REQUESTING, so a request already in flight is not duplicated.
 * The activity is registered on EventBus from onCreate until onDestroy so that ErrorEvent messages
 * can clear a rejected password, and as a LoginCallback it closes itself when onResponse reports
 * success.
 */
package com.mimefen.smartdevices.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.request.LoginRequest;
import com.mimefen.smartdevices.callback.LoginCallback;
import com.mimefen.smartdevices.database.ErrorEvent;
import com.mimefen.smartdevices.database.UserDetails;
import com.mimefen.smartdevices.ui.utils.PermissionUtils;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.DateTimeUtils;
import com.mimefen.smartdevices.utils.LoginUtils;
import com.mimefen.smartdevices.utils.PreferenceHelper;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Login extends AppCompatActivity implements LoginCallback {

    Button loginButton;

    EditText mobileNumberInput;

    EditText passwordInput;

    TextView forgotPasswordText;
    TextView newUserText;
    LoginRequest loginRequest;
    TextInputLayout passwordLayout;
    /**
     * Tracks which of the two input types the password field currently uses; handlePasswordTouch
     * flips it together with the field's input type and its right-hand icon.
     */
    private boolean passwordVisible = false;
    private ImageView editNumberIcon;

    /**
     * Both default to empty and are replaced from intent extras in onCreate; they are forwarded to
     * the other screens, and countryCode + phoneNumber forms the login id.
     */
    String phoneNumber = "";
    String countryCode = "";
    /**
     * The two values that handlePasswordTouch swaps between; onCreate sets the literal 129
     * directly, which matches the hidden value.
     */
    final int passwordVisibleInputType = 145;
    final int passwordHiddenInputType = 129;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getTheme().applyStyle(R.style.login, true);
        // The null checks keep the empty defaults, so the format call below never sees null; for
        // example ccp "1" and phoneNumber "5550100" display as "+15550100".
        if (getIntent().getStringExtra("phoneNumber") != null) {
            phoneNumber = getIntent().getStringExtra("phoneNumber");
        }
        if (getIntent().getStringExtra("ccp") != null) {
            countryCode = getIntent().getStringExtra("ccp");
        }
        loginButton = (Button) findViewById(R.id.btnLoginAction);
        mobileNumberInput = (EditText) findViewById(R.id.etMobileNumber);
        passwordInput = (EditText) findViewById(R.id.etPassword);
        forgotPasswordText = (TextView) findViewById(R.id.tvForgotPassword);
        newUserText = (TextView) findViewById(R.id.tvNewUser);
        passwordLayout = (TextInputLayout) findViewById(R.id.inputLayoutPassword);
        editNumberIcon = (ImageView) findViewById(R.id.ivEditNumber);
        // The right-hand drawable set here is what handlePasswordTouch measures through
        // getCompoundDrawables()[2], so the toggle depends on a right drawable always being
        // present.
        passwordInput.setCompoundDrawablesWithIntrinsicBounds(App.getAppContext().getResources().getDrawable(R.drawable.ic_lock), null, App.getAppContext().getResources().getDrawable(R.drawable.ic_hide_password), null);
        passwordInput.setInputType(129);

        passwordLayout.setErrorEnabled(false);
        mobileNumberInput.setText(String.format("+%s%s", countryCode.toString(), phoneNumber.toString()));
        passwordInput.requestFocus();
        if (passwordLayout.getEditText() != null)
            passwordLayout.getEditText().setHint(getResources().getString(R.string.layoutTextPassword));
        // Paired with the unregister in onDestroy; while registered, onEvent receives ErrorEvent
        // posts.
        EventBus.getDefault().register(this);
        editNumberIcon.setOnClickListener(this::openVerification);
        mobileNumberInput.setOnClickListener(this::clearPasswordFocus);
        mobileNumberInput.setOnEditorActionListener(this::handleNumberEditorAction);
        passwordInput.setOnEditorActionListener(this::handlePasswordEditorAction);
        passwordInput.setOnTouchListener(this::handlePasswordTouch);

        // profile of a user who is already logged in, if any
        UserDetails userDetails = ProfileDetailsVM.getProfileDetails();

        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The lengths before and after each edit are stored in the fields previousLength
                // and currentLength.
                previousLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentLength = s.length();
                if (currentLength > previousLength) {
                } else if (currentLength < previousLength) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any edit to the password clears the error and restores the normal hint colour
                // that attemptLogin or onEvent may have changed.
                passwordLayout.setErrorEnabled(false);
                passwordInput.setHintTextColor(getResources().getColor(R.color.etTextColor));

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

        });
        loginButton.setOnClickListener(this::attemptLogin);
        forgotPasswordText.setOnClickListener(this::openForgotPassword);

        //If there is a locally stored password, autologin

        String storedPhoneNumber = PreferenceHelper.getString("user_login_phone_number", "");
        String storedPassword = PreferenceHelper.getString("loginUserPassword", "");

        // Both saved values must be non-empty; only when they are not is the logged-in profile
        // tried in the else branch.
        if (!storedPhoneNumber.isEmpty() && !(storedPassword.isEmpty())) {
            AppLogger appLogger = AppLogger.getInstance(App.getAppContext());
            appLogger.logError("LoginFromSharedPreference", "User Name " + storedPhoneNumber);

            loginRequest = new LoginRequest(storedPhoneNumber,
                    storedPassword,
                    App.getAppContext().getResources().getString(R.string.provider),
                    DateTimeUtils.defaultTimeZoneId(),
                    95);
            // Skips the call if a login request is already running, so repeated onCreate calls do
            // not start a second one.
            if (LoginUtils.requestStatus == LoginUtils.RequestStatus.NOT_REQUESTING) {
                LoginUtils.login(Login.this, "", "", "");
            }
            // The splash screen is launched from the application context, which is why
            // FLAG_ACTIVITY_NEW_TASK is needed; the isFinishing check avoids a second launch if
            // this activity is already closing.
            if (!isFinishing()) {
                Intent nextActivity = new Intent(Login.this, SplashScreen.class);
                nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                nextActivity.putExtra("isFromLogin", true);
                nextActivity.putExtra("phoneNumber", PreferenceHelper.getString("loginUserPhoneNumber", ""));
                App.getAppContext().startActivity(nextActivity);
                finish();
            }
        } else if (userDetails != null && userDetails.loggedIn) {
            AppLogger appLogger = AppLogger.getInstance(App.getAppContext());
            appLogger.logError("Login", userDetails.phoneNumber);

            // Copies the profile into preferences under the same key names that the first branch
            // reads, each through its own edit and apply.
            SharedPreferences preferences = App.getAppContext().getSharedPreferences(App.getAppContext().getResources().getString(R.string.preference), Context.MODE_PRIVATE);
            preferences.edit().putString("loginUserPhoneNumberCCFormat", userDetails.getCountryCode() + userDetails.getPhoneNumber()).apply();
            preferences.edit().putString("loginUserPhoneNumber", userDetails.phoneNumber).apply();
            preferences.edit().putString("user_login_phone_number", userDetails.getCountryCode() + userDetails.getPhoneNumber()).apply();
            preferences.edit().putString("loginUserPassword", userDetails.password).apply();

            // The login id is the country code followed by the number, for example "1" + "5550100"
            // gives "15550100", with no plus sign.
            loginRequest = new LoginRequest(userDetails.getCountryCode() + userDetails.phoneNumber,
                    userDetails.password,
                    App.getAppContext().getResources().getString(R.string.provider),
                    DateTimeUtils.defaultTimeZoneId(),
                    95);
            if (LoginUtils.requestStatus == LoginUtils.RequestStatus.NOT_REQUESTING) {
                LoginUtils.login(Login.this, userDetails.phoneNumber, userDetails.getCountryCode() + userDetails.phoneNumber, loginRequest.password);
            }
            if (!isFinishing()) {
                Intent nextActivity = new Intent(Login.this, SplashScreen.class);
                nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                nextActivity.putExtra("isFromLogin", true);
                nextActivity.putExtra("phoneNumber", userDetails.phoneNumber);
                App.getAppContext().startActivity(nextActivity);
                finish();
            }
        }
    }

    /**
     * Hands the current number back to the verification screen and finishes, so going back does
     * not return to this login screen.
     */
    private void openVerification(View view) {
        Intent intent = new Intent(Login.this, PhoneNumberVerificationActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("ccp", countryCode);
        startActivity(intent);
        finish();
    }

    private void clearPasswordFocus(View view) {
        passwordInput.clearFocus();
    }

    /**
     * Enter or the Next action moves focus to the password; true is returned for every action, so
     * the field never handles one itself.
     */
    private boolean handleNumberEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_NEXT) {
            // the user is done typing.

            mobileNumberInput.clearFocus();
            passwordInput.requestFocus();

        }
        return true;
    }

    /**
     * Only Done hides the keyboard, but true is still returned for every action.
     */
    private boolean handlePasswordEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // the user is done typing.
            CommonUtils.hideKeyboard(passwordInput);
        }
        return true;
    }

    /**
     * Handles taps on the password field's right-hand icon, which toggles between hidden and
     * visible text.
     */
    private boolean handlePasswordTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // A release counts as an icon tap when its x lies within one drawable width of the
            // field's right edge; with a right edge of 1000 and an icon 48 wide, any x from 952 up
            // counts.
            if (motionEvent.getRawX() >= (passwordInput.getRight() - passwordInput.getCompoundDrawables()[2].getBounds().width())) {
                // tap on the right-hand icon toggles password visibility

                mobileNumberInput.clearFocus();
                passwordInput.requestFocus();
                if (!passwordVisible) {
                    passwordInput.setInputType(passwordVisibleInputType);
                    passwordVisible = true;
                    passwordInput.setCompoundDrawablesWithIntrinsicBounds(App.getAppContext().getResources().getDrawable(R.drawable.ic_lock), null, App.getAppContext().getResources().getDrawable(R.drawable.ic_show_password), null);
                } else {
                    passwordInput.setInputType(passwordHiddenInputType);
                    passwordVisible = false;
                    passwordInput.setCompoundDrawablesWithIntrinsicBounds(App.getAppContext().getResources().getDrawable(R.drawable.ic_lock), null, App.getAppContext().getResources().getDrawable(R.drawable.ic_hide_password), null);
                }
                // Changing the input type moves the cursor, so it is put back at the end of the
                // text.
                passwordInput.setSelection(passwordInput.getText().length());
                return true;
            }
        }
        // Touches that are not on the icon return false, so the EditText still handles them
        // normally.
        return false;
    }

    /**
     * Validation runs in three tiers: an empty field turns the hints red, a text that is too short
     * shows an error, and only input that passes both starts the login.
     */
    private void attemptLogin(View view) {
        if (TextUtils.isEmpty(passwordInput.getText().toString()) || TextUtils.isEmpty(mobileNumberInput.getText().toString())) {
            //Check if mobileNumberField is set
            if (TextUtils.isEmpty(mobileNumberInput.getText().toString())) {
                //Set hint color to Red
                mobileNumberInput.setHintTextColor(Color.RED);
            }
            //Check if password field is set
            // if not set, show an error
            if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                //Set hint color to Red
                passwordInput.setHintTextColor(Color.RED);
                passwordLayout.setError(getString(R.string.ERROR_TEXT_ENTER_PASSWORD));
            }

        } else if (passwordInput.getText().toString().length() < 6 || mobileNumberInput.getText().toString().length() < 8) {
            //Password or phone number is too short
            if (passwordInput.getText().toString().length() < 6) {
                passwordInput.setText("");
                passwordLayout.setError(getString(R.string.ERROR_TEXT_PASSWORD_VALIDATION));
                passwordInput.setHintTextColor(Color.RED);
            }
        } else {
            // The splash screen is started and this activity finished before the request is built,
            // and the login id comes from the intent values, not from the number field's current
            // text.
            if (!isFinishing()) {
                Intent nextActivity = new Intent(Login.this, SplashScreen.class);
                nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                nextActivity.putExtra("phoneNumber", phoneNumber);
                nextActivity.putExtra("ccp", countryCode);
                nextActivity.putExtra("isFromLogin", true);
                App.getAppContext().startActivity(nextActivity);
                finish();
            }
            loginRequest = new LoginRequest(countryCode + phoneNumber,
                    passwordInput.getText().toString(),
                    App.getAppContext().getResources().getString(R.string.provider),
                    DateTimeUtils.defaultTimeZoneId(),
                    95);
            if (LoginUtils.requestStatus == LoginUtils.RequestStatus.NOT_REQUESTING) {
                LoginUtils.login(Login.this, phoneNumber, countryCode + phoneNumber, loginRequest.password);
            }

        }


    }

    /**
     * Passes the same number and country code to the reset screen and finishes this one.
     */
    private void openForgotPassword(View view) {
        Intent intent = new Intent(Login.this, ForgotPassword.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("ccp", countryCode);
        startActivity(intent);
        finish();
    }

    /**
     * Reads the SIM's line number, removes spaces and a single leading 0, and keeps only the
     * national part; any exception, including one from a missing number, is logged and leaves the
     * field empty.
     */
    private void fillPhoneNumberFromSim() {
        String simNumber = "";
        if (simNumber.isEmpty()) {
            //read the number from SIM
            try {
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String sim1 = tm.getLine1Number().replace(" ", "");
                //remove leading 0
                if (sim1.startsWith("0"))
                    sim1 = sim1.substring(1, sim1.length());
                //Parse the number and take the number part without the country code
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                // Parsing with an empty region only succeeds for a number in international form;
                // otherwise it throws, and the catch clears the result.
                simNumber = String.valueOf(phoneUtil.parse(sim1, "").getNationalNumber());

            } catch (Exception e) {
                AppLogger.getInstance(App.getAppContext()).logDebug("Login", e.getMessage());
                simNumber = "";
            }
            mobileNumberInput.setText(simNumber);
        } else {
            //Clear the field
            mobileNumberInput.setText("");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionUtils sorts the grants and calls handlePermissionResult with the granted and
        // denied lists.
        PermissionUtils.notifyResult(requestCode, permissions, grantResults, this::handlePermissionResult);
    }

    private void handlePermissionResult(int requestCode, List grantedList, List deniedList) {
        // The SIM number is read only when no requested permission was denied.
        if (deniedList.isEmpty())
            fillPhoneNumberFromSim();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the draw-overlay permission request
        if (requestCode == 100 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(this);
        }
    }

    /**
     * Written only by the phone-number TextWatcher in onCreate.
     */
    private int previousLength = 0;
    private int currentLength = 0;

    /**
     * Delivered on the main thread, so the views can be changed directly; any message containing
     * "password", in any letter case, clears the field and shows an error.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ErrorEvent errorEvent) {
        String errorMessage = errorEvent.getValue();
        // The stack trace of the posting thread is logged with the message, to show where the
        // error came from.
        AppLogger.getInstance(App.getAppContext()).logTagged("ErrorMessageOTP", "Message " + errorMessage + " calling from: " + Arrays.toString(Thread.currentThread().getStackTrace()));
        if (errorMessage.toLowerCase().contains("password")) {
            passwordInput.setText("");
            passwordLayout.setError("Enter a valid password");
        }
    }

    @Override
    public void onResponse(boolean isSuccessful) {

        runOnUiThread(() -> finishIf(isSuccessful));
    }

    private void finishIf(boolean successful) {
        // On failure the screen stays open, so the user can correct the input.
        if (successful) finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so no ErrorEvent reaches views that are being torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
