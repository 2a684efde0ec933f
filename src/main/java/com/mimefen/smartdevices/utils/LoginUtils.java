package com.mimefen.smartdevices.utils;

import android.content.SharedPreferences;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.api.ServerOperations;
import com.mimefen.smartdevices.request.LoginRequest;
import com.mimefen.smartdevices.response.LoginResponse;
import com.mimefen.smartdevices.callback.LoginCallback;
import com.mimefen.smartdevices.database.UserDetails;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * utility class containing
 * the method required to onboard the User into the application
 */
public class LoginUtils {

    /**
     * Guards against parallel login calls; it is a plain static field with no synchronization.
     */
    public enum RequestStatus {
        REQUESTING,
        NOT_REQUESTING
    }
    public static RequestStatus requestStatus = RequestStatus.NOT_REQUESTING;


    /**
     * makes a login request to onboard the user into the application
     *
     * @param loginCallback    callback to login request
     * @param loginPhoneNumber changed Phone Number, in case the phone number has changed
     * @param phoneNumber      entered phone number
     * @param loginPassword    login password; the stored one is used when empty
     * @see LoginRequest
     */
    public static void login(LoginCallback loginCallback, String loginPhoneNumber, String phoneNumber, String loginPassword) {

        SharedPreferences appPreferences = App.getInstance().getSharedPreferences("AppPreferences", 0);

        //requestedPhoneNumber used to perform database validations on a re-login, if required
        String requestedPhoneNumber = phoneNumber.isEmpty() ? appPreferences.getString("user_login_phone_number", "") : phoneNumber;
        loginPhoneNumber = loginPhoneNumber.isEmpty() ? appPreferences.getString("loginUserPhoneNumber", "") : loginPhoneNumber;
        String password = loginPassword.isEmpty() ? appPreferences.getString("loginUserPassword", "") : loginPassword;
        // Copied into a final local because the anonymous callback cannot capture the reassigned
        // parameter.
        String finalLoginPhoneNumber = loginPhoneNumber;

        Callback<LoginResponse> callback = new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                try {
                    if (response.isSuccessful()) {
                        // A profile value is compared against the requested phone number despite
                        // its getter's name; on a mismatch all local data is wiped before new
                        // details are saved. A null value throws and the login reports failure.
                        String phoneNumberFromSecondaryDB = ProfileDetailsVM.getProfileFullName();
                        AppLogger.getInstance(App.getInstance()).logTagged("LoginUtils", "phoneNumberFromSecondaryDB " + phoneNumberFromSecondaryDB + ", requestedPhoneNumber : " + requestedPhoneNumber);
                        //for a different user, we need to drop the current database
                        if (!(phoneNumberFromSecondaryDB.equalsIgnoreCase(requestedPhoneNumber))) {
                            //swiping the primary database
                            App.getInstance().getDatabase().clearAllTables();
                        }
                        //getting all parameters from the response
                        final String authToken = response.body().getToken();
                        final String toto = response.body().getUserName();
                        final String email = response.body().getEmail();
                        final long dob = response.body().getDateOfBirth();
                        final long profilePic = response.body().getProfilePicVersion();
                        AppLogger.getInstance(App.getInstance()).logTagged("LoginUtils","profilepicVersion "+profilePic);
                        UserDetails userDetails = new UserDetails(toto, finalLoginPhoneNumber, password, email,
                                        null, authToken, true,
                                String.valueOf(CommonUtils.getPhoneNumberCountryCode(requestedPhoneNumber)),
                                profilePic,"",dob);

                        AppLogger.getInstance(App.getInstance()).logError("CheckForLoginDetails", finalLoginPhoneNumber + " - ****");

                        //adding the UserDetails into the ProfileDetailsVM object
                        ProfileDetailsVM.setProfileDetails(userDetails);

                        ServerOperations.updateFcmToken();

                        //logging whether this login comes from a registration
                        AppLogger.getInstance(App.getInstance()).logTagged("LoginUtils", "Is instance of registration " + PreferenceHelper.getBoolean(App.getInstance().getResources().getString(R.string.intentIsFromRegistration), false));

                        // The listener is told success before the status is reset and the event
                        // posted, so it sees requestStatus still REQUESTING.
                        loginCallback.onResponse(true);
                        requestStatus = RequestStatus.NOT_REQUESTING;
                        EventBus.getDefault().post(response);
                        return;
                    } else {
                        requestStatus = RequestStatus.NOT_REQUESTING;
                        EventBus.getDefault().post(response);
                    }
                } catch (Exception e) {
                    AppLogger.getInstance(App.getInstance()).logTagged("LoginUtils", "Non-Fatal Exception at loginRequest(): " + Arrays.toString(e.getStackTrace()));
                }
                // Reached on an unsuccessful response or after an exception; success returns
                // earlier, so the callback fires exactly once either way.
                requestStatus = RequestStatus.NOT_REQUESTING;
                loginCallback.onResponse(false);
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t1) {
                AppLogger.getInstance(App.getInstance()).logTagged("LoginUtils", "onFailureResponse: " + Arrays.toString(t1.getStackTrace()));
                loginCallback.onResponse(false);
                requestStatus = RequestStatus.NOT_REQUESTING;
                EventBus.getDefault().post(t1);
            }
        };

        // The request goes out only when number and password are present and no login is in
        // flight; otherwise the callback never fires.
        if (!requestedPhoneNumber.isEmpty() && !password.isEmpty() && requestStatus == RequestStatus.NOT_REQUESTING) {
            requestStatus = RequestStatus.REQUESTING;
            // creating the request object, by wrapping the phone number and password together
            LoginRequest loginRequest = new LoginRequest(requestedPhoneNumber, password,
                        App.getInstance().getResources().getString(R.string.provider),
                        DateTimeUtils.defaultTimeZoneId() , 95);
            // using the retrofit interface object, calling the login API, and passing in the login request object
            App.getInstance().apiService.login(App.getInstance().getResources().getString(R.string.key),
                            CommonUtils.getAppSignature(App.getInstance().getPackageManager(),
                                                            App.getInstance().getPackageName()), loginRequest).enqueue(callback);
        }
    }
}
