/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed token is written into the saved profile
 * and, for a logged-in user, sent to the server. Incoming data messages are turned into JSON and
 * dispatched on their "type" field. Only "silent" and "thing" messages do more than log: the first
 * logs the user out, and the second may start a full device sync through ServerOperations.
 */
package com.mimefen.smartdevices.services;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.response.ApiResponse;
import com.mimefen.smartdevices.api.ServerOperations;
import com.mimefen.smartdevices.database.UserDetails;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CCFirebaseMessagingService extends FirebaseMessagingService {
    public static String TAG = "CCFireBaseMessagingService";

    String messageType;
    String messageBody;

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        AppLogger.getInstance(App.getInstance()).logTagged(TAG, "Got fcm new token");

        // Without a saved profile there is nowhere to store the token, so nothing is saved or
        // sent.
        UserDetails userDetails = ProfileDetailsVM.getProfileDetails();
        if (userDetails == null) {
            return;
        }
		userDetails.setFcmToken(s);

        ProfileDetailsVM.setProfileDetails(userDetails);

        // Only logs the outcome. On an HTTP error it reads the "error" field of the JSON error
        // body, and falls back to the exception message when the body is missing or is not JSON
        // with that key.
        Callback<ApiResponse> cbEntire = new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.isSuccessful()){
                    AppLogger.getInstance(App.getInstance()).logError(TAG, "FCM Token updated");
                }else{
					String message = "";
					try {
						JSONObject jObjError = new JSONObject(response.errorBody().string());
						message = jObjError.getString("error");
					} catch (Exception e) {
						message = e.getMessage();
					}

                    AppLogger.getInstance(App.getInstance()).logError(TAG, "FCM Token update error: " + message);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.getInstance(App.getInstance()).logError(TAG, "Network Error");
            }
        };

        // The token is always stored locally first, but it reaches the server only when the
        // profile is marked logged in. The request carries the user token, the key string resource
        // and the app signature.
        if(userDetails.loggedIn) {
            App.getInstance().apiService.updateFcmToken(ProfileDetailsVM.getProfileDetails().getUserToken(), App.getInstance().getResources().getString(R.string.key), CommonUtils.getAppSignature(App.getInstance().getPackageManager(), App.getInstance().getPackageName()), s).enqueue(cbEntire);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        AppLogger.getInstance(App.getInstance()).logError(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            JSONObject data = new JSONObject(remoteMessage.getData());
            AppLogger.getInstance(App.getInstance()).logError(TAG, "Data : " + data.toString());

            // messageType and messageBody are fields, so a missing key leaves the value from an
            // earlier message in place. If "type" is present but "message" is not, the type is
            // updated and the body is not; an unknown type matches no case and is ignored.
            try{
                messageType = data.getString("type");
                messageBody = data.getString("message");
            }catch (JSONException e) {
                e.printStackTrace();
            }

            if (messageType != null) {
                switch (messageType) {
                    case "notification":
                        AppLogger.getInstance(App.getInstance()).logError(TAG, messageType + " " + messageBody);

                        break;
                    case "wakeup":
                        AppLogger.getInstance(App.getInstance()).logError(TAG, messageType + " " + messageBody);

                        break;

                    case "silent":
                        AppLogger.getInstance(App.getInstance()).logError(TAG, messageType + " " + messageBody);
                        ProfileDetailsVM.logout();

                        break;

                    case "thing":
                        AppLogger.getInstance(App.getInstance()).logError(TAG, messageType + " " + messageBody);
                        // messageBody must itself be JSON holding action, macId and timeStamp. Any
                        // missing or malformed key lands in the catch, and the sync is skipped.
                        try {
                            JSONObject info = new JSONObject(messageBody);
                            String action = info.getString("action");
                            String macId = info.getString("macId");
                            long timeStamp = info.getLong("timeStamp");

                            AppLogger.getInstance(App.getInstance()).logError(TAG, "Action : " + action + " - " + macId + " - " +timeStamp);
                            // Perform sync based on below condition
                            if (!ServerOperations.isSyncing && App.getInstance().isSyncAllowed()) {
                                // Runs only when no sync is flagged as in progress and the app
                                // reports syncing as allowed. The parsed fields are logged but not
                                // passed on.
                                ServerOperations.syncAllThings(1);
                            }
                        } catch (Exception e) {
                            AppLogger.getInstance(App.getInstance()).logDebug(TAG, "Exception in parsing " + messageType + " - " + e.getMessage());
                        }
                        break;
                }
            }
        }

        // A notification payload is handled separately from any data payload in the same message,
        // and only its body is logged.
        if (remoteMessage.getNotification() != null) {
            AppLogger.getInstance(App.getInstance()).logError(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }


}
