/*
 * Runs a phone-based password reset on one screen in three stages: sending a one-time code to a
 * number passed in by the caller, checking the six-digit code with Firebase phone auth, and
 * posting a new password to the app's server. The Firebase callbacks built in onStart move the
 * screen from the number stage to code entry. A successful sign-in leads through a dialog to the
 * password fields. Digits are typed into one hidden field and mirrored into six boxes, or filled
 * in from an incoming SMS while the screen is resumed. The single resendDialog field holds
 * whichever progress, error or success dialog is current.
 */
package com.mimefen.smartdevices.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.request.ForgetPasswordRequest;
import com.mimefen.smartdevices.ui.utils.PermissionUtils;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ForgotPassword extends AppCompatActivity implements TextWatcher, View.OnFocusChangeListener, View.OnKeyListener {
    Button sendOtpButton;
    EditText phoneNumberInput;
    TextView signUpText;
    /**
     * Built anew in each onStart, so it exists before any send or resend call passes it to
     * PhoneAuthProvider.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks phoneAuthCallbacks;
    private FirebaseAuth firebaseAuth;
    /**
     * Set by onCodeSent and handed back on resend so Firebase sends a fresh code for the same
     * number; null until the first code is sent.
     */
    private PhoneAuthProvider.ForceResendingToken forceResendingToken;
    /**
     * verificationId holds the id from the latest onCodeSent and is paired with the typed digits
     * in verifyCode; a resend replaces it.
     */
    private String verificationId, logTag = "ForgotPassword";
    /**
     * pinHiddenInput holds the real typed code; each of the six pin boxes only displays one
     * character of it.
     */
    private EditText pinHiddenInput, pinOne, pinTwo, pinThree, pinFour, pinFive, pinSix;
    private int currentLength = 0, previousLength = 0;
    /**
     * Matches the system broadcast for incoming SMS; onResume uses it to register smsReceiver.
     */
    private IntentFilter smsIntentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
    private boolean newPasswordVisible = false,
            confirmPasswordVisible = false;
    /**
     * Input types the eye-icon toggles swap onto the password fields; bindViews starts both fields
     * with the hidden value.
     */
    final int showPasswordInputType = 145;
    final int hidePasswordInputType = 129;
    /**
     * canResend stays false until the 30-second countdown ends; timerRunning stops a second
     * countdown from starting while one is active.
     */
    private boolean canResend = false;
    private boolean timerRunning = false;
    private LinearLayout otpLayout, passwordLayout;
    private boolean initialized = true;
    private RelativeLayout resendLayout;
    private LinearLayout verifyOtpTextLayout;
    private RelativeLayout phoneNumberLayout;
    private Button verifyOtpButton;
    /**
     * Filled from the "phoneNumber" and "ccp" extras; they stay empty strings when the extras are
     * absent, so the number field then shows just "+".
     */
    private String phoneNumber = "", countryCode = "";
    private ImageView editNumberIcon;
    TextInputLayout newPasswordLayout, confirmPasswordLayout;
    EditText newPasswordInput, confirmPasswordInput;
    Button submitOtpButton;
    private TextView resendOtpView, resendTimerView, phoneNumberView, passwordHintView;
    /**
     * Shared by every dialog on the screen; each new dialog is stored here so later handlers can
     * dismiss it.
     */
    private AlertDialog resendDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        this.getTheme().applyStyle(R.style.login, true);
        sendOtpButton = (Button) findViewById(R.id.btnSendOtpAction);
        phoneNumberInput = (EditText) findViewById(R.id.etMobileNumber);
        signUpText = (TextView) findViewById(R.id.tvSignUp);
        firebaseAuth = FirebaseAuth.getInstance();
        pinOne = (EditText) findViewById(R.id.tvPinOne);
        pinTwo = (EditText) findViewById(R.id.tvPinTwo);
        pinThree = (EditText) findViewById(R.id.tvPinThree);
        pinFour = (EditText) findViewById(R.id.tvPinFour);
        pinFive = (EditText) findViewById(R.id.tvPinFive);
        pinSix = (EditText) findViewById(R.id.tvPinSix);
        // pinHiddenInput must be bound before bindViews runs, because bindViews clears it.
        pinHiddenInput = (EditText) findViewById(R.id.pin_hidden_edittext);
        phoneNumberLayout = (RelativeLayout) findViewById(R.id.rlPhoneNumberLayout);
        passwordLayout = (LinearLayout) findViewById(R.id.llPasswordLayout);
        verifyOtpButton = (Button) findViewById(R.id.btnVerifyOtp);
        editNumberIcon = (ImageView) findViewById(R.id.ivEditNumber);
        phoneNumberView = (TextView) findViewById(R.id.tvOTPNumber);
        // bindViews also installs the icon drawables that the touch toggles read, so it must run
        // before any touch reaches the password fields.
        bindViews();

        // Records the text length before and after each edit of the number field in previousLength
        // and currentLength.
        phoneNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentLength = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        signUpText.setOnClickListener(this::onSignUpClick);
        sendOtpButton.setOnClickListener(v -> onSendOtpClick(v));
        // The number comes from the launching screen. The field is disabled, so the code always
        // goes to that number and any change goes through the edit icon.
        if (getIntent().getStringExtra("phoneNumber") != null) {
            phoneNumber = getIntent().getStringExtra("phoneNumber");
        }
        if (getIntent().getStringExtra("ccp") != null) {
            countryCode = getIntent().getStringExtra("ccp");
        }
        // Example: ccp "44" and phone "7000" show "+447000".
        phoneNumberInput.setText(String.format("+%s%s", countryCode, phoneNumber));
        phoneNumberInput.setEnabled(false);

    }

    /**
     * Hands the current number and country code to registration and closes this screen, so back
     * does not return here.
     */
    private void onSignUpClick(View view) {
        startActivity(new Intent(this, Registration.class).putExtra("phoneNumber", phoneNumber).putExtra("ccp", countryCode));
        finish();
    }

    /**
     * Dims and disables the send button so a second tap cannot request another code;
     * onVerificationFailed is the only place that turns it back on.
     */
    private void onSendOtpClick(View v) {
        if (TextUtils.isEmpty(phoneNumberInput.getText().toString()) == false) {
            sendVerificationCode(phoneNumber, countryCode);
            sendOtpButton.setAlpha(0.5f);
            sendOtpButton.setClickable(false);
        } else if (TextUtils.isEmpty(phoneNumberInput.getText().toString()) == true) {
            phoneNumberInput.setHintTextColor(Color.RED);
        }
    }

    private void bindViews() {
        newPasswordInput = (EditText) findViewById(R.id.etNewPassword);
        confirmPasswordInput = (EditText) findViewById(R.id.etConfirmNewPassword);
        submitOtpButton = (Button) findViewById(R.id.btnSubmitOtp);
        pinHiddenInput.setText("");
        passwordHintView = (TextView) findViewById(R.id.tvPasswordHint);
        otpLayout = (LinearLayout) findViewById(R.id.llOtp);
        verifyOtpTextLayout = (LinearLayout) findViewById(R.id.llVerifyOTPText);
        newPasswordLayout = (TextInputLayout) findViewById(R.id.inputLayoutNewPassword);
        confirmPasswordLayout = (TextInputLayout) findViewById(R.id.inputLayoutConfirmNewPassword);
        newPasswordLayout.setErrorEnabled(false);
        confirmPasswordLayout.setErrorEnabled(false);
        // The right-hand drawable set here is what getCompoundDrawables()[2] reads in the touch
        // toggles, so that slot must hold an icon before any tap on the field.
        newPasswordInput.setCompoundDrawablesWithIntrinsicBounds(null, null, App.getInstance().getResources().getDrawable(R.drawable.ic_hide_password), null);
        newPasswordInput.setInputType(129);
        confirmPasswordInput.setCompoundDrawablesWithIntrinsicBounds(null, null, App.getInstance().getResources().getDrawable(R.drawable.ic_hide_password), null);
        confirmPasswordInput.setInputType(129);
        resendOtpView = (TextView) findViewById(R.id.tvResendOtp);
        resendTimerView = (TextView) findViewById(R.id.tvTimer);
        resendLayout = (RelativeLayout) findViewById(R.id.rlResendOtp);
        submitOtpButton.setOnClickListener(this::onSubmitClick);
        resendOtpView.setOnClickListener(this::onResendOtpClick);
        verifyOtpButton.setOnClickListener(this::onVerifyOtpClick);
        setupPasswordToggles();
        setupEditNumberClick();
    }

    /**
     * Checks run in order: both fields filled, new password at least six characters, then the two
     * equal. Example: "abc12" in both fails the length check and shows the validation error under
     * the first field. "abc123" and "abc124" pass the length check but open the mismatch dialog.
     */
    private void onSubmitClick(View view) {
        if (!TextUtils.isEmpty(newPasswordInput.getText().toString()) &&
                !TextUtils.isEmpty(confirmPasswordInput.getText().toString())) {
            if (newPasswordInput.getText().toString().length() < 6) {
                passwordHintView.setVisibility(View.GONE);
                newPasswordLayout.setError(getString(R.string.ERROR_TEXT_PASSWORD_VALIDATION));
            } else if (newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                // The number is sent as country code plus digits with no "+", for example
                // "447000".
                ForgetPasswordRequest forgetPasswordRequest = new ForgetPasswordRequest(countryCode + phoneNumber, newPasswordInput.getText().toString());
                // The call carries the key string resource and the app signature computed from the
                // package; the answer arrives in passwordChangeCallback.
                App.getInstance().apiService.forgetPassword(App.getInstance().getResources().getString(R.string.key),
                        CommonUtils.getAppSignature(App.getInstance().getPackageManager(), App.getInstance().getPackageName()), forgetPasswordRequest).enqueue(passwordChangeCallback);
                // Disabling the button blocks a duplicate request; the callback turns it back on
                // only when the server answers with an error status.
                submitOtpButton.setAlpha(0.5f);
                submitOtpButton.setClickable(false);
                resendDialog = DialogHelper.createProgressDialog(ForgotPassword.this, getString(R.string.layoutTextPleaseWaitForMoment));
                resendDialog.show();
            } else {
                // The passwords differ, so a dialog explains this and nothing is sent.
                resendDialog = DialogHelper.createSingleButtonDialog(ForgotPassword.this, getString(R.string.DIALOG_TITLE_REGISTRATION), getString(R.string.DIALOG_MESSAGE_REGISTRATION), (v) -> {
                    onDismissClick(v);
                }, getString(R.string.DIALOG_OK));
                resendDialog.show();
            }

        } else {

            // The two empty checks run independently, so each empty field shows its own error at
            // the same time.
            if (TextUtils.isEmpty(newPasswordInput.getText().toString())) {
                newPasswordInput.setHintTextColor(Color.RED);
                newPasswordLayout.setError(getString(R.string.EEROR_TEXT_ENTER_NEW_PASSWORD));
            }
            if (TextUtils.isEmpty(confirmPasswordInput.getText().toString())) {
                confirmPasswordInput.setHintTextColor(Color.RED);
                confirmPasswordLayout.setError(getString(R.string.ERROR_TEXT_ENTER_CONFIRM_PASSWORD));
            }
        }
    }

    /**
     * Handles the password-change answer. Both paths are posted with runOnUiThread, which runs the
     * work at once when already on the UI thread.
     */
    final retrofit2.Callback<Object> passwordChangeCallback = new retrofit2.Callback<Object>() {
        @Override
        public void onResponse(Call<Object> call, final Response<Object> response) {
            runOnUiThread(() -> handleResponse(response));
        }

        // Dismisses the progress dialog. On a success status it returns to Login with the same
        // number and country code; otherwise it re-enables Submit and shows the server's message.
        private void handleResponse(Response<Object> response) {
            if (resendDialog != null) {
                resendDialog.dismiss();
            }
            if (response.isSuccessful()) {
                Toast.makeText(App.getInstance(), "Password was changed successfully", Toast.LENGTH_SHORT).show();
                Intent phoneNumberVerification = new Intent(ForgotPassword.this, Login.class);
                phoneNumberVerification.putExtra("phoneNumber", phoneNumber);
                phoneNumberVerification.putExtra("ccp", countryCode);
                startActivity(phoneNumberVerification);
                finish();
            } else {
                submitOtpButton.setAlpha(1f);
                submitOtpButton.setClickable(true);

                String message = null;
                try {
                    // The error body is parsed as JSON and its "error" string is shown; if the
                    // body is missing, is not JSON or lacks that key, the exception message is
                    // shown instead. Example: {"error":"User not found"} shows "User not found".
                    JSONObject reader = new JSONObject(response.errorBody().string());
                    message = reader.getString("error");
                } catch (Exception e) {
                    message = e.getMessage();
                }
                if (resendDialog != null) {
                    resendDialog.dismiss();
                }
                resendDialog = DialogHelper.createSingleButtonDialog(ForgotPassword.this, getString(R.string.DIALOG_MESSAGE_TITLE), message, v -> {
                            dismissErrorDialog(v);
                        },
                        getString(R.string.DIALOG_CANCEL));
                resendDialog.show();
            }
        }

        private void dismissErrorDialog(View v) {
            if (resendDialog != null)
                resendDialog.dismiss();
        }

        // Runs when no HTTP answer arrived at all, as opposed to an error status.
        @Override
        public void onFailure(Call<Object> call, Throwable t) {
            runOnUiThread(() -> handleFailure());
        }

        // Dismisses whatever dialog is current and shows a fixed server error dialog with a single
        // cancel button.
        private void handleFailure() {
            if (resendDialog != null) {
                resendDialog.dismiss();
            }
            resendDialog = DialogHelper.createSingleButtonDialog(ForgotPassword.this, getString(R.string.DIALOG_SERVER_ERROR_TITLE), getString(R.string.DIALOG_SERVER_ERROR_MESSAGE), v -> {
                dismissServerErrorDialog(v);
            }, getString(R.string.DIALOG_CANCEL));
            resendDialog.show();
        }

        private void dismissServerErrorDialog(View v) {
            if (resendDialog != null) {
                resendDialog.dismiss();
            }
        }
    };

    /**
     * Closes the password mismatch dialog.
     */
    private void onDismissClick(View v) {
        if (resendDialog != null) {
            resendDialog.dismiss();
        }
    }

    /**
     * Resend is refused with a toast until the countdown sets canResend. The flag is cleared and
     * the timer restarted before the request, so rapid taps cannot send twice.
     */
    private void onResendOtpClick(View view) {
        if (!canResend) {
            Toast.makeText(App.getInstance(), R.string.otp_timer_toast, Toast.LENGTH_LONG).show();
            return;
        }
        canResend = false;
        startResendTimer();
        resendVerificationCode(countryCode + phoneNumber, forceResendingToken);
    }

    /**
     * Dims the button while Firebase checks the code; signInWithCredential re-enables it on
     * failure.
     */
    private void onVerifyOtpClick(View v) {
        verifyOtpButton.setText("Verifying...");
        verifyOtpButton.setAlpha(0.5f);
        verifyOtpButton.setClickable(false);
        // Pairs the verificationId stored by onCodeSent with whatever the hidden field holds.
        verifyCode(verificationId, pinHiddenInput.getText().toString());
    }

    private void setupEditNumberClick() {
        editNumberIcon.setOnClickListener(this::openPhoneNumberVerification);
    }

    /**
     * Leaves this screen for number entry, passing the current number and country code along, and
     * finishes so this screen is not left on the back stack.
     */
    private void openPhoneNumberVerification(View view) {
        Intent phoneNumberVerification = new Intent(this, PhoneNumberVerificationActivity.class);
        phoneNumberVerification.putExtra("phoneNumber", phoneNumber);
        phoneNumberVerification.putExtra("ccp", countryCode);
        startActivity(phoneNumberVerification);
        finish();
    }

    /**
     * Builds a credential from the stored id and the typed digits and signs in with it; only the
     * id is logged, not the code.
     */
    private void verifyCode(String id, String code) {
        AppLogger.getInstance(App.getInstance()).logTagged(logTag, "id= " + id);
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(id, code);
        signInWithCredential(credential);
    }

    /**
     * The caller passes country code and digits already joined, so only "+" is prefixed. Passing
     * the resend token asks Firebase to send a new code for the pending verification.
     */
    private void resendVerificationCode(String phoneNumber, PhoneAuthProvider.ForceResendingToken token) {
        // Uses a 20-second timeout, the same as the first send.
        PhoneAuthProvider.getInstance().verifyPhoneNumber("+" + phoneNumber,    // Phone number to verify
                20,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                phoneAuthCallbacks,         // OnVerificationStateChangedCallbacks
                token);             // ForceResendingToken from callbacks
    }

    @Override
    public void onResume() {
        // The receiver is registered on the application context only while the screen is resumed,
        // so autofill works only while the screen is visible. onPause unregisters it, and the two
        // calls must stay paired because unregistering a receiver that is not registered throws.
        if (smsReceiver != null) {
            App.getInstance().registerReceiver(smsReceiver, smsIntentFilter);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (smsReceiver != null) {
            App.getInstance().unregisterReceiver(smsReceiver);
        }
        super.onPause();
    }

    /**
     * Runs a 30-second countdown in one-second ticks, greys the resend link meanwhile and allows
     * resend again when it ends.
     */
    private void startResendTimer() {
        if (timerRunning) {
            return;
        } else {
            timerRunning = true;
        }

        resendOtpView.setTextColor(App.getInstance().getResources().getColor(R.color.registrationHintTextColor));
        canResend = false;
        new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies before the division. Example: 8500 ms left gives 8 and "0:08";
                // 15000 ms gives 15 and "0:15".
                int seconds = (int) millisUntilFinished / 1000;
                String timer = "";
                if (seconds > 9) {
                    timer = "0:" + seconds;
                } else {
                    timer = "0:0" + seconds;
                }
                resendTimerView.setText(timer);
            }

            @Override
            public void onFinish() {
                // Clearing timerRunning lets a later call to startResendTimer start a new
                // countdown.
                timerRunning = false;
                canResend = true;
                resendTimerView.setText("");
                resendOtpView.setTextColor(App.getInstance().getResources().getColor(R.color.black));
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onVerificationCompleted covers Firebase verifying the number without typed digits and
        // signs in straight away.
        phoneAuthCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                signInWithCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // On failure the error text is shown and the send button is reset so the user can
                // try again.
                AppLogger.getInstance(App.getInstance()).logError(logTag, "verfication failed " + e.getMessage());
                Toast.makeText(App.getInstance(), e.getMessage(), Toast.LENGTH_LONG).show();
                sendOtpButton.setText("Send OTP");
                sendOtpButton.setAlpha(1f);
                sendOtpButton.setClickable(true);
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                // Switches to code entry, attaches the pin listeners, and stores the token and id
                // that resend and verify read later.
                super.onCodeSent(verificationId, forceResendingToken);
                showOtpScreen();
                attachPinListeners();
                ForgotPassword.this.forceResendingToken = forceResendingToken;
                ForgotPassword.this.verificationId = verificationId;
            }
        };
    }

    /**
     * Shows code entry in place of the number section and starts the resend countdown; Verify
     * stays disabled until six digits are present.
     */
    private void showOtpScreen() {
        passwordLayout.setVisibility(View.VISIBLE);
        phoneNumberLayout.setVisibility(View.GONE);
        // Both SMS permissions are requested together only when the resource flag is on and
        // neither READ_SMS nor RECEIVE_SMS is held; the request uses code 106.
        if (App.getInstance().getResources().getBoolean(R.bool.IsCallAndMessagePermissionEnabled) &&
                !PermissionUtils.hasPermissions(App.getInstance(), new String[]{Manifest.permission.READ_SMS}) &&
                !PermissionUtils.hasPermissions(App.getInstance(), new String[]{Manifest.permission.RECEIVE_SMS})) {
            PermissionUtils.requestPermissions2(ForgotPassword.this, 106, new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS});
        }
        // Example: ccp "44" and phone "7000" show " +44-7000".
        phoneNumberView.setText(" +" + countryCode + "-" + phoneNumber);
        showOtpEntry();
        startResendTimer();
        verifyOtpButton.setAlpha(0.5f);
        verifyOtpButton.setClickable(false);
    }

    /**
     * Routes hidden-field edits to onTextChanged, and box focus and key events to onFocusChange
     * and onKey on this activity.
     */
    private void attachPinListeners() {
        pinHiddenInput.addTextChangedListener(this);
        pinOne.setOnFocusChangeListener(this);
        pinTwo.setOnFocusChangeListener(this);
        pinThree.setOnFocusChangeListener(this);
        pinFour.setOnFocusChangeListener(this);
        pinFive.setOnFocusChangeListener(this);
        pinSix.setOnFocusChangeListener(this);

        pinOne.setOnKeyListener(this);
        pinTwo.setOnKeyListener(this);
        pinThree.setOnKeyListener(this);
        pinFour.setOnKeyListener(this);
        pinFive.setOnKeyListener(this);
        pinSix.setOnKeyListener(this);
    }

    /**
     * First send to "+" plus country code plus digits, with a 20-second timeout and no resend
     * token; results arrive in phoneAuthCallbacks.
     */
    private void sendVerificationCode(String accountNumber, String ccp) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber("+" + ccp + accountNumber,     // Phone number to verify
                20,                           // Timeout duration
                TimeUnit.SECONDS,             // Unit of timeout
                this,                           // Activity (for callback binding)
                phoneAuthCallbacks);          // OnVerificationStateChangedCallbacks
    }

    /**
     * The completion listener is scoped to this activity, so the Task API drops it when the
     * activity stops.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        firebaseAuth
                .signInWithCredential(credential)
                .addOnCompleteListener(ForgotPassword.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // On success the code entry UI is hidden and a non-cancelable dialog
                        // appears, so the password fields show only after its OK button is
                        // pressed.
                        if (task.isSuccessful()) {
                            AppLogger.getInstance(App.getInstance()).logError(logTag, "signInWithCredential:success");
                            AuthResult result = task.getResult();
                            result.getUser().getUid();
                            verifyOtpButton.setVisibility(View.GONE);
                            if (resendDialog != null) {
                                resendDialog.dismiss();
                            }
                            if (resendDialog != null) {
                                resendDialog.dismiss();
                            }
                            verifyOtpTextLayout.setVisibility(View.GONE);
                            otpLayout.setVisibility(View.GONE);
                            resendLayout.setVisibility(View.GONE);
                            resendDialog = DialogHelper.createSingleButtonDialog(ForgotPassword.this, getString(R.string.DIALOG_MESSAGE_TITLE),
                                    getString(R.string.layoutTextOTPSuccessFullyVerified), v -> {
                                        dismissAndShowPasswordFields(v);
                                    }, getString(R.string.DIALOG_OK));
                            resendDialog.setCancelable(false);
                            resendDialog.show();
                        } else {
                            // Only invalid-credential errors get a toast. Any failure resets the
                            // Verify button and clears every digit, so the code must be entered
                            // again.
                            AppLogger.getInstance(App.getInstance()).logError(logTag, "signInWithCredential:failure " + task.getException());
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                Toast.makeText(App.getInstance(), "Error in verification", Toast.LENGTH_LONG).show();
                            }
                            verifyOtpButton.setText("Verify OTP");
                            verifyOtpButton.setAlpha(1f);
                            verifyOtpButton.setClickable(true);
                            clearPinFields();
                        }
                    }

                    // OK handler of the success dialog; it is the path from code entry to the
                    // password fields.
                    private void dismissAndShowPasswordFields(View v) {
                        if (resendDialog != null) {
                            resendDialog.dismiss();
                        }
                        showPasswordFields();

                    }
                });

    }

    /**
     * Clears the six boxes and the hidden field. Once the watcher is attached, clearing the hidden
     * field also fires onTextChanged with length 0.
     */
    private void clearPinFields() {
        pinOne.setText("");
        pinTwo.setText("");
        pinThree.setText("");
        pinFour.setText("");
        pinFive.setText("");
        pinSix.setText("");
        pinHiddenInput.setText("");
    }

    /**
     * Reads each PDU of an incoming SMS. A message is accepted only if it ends with the fixed
     * verification sentence and what remains after trimming is six characters that parse as an
     * integer. Example: "123456 " followed by that sentence trims to "123456"; "12345a" fails
     * parsing and is ignored.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Object[] pdus = null;
                try {
                    pdus = (Object[]) bundle.get("pdus");
                    if (pdus == null) {
                        return;
                    }

                    for (int i = 0; i < pdus.length; i++) {
                        SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);

                        String senderNum = smsMessage.getDisplayOriginatingAddress();

                        String message = smsMessage.getDisplayMessageBody();

                        // The first message in the broadcast that does not match ends processing
                        // of the whole broadcast.
                        if (!message.endsWith("is your verification code for EXAMPLECO.")) {
                            return;
                        }

                        message = message.replace("is your verification code for EXAMPLECO.", "");
                        message = message.trim();
                        if (message.length() != 6) {
                            return;
                        }
                        try {
                            int code = Integer.parseInt(message);
                        } catch (Exception e) {
                            return;
                        }
                        AppLogger.getInstance(App.getInstance()).logWarning("SmsReceiver", "senderNum: " + senderNum);

                        if (resendDialog != null) {
                            resendDialog.dismiss();
                        }

                        // Writing the hidden field lets onTextChanged react as it does to typed
                        // input; the boxes and the Verify button are also set directly here.
                        pinHiddenInput.setText(message);
                        pinOne.setText(String.format("%s", message.charAt(0)));
                        pinTwo.setText(String.format("%s", message.charAt(1)));
                        pinThree.setText(String.format("%s", message.charAt(2)));
                        pinFour.setText(String.format("%s", message.charAt(3)));
                        pinFive.setText(String.format("%s", message.charAt(4)));
                        pinSix.setText(String.format("%s", message.charAt(5)));
                        verifyOtpButton.setVisibility(View.VISIBLE);
                        verifyOtpButton.setAlpha(1f);
                        verifyOtpButton.setClickable(true);

                    }
                } catch (Exception e) {
                    // Any failure while reading the PDUs is logged and ignored, which leaves
                    // manual entry as the only way in.
                    AppLogger.getInstance(App.getInstance()).logDebug("SmsReceiver", "Exception smsReceiver" + e);

                }
            }

        }

    };

    /**
     * Mirrors the hidden field into the boxes: at length n it writes character n-1 into box n and
     * clears every later box. Example: going from "123" to "12" writes "2" into box two and clears
     * boxes three to six, while box one keeps "1". Length 0 clears only box one.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (s.length() == 0) {
            pinOne.setText("");
        } else if (s.length() == 1) {
            pinOne.setText(String.format(Locale.ENGLISH, "%s", s.charAt(0)
            ));
            pinTwo.setText("");
            pinThree.setText("");
            pinFour.setText("");
            pinFive.setText("");
            pinSix.setText("");
        } else if (s.length() == 2) {
            pinTwo.setText(String.format(Locale.ENGLISH, "%s", s.charAt(1)
            ));
            pinThree.setText("");
            pinFour.setText("");
            pinFive.setText("");
            pinSix.setText("");
        } else if (s.length() == 3) {
            pinThree.setText(String.format(Locale.ENGLISH, "%s", s.charAt(2)
            ));
            pinFour.setText("");
            pinFive.setText("");
            pinSix.setText("");
        } else if (s.length() == 4) {
            pinFour.setText(String.format(Locale.ENGLISH, "%s", s.charAt(3)
            ));
            pinFive.setText("");
            pinSix.setText("");
        } else if (s.length() == 5) {
            pinFive.setText(String.format(Locale.ENGLISH, "%s", s.charAt(4)
            ));
            pinSix.setText("");
        } else if (s.length() == 6) {
            pinSix.setText(String.format(Locale.ENGLISH, "%s", s.charAt(5)
            ));
            // At six digits the keyboard is hidden and the Verify button is made visible.
            CommonUtils.hideKeyboard(pinSix);
            verifyOtpButton.setVisibility(View.VISIBLE);
        }

        // Verify is enabled only while the field itself holds exactly six characters, independent
        // of which length branch ran above.
        if (pinHiddenInput.getText().length() == 6) {
            verifyOtpButton.setAlpha(1f);
            verifyOtpButton.setClickable(true);
        } else {
            verifyOtpButton.setAlpha(0.5f);
            verifyOtpButton.setClickable(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Any box that gains focus passes focus to the hidden field and opens the keyboard, so all
     * typing lands in that one field.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        switch (v.getId()) {
            case R.id.tvPinFive:
                if (hasFocus) {
                    focusEditText(pinHiddenInput);
                    CommonUtils.showKeyboard(pinHiddenInput);
                }
                break;
            case R.id.tvPinFour:
                if (hasFocus) {
                    focusEditText(pinHiddenInput);
                    CommonUtils.showKeyboard(pinHiddenInput);
                }
                break;
            case R.id.tvPinOne:
                if (hasFocus) {
                    focusEditText(pinHiddenInput);
                    CommonUtils.showKeyboard(pinHiddenInput);
                }
                break;
            case R.id.tvPinSix:
                if (hasFocus) {
                    focusEditText(pinHiddenInput);
                    CommonUtils.showKeyboard(pinHiddenInput);
                }
                break;
            case R.id.tvPinThree:
                if (hasFocus) {
                    focusEditText(pinHiddenInput);
                    CommonUtils.showKeyboard(pinHiddenInput);
                }
                break;
            case R.id.tvPinTwo:
                if (hasFocus) {
                    focusEditText(pinHiddenInput);
                    CommonUtils.showKeyboard(pinHiddenInput);
                }
                break;
        }
    }

    /**
     * Makes the field focusable in both touch and non-touch modes before requesting focus; a null
     * field is ignored.
     */
    public static void focusEditText(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * Only key-down events are handled; other actions return false so the system processes them.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (v.getId()) {
            case R.id.pin_hidden_edittext:
                // Delete on the hidden field clears the box that shows its last digit and drops
                // that digit. Example: "1234" clears box four and becomes "123". Returning true
                // consumes the key.
                if (keyCode == KeyEvent.KEYCODE_DEL) {

                    if (pinHiddenInput.getText().length() == 6) {
                        pinSix.setText("");
                    } else if (pinHiddenInput.getText().length() == 5) {
                        pinFive.setText("");
                    } else if (pinHiddenInput.getText().length() == 4) {
                        pinFour.setText("");
                    } else if (pinHiddenInput.getText().length() == 3) {
                        pinThree.setText("");
                    } else if (pinHiddenInput.getText().length() == 2) {
                        pinTwo.setText("");
                    } else if (pinHiddenInput.getText().length() == 1) {
                        pinOne.setText("");
                    }

                    if (pinHiddenInput.length() > 0)
                        pinHiddenInput.setText(pinHiddenInput.getText().subSequence(0, pinHiddenInput.length() - 1));

                    return true;
                }

                break;
            // Keys from any other view return false and get default handling.
            default:
                return false;
        }
        return false;
    }


    /**
     * Installs touch handlers that toggle password visibility when a tap lands on a field's
     * right-hand icon.
     */
    public void setupPasswordToggles() {
        newPasswordInput.setOnTouchListener((v, event) -> {
            return onNewPasswordTouch(v, event);
        });
        confirmPasswordInput.setOnTouchListener((v, event) -> {
            return onConfirmPasswordTouch(v, event);
        });
    }

    /**
     * A release at or past the right edge minus the icon width counts as an icon tap. Example:
     * with the right edge at 1000 and an icon 60 wide, a release at x 940 or more qualifies. Focus
     * then moves to this field, the input type and icon swap, and true consumes the tap; any other
     * touch returns false so normal editing proceeds.
     */
    private boolean onNewPasswordTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getRawX() >= (newPasswordInput.getRight() - newPasswordInput.getCompoundDrawables()[2].getBounds().width())) {
                confirmPasswordInput.clearFocus();
                newPasswordInput.requestFocus();
                if (!newPasswordVisible) {
                    newPasswordInput.setInputType(showPasswordInputType);
                    newPasswordVisible = true;
                    newPasswordInput.setCompoundDrawablesWithIntrinsicBounds(null, null, App.getInstance().getResources().getDrawable(R.drawable.ic_show_password), null);
                } else {
                    newPasswordInput.setInputType(hidePasswordInputType);
                    newPasswordVisible = false;
                    newPasswordInput.setCompoundDrawablesWithIntrinsicBounds(null, null, App.getInstance().getResources().getDrawable(R.drawable.ic_hide_password), null);
                }
                //bringing cursor to end of edit text
                newPasswordInput.setSelection(newPasswordInput.getText().length());
                return true;
            }
        }
        return false;
    }


    /**
     * Mirrors onNewPasswordTouch for the confirm field, using its own visibility flag.
     */
    private boolean onConfirmPasswordTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getRawX() >= (confirmPasswordInput.getRight() - confirmPasswordInput.getCompoundDrawables()[2].getBounds().width())) {
                newPasswordInput.clearFocus();
                confirmPasswordInput.requestFocus();
                if (!confirmPasswordVisible) {
                    confirmPasswordInput.setInputType(showPasswordInputType);
                    confirmPasswordVisible = true;
                    confirmPasswordInput.setCompoundDrawablesWithIntrinsicBounds(null, null, App.getInstance().getResources().getDrawable(R.drawable.ic_show_password), null);
                } else {
                    confirmPasswordInput.setInputType(hidePasswordInputType);
                    confirmPasswordVisible = false;
                    confirmPasswordInput.setCompoundDrawablesWithIntrinsicBounds(null, null, App.getInstance().getResources().getDrawable(R.drawable.ic_hide_password), null);
                }
                //bringing cursor to end of edit text
                confirmPasswordInput.setSelection(confirmPasswordInput.getText().length());
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the screen to code entry: shows the code and resend sections, hides the password
     * fields and Submit, clears every digit and dismisses any open dialog.
     */
    private void showOtpEntry() {
        resendLayout.setVisibility(View.VISIBLE);
        otpLayout.setVisibility(View.VISIBLE);
        verifyOtpTextLayout.setVisibility(View.VISIBLE);
        newPasswordLayout.setVisibility(View.GONE);
        confirmPasswordLayout.setVisibility(View.GONE);
        submitOtpButton.setVisibility(View.GONE);

        pinOne.setText("");
        pinTwo.setText("");
        pinThree.setText("");
        pinFour.setText("");
        pinFive.setText("");
        pinSix.setText("");
        pinHiddenInput.setText("");

        resendLayout.setVisibility(View.VISIBLE);
        if (resendDialog != null) {
            resendDialog.dismiss();
        }
    }

    /**
     * Reverse of showOtpEntry: hides code entry and resend, and shows both password fields and
     * Submit.
     */
    private void showPasswordFields() {
        resendLayout.setVisibility(View.GONE);
        otpLayout.setVisibility(View.GONE);
        verifyOtpTextLayout.setVisibility(View.GONE);
        newPasswordLayout.setVisibility(View.VISIBLE);
        confirmPasswordLayout.setVisibility(View.VISIBLE);
        submitOtpButton.setVisibility(View.VISIBLE);
    }

}
