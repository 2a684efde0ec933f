// Stand-in for Firebase Authentication (not served here): issues phone verification codes (no SMS is sent).
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * verifyPhoneNumber issues a random 6-digit code for an E.164 number ("+" and 7 to 15 digits) and
 * reports onCodeSent(verificationId, token) on the main thread; a malformed number gets
 * onVerificationFailed. Each request (a resend too) issues a new id and code. No SMS goes out: a
 * test or a run reads the code with getLastCodeSentTo(number) (stand-in accessor).
 */
public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final Pattern E164 = Pattern.compile("\\+[1-9][0-9]{6,14}");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String[]> ISSUED = new ConcurrentHashMap<>();
    private static final Map<String, String> LAST_CODE = new ConcurrentHashMap<>();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /**
     * This stub ignores the timeout, unit and resend token, and never calls
     * onVerificationCompleted. The real provider uses the timeout for automatic SMS retrieval and
     * can complete verification itself.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken forceResendingToken) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !E164.matcher(phoneNumber).matches()) {
            FirebaseException e = new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER",
                    "The format of the phone number provided is incorrect. Please enter the phone number in a format"
                            + " that can be parsed into E.164 format.");
            main.post(() -> {
                if (!activity.isDestroyed()) {
                    callbacks.onVerificationFailed(e);
                }
            });
            return;
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        byte[] idBytes = new byte[24];
        RANDOM.nextBytes(idBytes);
        String verificationId = android.util.Base64.encodeToString(idBytes,
                android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
        ISSUED.put(verificationId, new String[]{phoneNumber, code});
        LAST_CODE.put(phoneNumber, code);
        ForceResendingToken token = new ForceResendingToken();
        main.post(() -> {
            if (!activity.isDestroyed()) {
                callbacks.onCodeSent(verificationId, token);
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /** Stand-in accessor: the code last issued for this number (as passed to verifyPhoneNumber), or null. */
    public static String getLastCodeSentTo(String phoneNumber) {
        return phoneNumber == null ? null : LAST_CODE.get(phoneNumber);
    }

    /** The number the id was issued for, when the code is the one issued with it; else null. */
    static String check(String verificationId, String code) {
        String[] issued = verificationId == null ? null : ISSUED.get(verificationId);
        if (issued == null || code == null || !issued[1].equals(code)) {
            return null;
        }
        return issued[0];
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken forceResendingToken) {
        }
    }
}
