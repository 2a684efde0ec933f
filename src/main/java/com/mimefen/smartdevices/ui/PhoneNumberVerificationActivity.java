/*
 * Runs a two-stage phone sign-up screen: the user enters a number, a server call reports whether
 * it is already registered, and unregistered numbers go through Firebase phone verification with a
 * six-digit OTP. onVerifyClick validates the number and calls checkRegistrationStatus, whose
 * Retrofit callback either opens Login, offers a retry dialog that calls sendVerificationCode, or
 * restores the input. The Firebase callbacks built in onStart store verificationId and resendToken
 * on onCodeSent and switch to the OTP layout, which onSubmitClick and onResendClick later read. A
 * single hidden EditText holds the typed code and mirrors each character into six display boxes,
 * while an SMS broadcast receiver can fill it in automatically. A successful credential sign-in
 * opens Registration.
 */
package com.mimefen.smartdevices.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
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
import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own TextWatcher for the hidden OTP input, and as focus and key listener for the six
 * pin boxes.
 */
public class PhoneNumberVerificationActivity extends AppCompatActivity implements TextWatcher, View.OnFocusChangeListener, View.OnKeyListener {

    private ImageView logoImage;
    private ImageView logoTextImage;
    private EditText mobileNumberInput;
    private CountryCodePicker countryCodePicker;
    private TextView countryCodeButton;
    private Handler mainHandler;
    private AlertDialog dialog;
    private Button verifyButton;
    LinearLayout privacyPolicyLayout;
    ProgressBar progressBar;
    /**
     * p and c are the mobile input's text lengths before and after each edit; the gap between them
     * detects an insertion of several characters at once.
     */
    int p = 0, c = 0;
    private FirebaseAuth firebaseAuth;
    /**
     * Set by onCodeSent and required by onSubmitClick to build the credential; it stays null until
     * Firebase reports that a code was sent.
     */
    private String verificationId;
    /**
     * Also set by onCodeSent; it is passed back on resend so Firebase can resend the code for the
     * same number.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;

    /**
     * Created in onStart, so it exists before any click can start verification.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;

    private RelativeLayout phoneInputLayout;
    private LinearLayout otpLayout;

    private LinearLayout verifyOtpTextLayout;
    private EditText pinOne;
    private EditText pinTwo;
    private EditText pinThree;
    private EditText pinFour;
    private EditText pinFive;
    private EditText pinSix;
    /**
     * Holds the real OTP text; the six pin boxes only display its characters.
     */
    private EditText hiddenPinInput;
    private Button submitOtpButton;
    private TextView resendOtpText;
    private TextView timerText;
    private RelativeLayout resendOtpLayout;
    TextView otpNumberText;

    private String tag = PhoneNumberVerificationActivity.class.getSimpleName();

