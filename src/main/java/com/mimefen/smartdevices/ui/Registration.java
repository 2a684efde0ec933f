/*
 * Handles sign-up for a phone number passed in through intent extras. The user enters a user name,
 * an optional email and a password. Each press of the register button validates the fields in turn
 * and sends a RegisterRequest through the app's API service. On success, the response handler
 * clears the data store, starts a login through LoginUtils, flags the registration in preferences
 * and launches SplashScreen; this screen finishes once the login reports success through
 * onResponse. A server error message or a network failure is shown in a single-button dialog. The
 * progressDialog field holds whichever dialog is showing, so every dismiss path goes through it.
 */
package com.mimefen.smartdevices.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.request.RegisterRequest;
import com.mimefen.smartdevices.callback.LoginCallback;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.utils.LoginUtils;
import com.mimefen.smartdevices.utils.PreferenceHelper;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Registration extends AppCompatActivity implements LoginCallback {

    /**
     * Input type set when the eye icon reveals the password.
     */
    final int showPasswordInputType = 145;
    /**
     * Input type for hidden text; the same value 129 is set directly in onCreate, so the field
     * starts hidden to match the ic_hide_password icon.
     */
    final int hidePasswordInputType = 129;
    EditText userNameInput, emailInput, passwordInput;
    TextView phoneView, passwordHintView;
    Button registerButton;
    TextInputLayout userNameLayout, emailLayout, passwordLayout;
    /**
     * First holds the "please wait" dialog, then is replaced by the error dialog on failure, so
     * later dismiss calls always hit the dialog on screen.
     */
    private AlertDialog progressDialog;
    private boolean passwordVisible = false;
    /**
     * When true, an empty email is rejected; when false, it may be left blank.
     */
    private boolean emailRequired = false;
    private int attemptCount = 0;
    private int errorCount = 0;
    private String fullPhoneNumber = "";
    private String countryCode = "";
    private String phoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        userNameInput = (EditText) findViewById(R.id.etUserName);
        emailInput = (EditText) findViewById(R.id.etEmailId);
        passwordInput = (EditText) findViewById(R.id.etPassword);
        phoneView = (TextView) findViewById(R.id.tvPhoneNumber);
        registerButton = (Button) findViewById(R.id.btnRegisterAction);
        userNameLayout = (TextInputLayout) findViewById(R.id.inputLayoutUserName);
        emailLayout = (TextInputLayout) findViewById(R.id.inputLayoutEmail);
        passwordLayout = (TextInputLayout) findViewById(R.id.inputLayoutPassword);
        passwordHintView = (TextView) findViewById(R.id.tvPasswordHint);

        userNameLayout.setErrorEnabled(false);
        emailLayout.setErrorEnabled(false);
        passwordLayout.setErrorEnabled(false);

        passwordInput.setCompoundDrawablesWithIntrinsicBounds(
                App.getInstance().getResources().getDrawable(R.drawable.ic_lock), null,
                App.getInstance().getResources().getDrawable(R.drawable.ic_hide_password), null);
        passwordInput.setInputType(129);

        String countryCodeData = getIntent().getStringExtra("ccp");
        if (countryCodeData != null && !countryCodeData.isEmpty()) {
            // The display string joins code and number with a hyphen, but the request uses them
            // joined directly. For example, ccp "44" and phoneNumber "5550100" show "44-5550100"
            // and send "445550100". Without ccp, only the number is shown.
            fullPhoneNumber = countryCodeData + "-";
            countryCode = countryCodeData;
        }

        String phoneNumberData = getIntent().getStringExtra("phoneNumber");
        if (phoneNumberData != null && !phoneNumberData.isEmpty()) {
            fullPhoneNumber += phoneNumberData;
            phoneNumber = phoneNumberData;
        }
        phoneView.setText(fullPhoneNumber);

        setEditorActions();
        setPasswordToggle();

        // Handles the signUp result. Both paths are posted to the UI thread because they dismiss
        // and create dialogs.
        Callback<Object> autoLoginCallback = new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, final Response<Object> response) {
                runOnUiThread(() -> handleResponse(response));
            }

            private void handleResponse(Response<Object> response) {
                if (response.isSuccessful()) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    // Stored data is cleared before the new login starts, so the new account does
                    // not pick up earlier data.
                    App.getInstance().getDataStore().clear();

                    // The outcome comes back through onResponse, which finishes this activity only
                    // when the login succeeds.
                    LoginUtils.login(Registration.this::onResponse,
                            phoneNumber,
                            countryCode + phoneNumber,
                            passwordInput.getText().toString());

                    // This preference flag and the "isFromRegistration" extra tell SplashScreen
                    // that the start came from registration rather than login.
                    PreferenceHelper.putBoolean(App.getInstance().getResources().getString(R.string.intentIsFromRegistration), true);

                    Intent intent = new Intent(Registration.this, SplashScreen.class);
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("isFromLogin", false);
                    intent.putExtra("isFromRegistration", true);
                    App.getInstance().startActivity(intent);
                } else {
                    String error;
                    try {
                        // The error body must be JSON with an "error" key. A missing key, bad JSON
                        // or a null body falls to the catch, and the exception message becomes the
                        // dialog text.
                        JSONObject jObject = new JSONObject(response.errorBody().string());
                        error = jObject.getString("error");
                    } catch (Exception e) {
                        error = e.getMessage();
                    }

                    if (progressDialog != null)
                        progressDialog.dismiss();
                    String title = getString(R.string.DIALOG_MESSAGE_TITLE);
                    String cancel = getString(R.string.DIALOG_CANCEL);
                    View.OnClickListener buttonClick = view -> dismissErrorDialog(view);
                    progressDialog = DialogHelper.createSingleButtonDialog(Registration.this, title, error, buttonClick, cancel);

                    progressDialog.show();
                }
            }

            private void dismissErrorDialog(View view) {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Network or conversion failures show a generic server-error dialog instead of a
                // message from the server.
                t.printStackTrace();
                runOnUiThread(() -> showServerError());
            }

            private void showServerError() {
                if (progressDialog != null)
                    progressDialog.dismiss();
                String title = getString(R.string.DIALOG_SERVER_ERROR_TITLE);
                String message = getString(R.string.DIALOG_SERVER_ERROR_MESSAGE);
                String cancel = getString(R.string.DIALOG_CANCEL);
                View.OnClickListener buttonClick = view -> dismissServerErrorDialog(view);
                progressDialog = DialogHelper.createSingleButtonDialog(Registration.this, title, message, buttonClick, cancel);

                progressDialog.show();
            }

            private void dismissServerErrorDialog(View view) {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        };

        addTextWatchers();
        bindRegisterButton(autoLoginCallback);
    }

    private void clearInputFocus() {
        userNameInput.clearFocus();
        emailInput.clearFocus();
    }

    private void bindRegisterButton(Callback autoLoginCallback) {
        // The callback built in onCreate is reused on every press, so each attempt reports into
        // the same handlers.
        registerButton.setOnClickListener(view -> attemptRegistration(autoLoginCallback, view));
    }

    private void attemptRegistration(Callback autoLoginCallback, View view) {
        // Phone number, user name and password must all be non-empty; otherwise only the name and
        // password fields are flagged below.
        if (!TextUtils.isEmpty(phoneNumber) &&
                !TextUtils.isEmpty(userNameInput.getText().toString()) &&
                !TextUtils.isEmpty(passwordInput.getText().toString())) {

            if (emailInput.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")) {

            } else if (!emailInput.getText().toString().isEmpty()) {
                emailLayout.setError(getString(R.string.ERROR_TEXT_INVALID_EMAIL_ID));
                return;
            } else if (emailRequired) {
                emailLayout.setError(getString(R.string.ERROR_TEXT_ENTER_EMAIL_ID));
                return;
            }

            // Passwords need at least 6 characters, so "abc12" fails. The hint is hidden so the
            // error text takes its place.
            if (passwordInput.getText().toString().length() >= 6) {

            } else {
                passwordLayout.setError(getString(R.string.ERROR_TEXT_PASSWORD_VALIDATION));
                passwordHintView.setVisibility(View.GONE);
                return;
            }

            // The phone number goes to the server as country code plus number with no separator.
            RegisterRequest request = new RegisterRequest(userNameInput.getText().toString(),
                    countryCode + phoneNumber,
                    passwordInput.getText().toString(),
                    emailInput.getText().toString());

            // The request carries the key string resource and the app signature from CommonUtils.
            App.getInstance().apiService.signUp(
                    App.getInstance().getResources().getString(R.string.key),
                    CommonUtils.getAppSignature(
                            App.getInstance().getPackageManager(), App.getInstance().getPackageName()),
                    request).enqueue(autoLoginCallback);

            // Responses are posted to the UI thread, so their handlers run after this progress
            // dialog has been shown.
            progressDialog = DialogHelper.createProgressDialog(Registration.this,
                    getString(R.string.layoutTextPleaseWaitForMoment));
            progressDialog.show();

        } else {
            if (TextUtils.isEmpty(userNameInput.getText().toString())) {
                // The red hint colour is never reset in this class, even after the user types.
                userNameInput.setHintTextColor(Color.RED);
                userNameLayout.setError(getString(R.string.ERROR_TEXT_ENTER_USER_NAME));
            }

            if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                passwordInput.setHintTextColor(Color.RED);
                passwordLayout.setError(getString(R.string.ERROR_TEXT_ENTER_PASSWORD));
            }
        }
    }

    private void addTextWatchers() {
        userNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing turns off the error display. A later setError on TextInputLayout turns it
                // back on, so the validate-and-clear cycle repeats.
                userNameLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                emailLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordLayout.setErrorEnabled(false);
                // Shows the hint again once there is text, undoing the hiding done by a failed
                // length check.
                if (!passwordInput.getText().toString().isEmpty()) {
                    passwordHintView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setEditorActions() {
        userNameInput.setOnEditorActionListener((v, actionId, event) -> onUserNameEditorAction(v, actionId, event));

        emailInput.setOnEditorActionListener((v, actionId, event) -> onEmailEditorAction(v, actionId, event));

        passwordInput.setOnEditorActionListener((v, actionId, event) -> onPasswordEditorAction(v, actionId, event));
    }

    private boolean onUserNameEditorAction(TextView v, int actionId, KeyEvent event) {
        // Enter on a hardware keyboard or the IME "next" action moves focus from user name to
        // email.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                (actionId == EditorInfo.IME_ACTION_NEXT)) {
            userNameInput.clearFocus();
            emailInput.requestFocus();
        }
        // Returning true consumes every editor action from this field, including ones that do
        // nothing here.
        return true;
    }

    private boolean onEmailEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                (actionId == EditorInfo.IME_ACTION_NEXT)) {
            // From email, "next" only drops focus and does not move it to the password field.
            emailInput.clearFocus();
        }
        return true;
    }

    private boolean onPasswordEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                (actionId == EditorInfo.IME_ACTION_NEXT)) {
            passwordInput.clearFocus();
        }
        return true;
    }

    private void setPasswordToggle() {
        passwordInput.setOnTouchListener((v, event) -> onPasswordTouch(v, event));
    }

    // A tap on the right-hand drawable toggles password visibility.
    private boolean onPasswordTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Index 2 of getCompoundDrawables is the right-hand drawable. With a right edge of
            // 1000 and a 64-pixel icon, taps at x of 936 or more toggle.
            if (event.getRawX() >= (passwordInput.getRight() -
                    passwordInput.getCompoundDrawables()[2].getBounds().width())) {
                // The other fields lose focus so the password field holds it while its input type
                // changes.
                clearInputFocus();
                passwordInput.requestFocus();
                if (!passwordVisible) {
                    passwordInput.setInputType(showPasswordInputType);
                    passwordVisible = true;
                    passwordInput.setCompoundDrawablesWithIntrinsicBounds(
                            App.getInstance().getResources().getDrawable(R.drawable.ic_lock), null,
                            App.getInstance().getResources().getDrawable(R.drawable.ic_show_password), null);
                } else {
                    passwordInput.setInputType(hidePasswordInputType);
                    passwordVisible = false;
                    passwordInput.setCompoundDrawablesWithIntrinsicBounds(
                            App.getInstance().getResources().getDrawable(R.drawable.ic_lock), null,
                            App.getInstance().getResources().getDrawable(R.drawable.ic_hide_password), null);
                }

                // Moves the cursor to the end of the text after the input type change.
                passwordInput.setSelection(passwordInput.getText().length());
                // Consuming the tap stops the EditText from also treating it as a normal touch;
                // touches elsewhere return false and behave as usual.
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResponse(boolean success) {
        if (success) {
            finish();
        }
    }
}
