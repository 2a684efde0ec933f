// Stand-in for Firebase Authentication (not served here): signs in with a phone credential checked against the issued code.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Sign-in succeeds only with the code PhoneAuthProvider issued for the credential's verification
 * id; otherwise the task fails with FirebaseAuthInvalidCredentialsException. The user's uid is
 * derived from the phone number, so the same number is the same user.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * In this stub the task is already complete when it is returned. The real call completes
     * later, once the server has checked the credential.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (!(credential instanceof PhoneAuthCredential)) {
            source.setException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed."));
            return source.getTask();
        }
        PhoneAuthCredential phone = (PhoneAuthCredential) credential;
        String number = PhoneAuthProvider.check(phone.verificationId, phone.smsCode);
        if (number == null) {
            source.setException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid."));
            return source.getTask();
        }
        String uid = UUID.nameUUIDFromBytes(number.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        FirebaseUser user = new FirebaseUser(uid);
        source.setResult(() -> user);
        return source.getTask();
    }
}