    /**
     * Starts false and becomes true only when the 30-second resend countdown finishes.
     */
    private boolean canResend = false;
    /**
     * Guards startResendTimer so that overlapping countdowns are never started.
     */
    private boolean resendTimerRunning = false;
    private boolean initialized = true;
    private boolean verifying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number_verification);

        mobileNumberInput = findViewById(R.id.etMobileNumber);
        countryCodePicker = findViewById(R.id.ccpLogin);
        countryCodeButton = findViewById(R.id.btnCountryCode);
        verifyButton = findViewById(R.id.btnVerify);
        privacyPolicyLayout = findViewById(R.id.llPrivacyPolicy);
        progressBar = findViewById(R.id.progressBar);

        logoImage = findViewById(R.id.ivMimefenLogo);
        logoTextImage = findViewById(R.id.ivCogoconsText);

        pinOne = findViewById(R.id.tvPinOne);
        pinTwo = findViewById(R.id.tvPinTwo);
        pinThree = findViewById(R.id.tvPinThree);
        pinFour = findViewById(R.id.tvPinFour);
        pinFive = findViewById(R.id.tvPinFive);
        pinSix = findViewById(R.id.tvPinSix);
        submitOtpButton = findViewById(R.id.btnSubmitOtp);
        resendOtpText = findViewById(R.id.tvResendOtp);
        timerText = findViewById(R.id.tvTimer);
        resendOtpLayout = findViewById(R.id.rlResendOtp);

        phoneInputLayout = findViewById(R.id.rlPhoneNumberInput);
        otpLayout = findViewById(R.id.llOtp);
        verifyOtpTextLayout = findViewById(R.id.llVerifyOTPText);
        otpNumberText = findViewById(R.id.tvOTPNumber);

        hiddenPinInput = findViewById(R.id.pin_hidden_edittext);
        // Starts the hidden OTP input empty, so the first digit typed maps to the first pin box.
        hiddenPinInput.setText("");

        firebaseAuth = FirebaseAuth.getInstance();

        p=0;
        c=0;

        // prefill
        String phno = getIntent().getStringExtra("phoneNumber");
        // The extras are optional; a null or empty value leaves the field and the picker's current
        // country as they are.
        if ( phno != null && !phno.isEmpty() ) {
            mobileNumberInput.setText(phno);
        }

        String ccp = getIntent().getStringExtra("ccp");
        if ( ccp != null && !ccp.isEmpty() ) {
            // Integer.parseInt throws on a non-numeric "ccp" extra, which would fail onCreate.
            countryCodePicker.setCountryForPhoneCode(Integer.parseInt(ccp));
        }

        addPhoneTextWatcher();

        setVerifyClickListener();

        setCountryChangeListener();

        setSubmitClickListener();

        setResendClickListener();

        // The visible country label is a plain TextView; tapping it opens the picker's dialog, and
        // the change listener then updates the label.
        countryCodeButton.setOnClickListener(v -> openCountryPicker(v));
    }

    private void openCountryPicker(View v) {
        countryCodePicker.launchCountrySelectionDialog();
    }

    private void setResendClickListener() {
        resendOtpText.setOnClickListener(v -> onResendClick(v));
    }

    private void onResendClick(View v) {
        // Before the countdown ends only a toast is shown. After it ends, the timer restarts
        // first, so canResend is false again before the resend request goes out.
        if (!canResend) {
            Toast.makeText(App.getAppContext(), R.string.otp_timer_toast, Toast.LENGTH_LONG).show();
        } else {
            canResend = false;
            startResendTimer();
            // The number is built from the country code plus the national number with no "+";
            // resendVerificationCode adds the "+".
            resendVerificationCode(countryCodePicker.getSelectedCountryCode()+mobileNumberInput.getText().toString(), resendToken);
        }
    }

    private void resendVerificationCode(String phoneNumber, PhoneAuthProvider.ForceResendingToken token) {
        AppLogger.getInstance(App.getAppContext()).logTagged(tag, "phno "+phoneNumber+" token "+token);
        // Same 20-second timeout as sendVerificationCode, but it passes the stored resend token,
        // so Firebase treats it as a resend.
        PhoneAuthProvider.getInstance().verifyPhoneNumber( "+"+phoneNumber, 20L, TimeUnit.SECONDS, PhoneNumberVerificationActivity.this, verificationCallbacks, token );
    }

    private void setSubmitClickListener() {
        submitOtpButton.setOnClickListener(v -> onSubmitClick(v));
    }

    private void onSubmitClick(View v) {
        // Reads verificationId from the last onCodeSent. The button is then dimmed and made
        // unclickable to block repeat submits; only a failed sign-in makes it clickable again.
        verifyOtpCode(verificationId, hiddenPinInput.getText().toString());
        submitOtpButton.setText("Submitting...");
        submitOtpButton.setAlpha(0.5f);
        submitOtpButton.setClickable(false);
    }

    private void setCountryChangeListener() {
        countryCodePicker.setOnCountryChangeListener(() -> onCountryChanged());
    }

    private void onCountryChanged() {
        // Keeps the visible label in step with the picker, whether the user chose a country or
        // splitPhoneNumber set one.
        countryCodeButton.setText(countryCodePicker.getSelectedCountryName());
        String phno = mobileNumberInput.getText().toString();
        // An empty number is not re-validated, so switching country before typing shows no error.
        if (!TextUtils.isEmpty(phno)) {
            boolean valid = CommonUtils.isValidPhoneNumber(countryCodePicker.getSelectedCountryCode()+mobileNumberInput.getText().toString(), countryCodePicker.getSelectedCountryNameCode().toUpperCase());
            // The old error is cleared first, so a number that becomes valid under the new country
            // loses its error mark.
            mobileNumberInput.setError(null);
            if (!valid) {
                mobileNumberInput.setError(getString(R.string.ERROR_TEXT_INVALID_MOBILE_NUMBER));
            }
        }
    }

    private void addPhoneTextWatcher() {
        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the length before the edit so onTextChanged can compare it with the new
                // length.
                p = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: with p = 3, pasting a 13-character number gives c = 13, which is
                // greater than p + 1 = 4, so the text is split; typing one key gives c = 4 and
                // nothing happens.
                c = s.length();
                // more than one character added at once, e.g. a pasted number
                if (c > p+1) {
                    splitPhoneNumber(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                TextUtils.isEmpty(mobileNumberInput.getText().toString());
            }
        });
    }

    private void splitPhoneNumber(String phno) {
        ArrayList<String> list = CommonUtils.getPhoneNumberParts(phno);
        if (!list.isEmpty()) {
            // This setText re-enters the watcher: beforeTextChanged sets p to the long pasted
            // length, and the shorter national number cannot exceed p + 1, so the split does not
            // repeat.
            mobileNumberInput.setText(list.get(0));
            String countryCode= countryCodePicker.getSelectedCountryCode();
            // Index 0 holds the national number and index 1 the country code, possibly prefixed
            // with "+". The code is compared with the picker's selected code.
            if (!countryCode.equals(list.get(1))) {
                // Any "+" is stripped before parsing, because setCountryForPhoneCode takes the
                // numeric code.
                countryCodePicker.setCountryForPhoneCode(Integer.parseInt(list.get(1).replace("+","")));
                Toast.makeText(App.getAppContext(), "Country Code has been changed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setVerifyClickListener() {
        verifyButton.setOnClickListener(v -> onVerifyClick(v));
    }

    private void onVerifyClick(View view) {
        // Validation uses the selected country code joined to the typed national number. On
        // failure the field only gets an error and no request is sent.
        if ( CommonUtils.isValidPhoneNumber(countryCodePicker.getSelectedCountryCode()+mobileNumberInput.getText().toString(), countryCodePicker.getSelectedCountryNameCode()) == false) {
            mobileNumberInput.setError(getString(R.string.ERROR_TEXT_INVALID_MOBILE_NUMBER));
            return;
        }

        // The spinner replaces the button and the input is locked until a response or failure
        // restores them.
        progressBar.setVisibility(View.VISIBLE);
        verifyButton.setVisibility(View.INVISIBLE);
        mobileNumberInput.setEnabled(false);

        checkRegistrationStatus(countryCodePicker.getSelectedCountryCode()+mobileNumberInput.getText().toString(), PhoneNumberVerificationActivity.this);
    }

    /**
     * Sends the combined code-plus-number (no "+") to the app's API, together with a key string
     * resource and the app signature. It then routes the outcome: go to Login, offer OTP
     * verification, or unlock the input again.
     */
    public void checkRegistrationStatus(String mobileNumber, Context context) {
        Callback<JsonObject> callback = new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The main-thread handler is created on demand and shared with
                // showErrorOnMainThread; dialog and view updates are posted through it.
                if (mainHandler == null) {
                    mainHandler = new Handler(App.getAppContext().getMainLooper());
                }

                try {
                    if (response.isSuccessful()) {

                        JsonObject jobj = response.body();
                        // A missing "isUser" or "isVerified" field makes get(...) return null, and
                        // the resulting exception falls into the catch, which restores the input
                        // through onResponseError.
                        boolean isUser = jobj.get("isUser").getAsBoolean();
                        boolean isVerified = jobj.get("isVerified").getAsBoolean();
                        AppLogger.getInstance(App.getAppContext()).logError(tag, "getSignature " + isUser+" - "+isVerified);
                        // Only when both flags are true does the user go to Login. Both false
                        // offers to send an OTP. Mixed values reset the phone entry.
                        if ( isUser == true && isVerified == true ) {
                            // FLAG_ACTIVITY_NEW_TASK is added because the Intent is built with the
                            // application context rather than the activity.
                            Intent intent = new Intent(App.getAppContext(), Login.class)
                                    .putExtra("phoneNumber", mobileNumberInput.getText().toString().trim())
                                    .putExtra("ccp", countryCodePicker.getSelectedCountryCode())
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }

                        // Runs in all successful-response cases, including after Login has been
                        // started.
                        CommonUtils.hideKeyboard(verifyButton);

                        if ( isUser == false && isVerified == false ) {
                            Runnable dialogRunnable = () -> showRetryDialog();
                            mainHandler.post(dialogRunnable);
                        } else if ( isUser != isVerified ) {
                            mainHandler.post(() -> onUnsuccessfulResponse());
                        }
                    } else {
                        // Non-2xx HTTP responses only restore the input; no error is shown.
                        Runnable r = () -> onUnsuccessfulResponse();
                        mainHandler.post(r);
                    }
                } catch (Exception e) {
                    Runnable r = () -> onResponseError();
                    mainHandler.post(r);
                }
            }

            private void showRetryDialog() {

                View.OnClickListener cancelButtonListener = v -> onRetryCancel(v);
                View.OnClickListener retryButtonListener = v -> onRetryConfirm(v);

                // The dialog shows the number as country code, space, national number, and it is
                // stored in the shared dialog field so onRetryCancel and onRetryConfirm can
                // dismiss it.
                dialog = DialogHelper.createPhoneVerificationDialog(PhoneNumberVerificationActivity.this, countryCodePicker.getSelectedCountryCode()+ " "+mobileNumberInput.getText().toString(), cancelButtonListener, retryButtonListener);
                // The dialog cannot be dismissed with back or an outside tap, so one of its two
                // buttons must handle the locked input.
                dialog.setCancelable(false);
                dialog.show();
            }

            private void onRetryCancel(View v) {

                if (dialog != null) {
                    dialog.dismiss();
                }

                progressBar.setVisibility(View.GONE);
                verifyButton.setVisibility(View.VISIBLE);
                mobileNumberInput.setEnabled(true);
            }

            private void onRetryConfirm(View v) {

                if (dialog != null) {
                    dialog.dismiss();
                }

                // The spinner stays visible while Firebase sends the code; onCodeSent hides it by
                // showing the OTP screen, and onVerificationFailed restores the input.
                sendVerificationCode(mobileNumberInput.getText().toString(), countryCodePicker.getSelectedCountryCode());
            }

            private void onUnsuccessfulResponse() {

                progressBar.setVisibility(View.GONE);
                verifyButton.setVisibility(View.VISIBLE);
                mobileNumberInput.setEnabled(true);
            }

            private void onResponseError() {

                progressBar.setVisibility(View.GONE);
                verifyButton.setVisibility(View.VISIBLE);
                mobileNumberInput.setEnabled(true);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                // Network or conversion failures restore the phone input on the main thread and
                // then show the server-error dialog.
                Handler handler = new Handler(App.getAppContext().getMainLooper());
                handler.post( () -> onRequestFailed());

                String errorMessage = context.getResources().getString(R.string.DIALOG_SERVER_ERROR_MESSAGE);

                showErrorOnMainThread(errorMessage, context);
            }

            private void onRequestFailed() {

                progressBar.setVisibility(View.GONE);
                verifyButton.setVisibility(View.VISIBLE);
                mobileNumberInput.setEnabled(true);
            }
        };

        // Enqueue runs the request asynchronously; the callback above gets the result.
        App.getAppContext().apiService.verifyPhoneNumber(App.getAppContext().getResources().getString(R.string.key),
                CommonUtils.getAppSignature(App.getAppContext().getPackageManager(), App.getAppContext().getPackageName()), mobileNumber).enqueue(callback);
    }

    /**
     * Called from onCodeSent. It hides the phone-entry views, shows the OTP views and starts the
     * resend countdown.
     */
    private void showOtpScreen() {

        otpLayout.setVisibility(View.VISIBLE);
        verifyOtpTextLayout.setVisibility(View.VISIBLE);
        logoTextImage.setVisibility(View.GONE);
        logoImage.setVisibility(View.GONE);
        phoneInputLayout.setVisibility(View.GONE);
        privacyPolicyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        verifyButton.setVisibility(View.GONE);
        resendOtpLayout.setVisibility(View.VISIBLE);
        startResendTimer();
        // Submit stays hidden and disabled until the hidden input holds six characters, which
        // onTextChanged or the SMS receiver checks.
        submitOtpButton.setVisibility(View.GONE);
        submitOtpButton.setAlpha(0.5f);
        submitOtpButton.setClickable(false);
        registerPinListeners();
        if (App.getAppContext().getResources().getBoolean(R.bool.IsCallAndMessagePermissionEnabled)) {
            // The request is made only when the resource flag is true and neither READ_SMS nor
            // RECEIVE_SMS is already granted.
            if (!PermissionUtils.hasPermissions(App.getAppContext(), new String[]{android.Manifest.permission.READ_SMS}) &&
                    !PermissionUtils.hasPermissions(App.getAppContext(), new String[]{android.Manifest.permission.RECEIVE_SMS})) {
                // 106 is the request code for the SMS permissions
                PermissionUtils.requestPermissions2(PhoneNumberVerificationActivity.this, 106,
                        new String[]{android.Manifest.permission.READ_SMS, android.Manifest.permission.RECEIVE_SMS});
            }
        }
    }

    private void startResendTimer() {
        if (resendTimerRunning) {
            return;
        }
        resendTimerRunning = true;
        resendOtpText.setTextColor(App.getAppContext().getResources().getColor(R.color.registrationHintTextColor));
        canResend = false;
        // 30 seconds with 1-second ticks. Example: millisUntilFinished = 25400 gives 25 and
        // "0:25", while 7200 gives 7 and "0:07".
        new CountDownTimer(30000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                int seconds = (int) millisUntilFinished/1000;
                String time;
                // Single-digit seconds get a leading zero so the display stays in the m:ss form.
                if (seconds > 9) {
                    time = "0:"+seconds;
                } else {
                    time = "0:0"+seconds;
                }
                timerText.setText(time);
            }

            @Override
            public void onFinish() {
                // Clears the running flag before enabling resend, so the next resend click can
                // start a new countdown.
                resendTimerRunning = false;
                canResend = true;
                timerText.setText("");
                // The black text colour marks the resend link as active, replacing the hint colour
                // set at the start.
                resendOtpText.setTextColor(App.getAppContext().getResources().getColor(R.color.black));
            }
        }.start();
    }

    /**
     * Links the hidden input's text changes to this activity's onTextChanged, and the pin boxes'
     * focus and key events to onFocusChange and onKey.
     */
    private void registerPinListeners() {
        hiddenPinInput.addTextChangedListener(this);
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
     * Uses the same lazily created handler as the registration callback, so the dialog is built on
     * the main thread even when called from a background callback.
     */
    private void showErrorOnMainThread(String message, Context context) {

        if (mainHandler == null) {
            mainHandler = new Handler(App.getAppContext().getMainLooper());
        }

        mainHandler.post(() -> showErrorDialog(context, message));
    }

    /**
     * The context must be an Activity because of the cast; the dialog is only shown if that
     * activity is not finishing, and any exception is swallowed.
     */
    private void showErrorDialog(Context context, String message) {

        try {
            String title = context.getResources().getString(R.string.DIALOG_MESSAGE_TITLE);
            String buttonText = context.getResources().getString(R.string.DIALOG_CANCEL);
            View.OnClickListener okButtonListener = v -> dismissErrorDialog(v);

            dialog = DialogHelper.createSingleButtonDialog(context, title, message, okButtonListener, buttonText);
            if (!((Activity) context).isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Dismisses whatever dialog the shared field last held.
     */
    private void dismissErrorDialog(View view) {

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Recreated on every onStart; sendVerificationCode and resendVerificationCode read the
        // field when they run, so they always use the current instance.
        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {

                signInWithCredential(phoneAuthCredential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {

                AppLogger.getInstance(App.getAppContext()).logError(tag,"verfication failed "+e.getMessage());
                Toast.makeText(App.getAppContext(), "Incorrect phone number format", Toast.LENGTH_LONG).show();
                mobileNumberInput.setText("");
                progressBar.setVisibility(View.GONE);
                verifyButton.setVisibility(View.VISIBLE);
                mobileNumberInput.setEnabled(true);
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {

                // The text is set before showOtpScreen makes the OTP layout visible. The stored id
                // and token then become available to submit and resend.
                super.onCodeSent(verificationId, forceResendingToken);

                otpNumberText.setText(" +"+countryCodePicker.getSelectedCountryCode() + "-"+mobileNumberInput.getText());

                showOtpScreen();

                PhoneNumberVerificationActivity.this.verificationId = verificationId;

                resendToken = forceResendingToken;
            }
        };
    }

    /**
     * Builds the E.164-style number "+" + country code + national number and starts verification
     * with a 20-second timeout. Results go to verificationCallbacks.
     */
    private void sendVerificationCode(String phoneNumber, String countryCode) {

        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                "+"+countryCode+phoneNumber,
                20,
                TimeUnit.SECONDS,
                PhoneNumberVerificationActivity.this,
                verificationCallbacks);
    }

    /**
     * getCredential pairs the id from onCodeSent with the six typed digits; sign-in then decides
     * whether they match.
     */
    private void verifyOtpCode(String id, String code) {
        AppLogger.getInstance(App.getAppContext()).logTagged(tag, "id= "+id);
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(id, code);

        signInWithCredential(credential);
    }

    private void signInWithCredential(PhoneAuthCredential credential) {

        // Binding the listener to this activity makes Firebase drop it when the activity stops, so
        // no UI update is made on a stopped screen.
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(PhoneNumberVerificationActivity.this, new OnCompleteListener<AuthResult>() {

            @Override
            public void onComplete(Task<AuthResult> task) {

                // On success a non-cancelable dialog is shown whose OK opens Registration, and the
                // OTP views are hidden behind it.
                if (task.isSuccessful() == true) {

                    AppLogger.getInstance(App.getAppContext()).logError(tag,"signInWithCredential:success");

                    task.getResult().getUser().getUid();

                    String title = getString(R.string.DIALOG_MESSAGE_TITLE);
                    String message = getString(R.string.layoutTextOTPSuccessFullyVerifiedForCreateAccount);
                    String buttonText = getString(R.string.DIALOG_OK);
                    View.OnClickListener okListener = v -> openRegistration(v);
                    dialog = DialogHelper.createSingleButtonDialog(PhoneNumberVerificationActivity.this,title, message, okListener, buttonText);
                    dialog.setCancelable(false);
                    dialog.show();

                    verifyOtpTextLayout.setVisibility(View.GONE);
                    otpLayout.setVisibility(View.GONE);
                    resendOtpLayout.setVisibility(View.GONE);
                    submitOtpButton.setVisibility(View.GONE);

                } else {

                    AppLogger.getInstance(App.getAppContext()).logError(tag, "signInWithCredential:failure " + task.getException());

                    // On failure the submit button is restored from its "Submitting..." state and
                    // the pins are cleared, so the user can type the code again.
                    submitOtpButton.setVisibility(View.VISIBLE);
                    submitOtpButton.setText("Submit OTP");
                    submitOtpButton.setAlpha(1.0f);
                    submitOtpButton.setClickable(true);

                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {

                        Toast.makeText(App.getAppContext(), "Error in verification", Toast.LENGTH_LONG).show();
                    }
                    clearPinFields();
                }
            }

            private void openRegistration(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The raw typed number and the selected country code are passed on, the same extra
                // keys this activity reads in onCreate.
                Intent intent = new Intent(App.getAppContext(), Registration.class)
                        .putExtra("phoneNumber", mobileNumberInput.getText().toString())
                        .putExtra("ccp", countryCodePicker.getSelectedCountryCode())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Clearing the hidden input also fires onTextChanged with length 0, which hides the submit
     * button again.
     */
    private void clearPinFields() {
        pinOne.setText("");
        pinTwo.setText("");
        pinThree.setText("");
        pinFour.setText("");
        pinFive.setText("");
        pinSix.setText("");
        hiddenPinInput.setText("");
    }

    /**
     * Registered in onResume and unregistered in onPause, so SMS are only read while the screen is
     * in the foreground.
     */
    private IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null)
                return;

            try {
                // Each incoming SMS can arrive as several PDUs under the "pdus" extra; each is
                // decoded separately.
                Object[] pdus = (Object[]) extras.get("pdus");
                if (pdus == null) {
                    return;
                }

                for (int i = 0; i < pdus.length; i++) {
                    SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);

                    String senderNum = sms.getDisplayOriginatingAddress();
                    String message = sms.getDisplayMessageBody();
                    String endString = "is your verification code for EXAMPLECO.";
                    // A message without the expected closing text ends the whole receiver call,
                    // not just this PDU.
                    if (!message.endsWith(endString)) {
                       return;
                    }
                    // After removing the fixed suffix and trimming, exactly six characters must
                    // remain. Example: "482913 " plus the suffix becomes "482913".
                    message = message.replace(endString,"");
                    message = message.trim();
                    if (message.length() != 6) {
                        return;
                    }
                    try {
                        // The parse only confirms the six characters are numeric; a parse failure
                        // drops the message.
                        Integer.parseInt(message);
                    } catch(Exception e) {
                        return;
                    }

                    AppLogger.getInstance(App.getAppContext()).logWarning("SmsReceiver", "senderNum: " + senderNum);
                    // Closes any open dialog so the auto-filled code is visible.
                    if (dialog != null)
                        dialog.dismiss();
                    // This setText fires onTextChanged with length 6, and the lines below fill
                    // each box directly anyway.
                    hiddenPinInput.setText(message);
                    pinOne.setText(String.format("%s", message.charAt(0)));
                    pinTwo.setText(String.format("%s", message.charAt(1)));
                    pinThree.setText(String.format("%s", message.charAt(2)));
                    pinFour.setText(String.format("%s", message.charAt(3)));
                    pinFive.setText(String.format("%s", message.charAt(4)));
                    pinSix.setText(String.format("%s", message.charAt(5)));
                    // After a valid message the hidden input is non-empty, so Submit is shown and
                    // enabled for the user to confirm.
                    if ( !hiddenPinInput.getText().toString().isEmpty() ) {
                        submitOtpButton.setVisibility(View.VISIBLE);
                        submitOtpButton.setClickable(true);
                        submitOtpButton.setAlpha(1.0f);
                    }

                } // end for loop
            } catch (Exception e) {
                AppLogger.getInstance(App.getAppContext()).logDebug("SmsReceiver", "Exception smsReceiver" + e);
            }
        }
    };

    @Override
    public void onResume() {
        // Registered on the application context; onPause must unregister it, because registering
        // twice or unregistering an unregistered receiver would not pair up.
        if(smsReceiver != null) {
            App.getAppContext().registerReceiver(smsReceiver, smsFilter);
        }
        // Listeners are re-attached on every resume as well as when the OTP screen first appears.
        registerPinListeners();
        super.onResume();
    }

    @Override
    public void onPause() {
        if(smsReceiver != null) {
            App.getAppContext().unregisterReceiver(smsReceiver);
        }
        super.onPause();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The length of the hidden text picks which box to update: the box at index length - 1
        // gets the last character and every later box is cleared, which also covers deletions.
        // Example: going from "123" to "12" sets pinTwo to "2" and clears pinThree to pinSix.
        if (s.length() == 0) {
            // At length 0 only the first box is cleared; the later boxes were already emptied as
            // the text shrank.
            pinOne.setText("");
        }
        //If pin length 1 then clear pin two box
        else if (s.length() == 1) {
            pinOne.setText(String.format(Locale.ENGLISH, "%s", s.charAt(0)));
            pinTwo.setText("");
            pinThree.setText("");
            pinFour.setText("");
            pinFive.setText("");
            pinSix.setText("");
        }
        //If pin length 2 them clear pin three box
        else if (s.length() == 2) {
            pinTwo.setText(String.format(Locale.ENGLISH, "%s", s.charAt(1)));
            pinThree.setText("");
            pinFour.setText("");
            pinFive.setText("");
            pinSix.setText("");
        }
        else if (s.length() == 3) {
            pinThree.setText(String.format(Locale.ENGLISH, "%s", s.charAt(2)));
            pinFour.setText("");
            pinFive.setText("");
            pinSix.setText("");
        }
        else if (s.length() == 4) {
            pinFour.setText(String.format(Locale.ENGLISH, "%s", s.charAt(3)));
            pinFive.setText("");
            pinSix.setText("");
        }
        else if (s.length() == 5) {
            pinFive.setText(String.format(Locale.ENGLISH, "%s", s.charAt(4)));
            pinSix.setText("");
        }
        else if (s.length() == 6) {
            pinSix.setText(String.format(Locale.ENGLISH, "%s", s.charAt(5)));
            // The sixth digit completes the code, so the keyboard is hidden.
            CommonUtils.hideKeyboard(pinSix);
        }

        // Submit is available only at exactly six characters; any other length hides and disables
        // it.
        if (hiddenPinInput.getText().length() == 6 )
        {
            submitOtpButton.setVisibility(View.VISIBLE);
            submitOtpButton.setAlpha(1.0f);
            submitOtpButton.setClickable(true);
        } else {
            submitOtpButton.setVisibility(View.GONE);
            submitOtpButton.setAlpha(0.5f);
            submitOtpButton.setClickable(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Each of the six boxes behaves the same way: gaining focus moves focus to the hidden
        // input and opens the keyboard, so all typing goes into that one field.
        switch (v.getId()) {

            case R.id.tvPinFive:

                if (hasFocus) {
                    focusPinField(hiddenPinInput);
                    CommonUtils.showKeyboard(hiddenPinInput);
                }
                break;

            case R.id.tvPinFour:
                if (hasFocus) {
                    focusPinField(hiddenPinInput);
                    CommonUtils.showKeyboard(hiddenPinInput);
                }
                break;

            case R.id.tvPinOne:
                if (hasFocus) {
                    focusPinField(hiddenPinInput);
                    CommonUtils.showKeyboard(hiddenPinInput);
                }
                break;

            case R.id.tvPinSix:
                if (hasFocus) {
                    focusPinField(hiddenPinInput);
                    CommonUtils.showKeyboard(hiddenPinInput);
                }
                break;

            case R.id.tvPinThree:
                if (hasFocus) {
                    focusPinField(hiddenPinInput);
                    CommonUtils.showKeyboard(hiddenPinInput);
                }
                break;
            case R.id.tvPinTwo:
                if (hasFocus) {
                    focusPinField(hiddenPinInput);
                    CommonUtils.showKeyboard(hiddenPinInput);
                }
                break;
        }
    }

    /**
     * Does nothing for null; otherwise it makes the field focusable both by key and by touch
     * before requesting focus.
     */
    public static void focusPinField(EditText editText) {
        if(editText == null){

            return;
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Only key-down events from the hidden input are handled; every other event returns false
        // so the view's default handling proceeds.
        if(event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if(v.getId() != R.id.pin_hidden_edittext)
            {
                return false;
            }
            if(keyCode == KeyEvent.KEYCODE_DEL)
            {
                // Clears the box for the last character before the text is shortened. Example: at
                // length 4, pinFour is cleared and the text drops to three characters.
                if(hiddenPinInput.getText().length()== 6){

                    pinSix.setText("");
                }
                else if(hiddenPinInput.getText().length()== 5){

                    pinFive.setText("");
                }
                else if(hiddenPinInput.getText().length()== 4){

                    pinFour.setText("");
                }
                else if(hiddenPinInput.getText().length()== 3){

                    pinThree.setText("");
                }
                else if(hiddenPinInput.getText().length()== 2){

                    pinTwo.setText("");
                }
                else if(hiddenPinInput.getText().length()== 1){

                    pinOne.setText("");
                }
                if (hiddenPinInput.length() > 0)
                    hiddenPinInput.setText(hiddenPinInput.getText().subSequence(0, hiddenPinInput.length() - 1));

                // Returning true consumes the delete key, so the default deletion does not also
                // remove a character.
                return true;
            }
        }
        return false;
    }
}
