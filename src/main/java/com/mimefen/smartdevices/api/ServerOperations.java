/*
 * Wraps the app's REST calls made through Retrofit: saving, restoring and deleting places,
 * updating the profile and profile picture, sending the push token, checking the session token,
 * syncing contacts in batches and syncing things page by page. Each public method builds a
 * callback and then enqueues a request on App's apiService. Every request carries the user token
 * from ProfileDetailsVM, a key string resource and the app signature. Results are written back
 * through MyPlacesVM, ContactsVM and ProfileDetailsVM or passed to MqttThingHandler, and dialogs,
 * toasts and activity finishing are posted to the main looper. The contacts and things syncs chain
 * themselves, so each answered request starts the next batch or page.
 */
package com.mimefen.smartdevices.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.request.PlaceRequest;
import com.mimefen.smartdevices.response.ApiResponse;
import com.mimefen.smartdevices.response.PlaceResponse;
import com.mimefen.smartdevices.database.PlaceRecord;
import com.mimefen.smartdevices.db.contacts.Contact;
import com.mimefen.smartdevices.db.contacts.ContactsVM;
import com.mimefen.smartdevices.database.UserDetails;
import com.mimefen.smartdevices.callback.LocationRefreshListener;
import com.mimefen.smartdevices.mqtt.MqttThingHandler;
import com.mimefen.smartdevices.things.event.Placeholder;
import com.mimefen.smartdevices.things.utils.ThingsUtils;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.PreferenceHelper;
import com.mimefen.smartdevices.utils.DateTimeUtils;
import com.mimefen.smartdevices.viewmodel.MyPlacesVM;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Has no instance state: every field and method is static, so the fields below are shared by all
 * callers and last for the life of the process.
 */
public class ServerOperations {

    /**
     * Set to true at the start of every syncAllThings call and set back to false when that chain
     * reaches its last page, gets an error or empty reply, or fails.
     */
    public static boolean isSyncing = false;

    /**
     * The most recent dialog built by showDialog, or null before the first one. dismissDialog and
     * dismissAndFinish act on whichever dialog was shown last, not on one tied to a particular
     * request.
     */
    private static AlertDialog dialog;
    /**
     * Created lazily on the main looper by finishActivityOnMain, showErrorOnMain and
     * showToastOnMain, then reused by all three.
     */
    private static Handler handler;
    /**
     * batchSize caps how many contacts go into one saveContacts request. syncCount numbers the
     * batches in log lines; it is reset to 1 by syncContacts and increased after each answered
     * batch. remainingCount holds how many contacts are still queued, for logging.
     */
    private static int batchSize = 500, syncCount = 1, remainingCount;
    /**
     * Built once per syncContacts call and reused as the callback for every batch of that sync.
     */
    private static Callback<JsonArray> contactsCallback;
    /**
     * The caller's own list, not a copy. sendContactBatch removes entries from its front as it
     * sends them, so after a full sync the list the caller passed in is empty.
     */
    private static ArrayList<Contact> contacts;
    /**
     * The caller's list of deleted contacts. It goes out with the first request of a sync and is
     * then cleared, which also empties the caller's list.
     */
    private static ArrayList<String> deletedContacts;

    /**
     * Sends a place to the server and, once the server answers, stores the place as the server
     * returned it. The request is asynchronous: this method returns as soon as the call is
     * enqueued. locationRefreshListener is called on every outcome, so it must not be null.
     * isConcurrent controls whether error dialogs are shown and whether context is finished as an
     * Activity on success.
     */
    public static void uploadProfile(PlaceRecord placeRecord, final Context context, final boolean isConcurrent, final LocationRefreshListener locationRefreshListener) {
        Gson gson = new Gson();
        String placeRecordJson = gson.toJson(placeRecord);
        Callback<PlaceResponse> placeRecordCallback = new Callback<PlaceResponse>() {
            @Override
            public void onResponse(Call<PlaceResponse> call, Response<PlaceResponse> response) {
                // The local copy is built from the server's reply, not from the record that was
                // passed in, so any values the server changed are the ones saved.
                if (response.isSuccessful()) {
                    String placeName = response.body().getPlaceName();
                    String area = response.body().getArea();
                    String mapPlaceName = response.body().getMapPlaceName();
                    double latLong = response.body().getLatitude();
                    double longtiude = response.body().getLongitude();
                    String fullAddress = response.body().getFullAddress();
                    String placeType = response.body().getPlaceType();
                    String placeId = response.body().getPlaceId();
                    String city = response.body().getCity();
                    String wifiSSID = response.body().getWifiSSID();
                    String bluetoothAddress = response.body().getBluetoothAddress();
                    String direction = response.body().getDirection();
                    String[] tags = response.body().getWifiSSIDList();
                    String documentId = response.body().getDocumentId();
                    // A missing SSID list in the reply becomes an empty list, so the saved record
                    // never holds null here.
                    ArrayList<String> tagsList = new ArrayList<>();
                    if (tags != null) {
                        Collections.addAll(tagsList, tags);
                    }
                    // The argument order matches the PlaceRecord constructor used for the request
                    // below: documentId first, direction last.
                    PlaceRecord placeRecord = new PlaceRecord(documentId, placeName, mapPlaceName, latLong, longtiude, wifiSSID, bluetoothAddress, placeId, placeType, area, city, fullAddress, tagsList, direction);
                    MyPlacesVM.savePlace(placeRecord);
                    AppLogger.getInstance(App.getInstance()).logTagged("ServerOperations", new Gson().toJson(placeRecord));
                    // The listener is told about success before the dialog is dismissed and the
                    // activity finished, which happens later on the main looper.
                    locationRefreshListener.onResult(true);
                    finishActivityOnMain(context, isConcurrent);
                } else {
                    // The listener hears false before the error text is read, so it is informed
                    // even when reading the error body throws.
                    locationRefreshListener.onResult(false);
                    String errorMessage;
                    try {
                        // Reads the "error" field from a JSON error body. A body that is not JSON,
                        // or that has no "error" key, throws and goes to the catch.
                        JSONObject obj = new JSONObject(response.errorBody().string());
                        errorMessage = obj.getString("error");
                    } catch (Exception e) {
                        // Falls back to the exception's own message, which may be null, so the
                        // dialog can show an empty or null message.
                        errorMessage = e.getMessage();
                    }
                    // Without isConcurrent the failure is reported only through the listener.
                    if (isConcurrent) {
                        showErrorOnMain(errorMessage, context);
                    }
                }
            }

            @Override
            public void onFailure(Call<PlaceResponse> call, Throwable t) {
                // Reached on transport or conversion failures with no usable HTTP reply; the
                // dialog shows a generic server-error text instead of a server message.
                locationRefreshListener.onResult(false);
                t.printStackTrace();
                if (isConcurrent) {
                    String errorMessage = context.getResources().getString(R.string.DIALOG_SERVER_ERROR_MESSAGE);
                    showErrorOnMain(errorMessage, context);
                }
            }
        };

        // A null Wi-Fi SSID list is sent as an empty array, so the request always has a wifiSSIDList value.
        String[] tags = new String[0];
        if (placeRecord.wifiSSIDList != null) {
            tags = new String[placeRecord.wifiSSIDList.size()];
            // Copies the list in order, so for example ["Home", "Office"] becomes a two-element
            // array with the same order.
            for (int i = 0; i < placeRecord.wifiSSIDList.size(); i++) {
                tags[i] = placeRecord.wifiSSIDList.get(i);
            }
        }
        PlaceRequest placeRequest = new PlaceRequest(placeRecord.documentId, placeRecord.placeName, placeRecord.mapPlaceName, placeRecord.latitude,
                placeRecord.longitude, placeRecord.wifiSSID, placeRecord.bluetoothAddress, placeRecord.placeId, placeRecord.placeType, placeRecord.area, placeRecord.city,
                placeRecord.fullAddress, tags, placeRecord.direction);
        // Needs stored profile details for the user token. There is no try here, so an exception
        // while building the call reaches the caller and nothing is sent.
        App.getInstance().apiService.savePlace(ProfileDetailsVM.getProfileDetails().getUserToken(), App.getInstance().getResources().getString(R.string.key), CommonUtils.getAppSignature(App.getInstance().getPackageManager(), App.getInstance().getPackageName()), placeRequest).enqueue(placeRecordCallback);
        // Logged right after enqueueing, before any reply, so the log records what was sent
        // whatever the outcome.
        AppLogger.getInstance(App.getInstance()).logTagged("ServerOperations", new Gson().toJson(placeRequest));
    }

    /**
     * Posts dismissAndFinish to the main looper so the dialog and activity are handled on the UI
     * thread whatever thread this is called from.
     */
    private static void finishActivityOnMain(final Context context, final boolean isConcurrent) {
        try {
            if (handler == null) {
                handler = new Handler(App.getInstance().getMainLooper());
            }
            Runnable runnable = () -> dismissAndFinish(isConcurrent, context);
            handler.post(runnable);
        } catch (Exception e) {
            AppLogger.getInstance(App.getInstance()).logError("ServerOperations", "Non-Fatal Exception " + e);
        }
    }

    /**
     * Closes the last error dialog, if any, and then finishes the screen that started the request.
     */
    private static void dismissAndFinish(boolean isConcurrent, Context context) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Because of the short-circuit, context is cast to Activity only when isConcurrent is
            // true. A context that is not an Activity throws, and the exception is caught and
            // printed below.
            if (isConcurrent && !((Activity) context).isFinishing()) {
                ((Activity) context).finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts an error dialog to the main looper, using the same shared handler as
     * finishActivityOnMain.
     */
    private static void showErrorOnMain(final String errorMessage, final Context context) {
        try {
            if (handler == null) {
                handler = new Handler(App.getInstance().getMainLooper());
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showDialog(context, errorMessage);
                }
            };
            handler.post(runnable);
        } catch (Exception e) {
            // Failures to post are only logged, so the user then sees no error at all.
            AppLogger.getInstance(App.getInstance()).logError("ServerOperations", e.getMessage());
        }
    }

    /**
     * Builds a one-button dialog and stores it in the shared field before showing it, so later
     * dismiss calls reach this dialog.
     */
    private static void showDialog(Context context, String message) {
        try {
            String title = context.getResources().getString(R.string.DIALOG_MESSAGE_TITLE);
            String btnTitle = context.getResources().getString(R.string.DIALOG_CANCEL);
            // The button's click handler dismisses the shared dialog, which is this one unless
            // another dialog was stored since.
            dialog = DialogHelper.createSingleButtonDialog(context, title, message, view -> dismissDialog(view), btnTitle);
            // The dialog is built and stored even when the activity is finishing; it is just not
            // shown then.
            if (!((Activity) context).isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Click-listener form of dismissDialog. It ignores the view and acts on the shared field.
     */
    private static void dismissDialog(View v) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Uses its own short-lived Handler on the main looper, declared locally, rather than the
     * shared handler field.
     */
    private static void dismissDialogOnMain() {
        Handler handler = new Handler(App.getInstance().getMainLooper());
        handler.post(() -> dismissDialog());
    }

    /**
     * Does nothing when no dialog has been shown yet.
     */
    private static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * Downloads all saved places and stores each one locally. The restore flag is written false
     * before the request, so if the app stops before a good reply, restoreIfNeeded finds false and
     * starts the restore again.
     */
    public static void restoreMyPlaces() {
        PreferenceHelper.putBoolean(App.getInstance().getResources().getString(R.string.isLastMyPlacesRestoreSuccessful), false);
        Callback<ArrayList<PlaceResponse>> restoreMyPlaces = new Callback<ArrayList<PlaceResponse>>() {
            @Override
            public void onResponse(Call<ArrayList<PlaceResponse>> call, Response<ArrayList<PlaceResponse>> response) {
                // A successful reply with a null body saves nothing and leaves the restore flag
                // false.
                if (response.body() != null) {
                    if (response.isSuccessful()) {
                        // The flag is set to true before the places are saved, in the same order
                        // as the loop below runs.
                        PreferenceHelper.putBoolean(App.getInstance().getResources().getString(R.string.isLastMyPlacesRestoreSuccessful), true);
                        // Each item is turned into a PlaceRecord the same way uploadProfile does
                        // it: fields are copied as given and a null SSID array becomes an empty
                        // list.
                        for (int i = 0; i < response.body().size(); i++) {
                            String placeName = response.body().get(i).getPlaceName();
                            String area = response.body().get(i).getArea();
                            String mapPlaceName = response.body().get(i).getMapPlaceName();
                            double latLong = response.body().get(i).getLatitude();
                            double longtiude = response.body().get(i).getLongitude();
                            String fullAddress = response.body().get(i).getFullAddress();
                            String placeType = response.body().get(i).getPlaceType();
                            String placeId = response.body().get(i).getPlaceId();
                            String city = response.body().get(i).getCity();
                            String wifiSSID = response.body().get(i).getWifiSSID();
                            String bluetoothAddress = response.body().get(i).getBluetoothAddress();
                            String direction = response.body().get(i).getDirection();
                            String[] tags = response.body().get(i).getWifiSSIDList();
                            String documentId = response.body().get(i).getDocumentId();
                            ArrayList<String> tagsList = new ArrayList<>();
                            if (tags != null) {
                                Collections.addAll(tagsList, tags);
                            }
                            PlaceRecord placeRecord = new PlaceRecord(documentId, placeName, mapPlaceName, latLong, longtiude, wifiSSID, bluetoothAddress, placeId, placeType, area, city, fullAddress, tagsList, direction);
                            MyPlacesVM.savePlace(placeRecord);
                        }
                    } else {
                        if (response.errorBody() == null) {
                            return;
                        }
                        try {
                            if (response.code() == 403) {
                                return;
                            }
                            if (ProfileDetailsVM.getProfileDetails() == null) {
                                return;
                            }
                            if (!ProfileDetailsVM.getProfileDetails().loggedIn) {
                                return;
                            }
                            ServerOperations.restoreMyPlaces();
                        } catch (Exception e) {
                            AppLogger.getInstance(App.getInstance()).logDebug("ServerOperations", "Exception : " + Arrays.toString(Thread.currentThread().getStackTrace()) + ", " + e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<PlaceResponse>> call, Throwable t) {
                // No retry without stored profile details or when the user is logged out, so a
                // failed restore does not keep running after logout.
                if (ProfileDetailsVM.getProfileDetails() == null) {
                    return;
                }
                if (!ProfileDetailsVM.getProfileDetails().loggedIn) {
                    return;
                }
                // Other failures are retried the same way, except I/O failures, a missing message,
                // or a message containing "Unable to resolve host" or "End of input". Those leave
                // the flag false, so restoreIfNeeded starts the restore again later.
                String message = t.getMessage();
                if (!(t instanceof IOException) && message != null && !message.contains("Unable to resolve host") && !message.contains("End of input")) {
                    ServerOperations.restoreMyPlaces();
                }
            }
        };
        // Needs stored profile details for the user token; an exception here is not caught and no
        // request is sent.
        App.getInstance().apiService.getPlaces(ProfileDetailsVM.getProfileDetails().getUserToken(), App.getInstance().getResources().getString(R.string.key), CommonUtils.getAppSignature(App.getInstance().getPackageManager(), App.getInstance().getPackageName())).enqueue(restoreMyPlaces);
    }

    /**
     * Sends only the place name. The local record is deleted and the dialog closed only on a
     * successful response.
     */
    public static void updatePlace(final PlaceRecord placeRecord, final Context context, final boolean isConcurrent) {
        // On success the dialog is closed on the main looper and only then is the local record
        // deleted, both after the server confirms.
        Callback<ApiResponse> updatePlaceCallback = new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful()) {
                    dismissDialogOnMain();
                    MyPlacesVM.deletePlace(placeRecord);
                } else {
                    String errorMessage;
                    try {
                        // Same error-body parsing as uploadProfile: the "error" field of a JSON
                        // body, or else the exception message.
                        JSONObject obj = new JSONObject(response.errorBody().string());
                        errorMessage = obj.getString("error");
                    } catch (Exception e) {
                        errorMessage = e.getMessage();
                    }
                    if (isConcurrent) {
                        showErrorOnMain(errorMessage, context);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                t.printStackTrace();
                // On transport failures a generic server-error text is used; it is shown only when
                // isConcurrent is true.
                String errorMessage = context.getResources().getString(R.string.DIALOG_SERVER_ERROR_MESSAGE);
                if (isConcurrent) {
                    showErrorOnMain(errorMessage, context);
                }
            }
        };
        // The place is identified to the server by its name alone, so two places with the same
        // name cannot be told apart by this request.
        App.getInstance().apiService.deletePlace(ProfileDetailsVM.getProfileDetails().getUserToken(), App.getInstance().getResources().getString(R.string.key), CommonUtils.getAppSignature(App.getInstance().getPackageManager(), App.getInstance().getPackageName()), placeRecord.placeName).enqueue(updatePlaceCallback);
    }

    /**
     * Fetches the current Firebase instance ID token and sends it to the server. Both the lookup
     * and the request run asynchronously, and the outcome is only logged.
     */
    public static void updateFcmToken() {

        // The callback only writes log lines; the token's success or failure never reaches the UI
        // or any caller.
        Callback<ApiResponse> fcmResponse = new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful()) {
                    AppLogger.getInstance(App.getInstance()).logTagged("ServerOperations", "FCM Token updated successfully");
                } else {
                    String errorMessage;
                    try {
                        JSONObject obj = new JSONObject(response.errorBody().string());
                        errorMessage = obj.getString("error");
                    } catch (Exception e) {
                        errorMessage = e.getMessage();
                    }
                    AppLogger.getInstance(App.getInstance()).logTagged("ServerOperations", "FCM Token update error: " + errorMessage);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                AppLogger.getInstance(App.getInstance()).logTagged("ServerOperations", "Network Error");
            }
        };

        // Only a success listener is attached, so if the token lookup fails, no request is made
        // and nothing is logged.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> sendFcmToken(fcmResponse, instanceIdResult));
    }


    /**
     * Runs when the Firebase lookup succeeds. It needs stored profile details at that time for the
     * user token.
     */
    private static void sendFcmToken(Callback<ApiResponse> fcmResponse, InstanceIdResult instanceIdResult) {
        String fcmToken = instanceIdResult.getToken();
        AppLogger.getInstance(App.getInstance()).logDebug("ServerOperations", "new fcm token received");

        App.getInstance().apiService.updateFcmToken(ProfileDetailsVM.getProfileDetails().getUserToken(), App.getInstance().getResources().getString(R.string.key), CommonUtils.getAppSignature(App.getInstance().getPackageManager(), App.getInstance().getPackageName()), fcmToken).enqueue(fcmResponse);
    }

    /**
     * Starts the places restore only when the places restore flag is not true. A
     * missing flag defaults to false.
     */
    public static void restoreIfNeeded() {
        boolean isConnectionDetailsRestored = PreferenceHelper.getBoolean(App.getInstance().getResources().getString(R.string.isLastConnectionDetailsRestoreSuccessful), false);
        // The flag is false from the moment a restore starts until a good reply arrives, so
        // calling this while a restore is still running starts a second one.
        boolean isMyPlacesRestored = PreferenceHelper.getBoolean(App.getInstance().getResources().getString(R.string.isLastMyPlacesRestoreSuccessful), false);
        if (!isMyPlacesRestored) {
            restoreMyPlaces();
        }
    }


    /**
     * Sends the stored session token to the server and only logs the outcome; nothing else is
     * changed here.
     */
    public static void validateToken() {
        Callback<Object> validateTokenCallback = new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Retrofit calls onResponse for every HTTP reply, error statuses included, while
                // onFailure covers only transport and conversion errors.
                AppLogger.getInstance(App.getInstance()).logDebug("Kickout", "token validation successful");
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                AppLogger.getInstance(App.getInstance()).logDebug("Kickout", "token validation failed");
            }
        };
        App.getInstance().apiService.validateToken(ProfileDetailsVM.getProfileDetails().getUserToken(), App.getInstance().getResources().getString(R.string.key), CommonUtils.getAppSignature(App.getInstance().getPackageManager(), App.getInstance().getPackageName())).enqueue(validateTokenCallback);
    }

    /**
     * Starts a batched contacts upload. The caller's lists are taken over: contacts are consumed
     * from the front and the deleted list is cleared after the first request. Calling this again
     * while a sync is running replaces the shared lists, counter and callback, so any replies
     * still pending for the earlier sync continue with the new lists.
     */
    public static void syncContacts(final ArrayList<Contact> contactArrayList, final boolean isNewSync, final ArrayList<String> deleteContactsList) {
        UserDetails userDetails = ProfileDetailsVM.getProfileDetails();
        // Only a stored user who is logged out stops the sync here; when there are no profile
        // details at all, the sync goes on.
        if (userDetails != null) {
            if (!userDetails.loggedIn) {
                return;
            }
        }
        AppLogger.getInstance(App.getInstance()).logDebug("SyncCheck", "Contact size before send " + contactArrayList.size());
        // Restarts the batch counter that appears in the log lines.
        ServerOperations.syncCount = 1;
        deletedContacts = deleteContactsList;
        contacts = contactArrayList;
        // Each answered batch updates each contact's app-user status and then asks for the next
        // batch, so batches go out one after another and never in parallel.
        contactsCallback = new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                // A null body ends the chain: no statuses change and no further batch is sent.
                if (response.body() != null) {
                    // contacts already lacks the batch just answered. For example, with 1200
                    // contacts the replies leave 700, then 200, then 0 queued; the flag is first
                    // set at 200 and the final empty send makes no request, which ends the chain.
                    if (contacts.size() < batchSize) {
                        PreferenceHelper.putBoolean(App.getInstance().getResources().getString(R.string.isContactSynced), true);
                    }
                    AppLogger.getInstance(App.getInstance()).logDebug("ServerOperations", "contacts sync response: " + response.body());
                    // The reply is read as a list of phone numbers; each number that matches a
                    // stored contact marks that contact as an app user.
                    ArrayList<String> arrayList = MqttThingHandler.parseStringArray(response.body());

                    // Listeners and the event bus are told only when at least one contact was
                    // marked as an app user.
                    if (arrayList.size() != 0) {
                        for (String s : arrayList) {
                            Contact contact = ContactsVM.getContact(s);
                            if (contact != null) {
                                contact.setAppUserStatus("yes");
                                ContactsVM.updateContact(contact);
                            }
                        }
                        ContactsVM.notifyContactsChanged();
                        EventBus.getDefault().post(new Placeholder());
                    }
                    // Walks a separate list holding every stored contact, not just those in this
                    // batch.
                    ArrayList<Contact> contactArrayList = new ArrayList<>(ContactsVM.getContacts());
                    for (Contact contact : contactArrayList) {
                        // Only contacts whose status is still unknown become "no"; contacts
                        // already marked "yes" or "no" keep their value. Contacts from batches not
                        // yet sent are also marked "no" at this point.
                        if (contact.getAppUserStatus() == null) {
                            if (!arrayList.contains(contact.getPhoneNumber())) {
                                contact.setAppUserStatus("no");
                                ContactsVM.updateContact(contact);
                            }
                        }
                    }
                    syncCount += 1;
                    // The next batch is sent once the previous one has been answered
                    sendContactBatch(false);
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                // A failed batch ends the chain; the contacts not yet sent stay in the shared list
                // and are not retried here.
                AppLogger.getInstance(App.getInstance()).logError("ServerOperations", "contacts sync error: " + call.toString());
            }
        };

        // Only the first batch carries the caller's isNewSync value; every later batch is sent
        // with false.
        sendContactBatch(isNewSync);
    }


    /**
     * Takes the next batch from the front of the shared contacts list and sends it along with any
     * pending deletions. Contacts already marked "yes" are removed from the list but left out of
     * the request, so a batch holds up to batchSize entries but may contain fewer.
     */
    private static void sendContactBatch(boolean isNewSync) {
        try {
            // A full batch takes exactly batchSize contacts. For example, 1200 queued gives 500
            // now, with 700 left.
            if (contacts.size() >= batchSize) {
                JsonObject contactList = new JsonObject();
                for (int j = 0; j < batchSize; j++) {
                    // A contact is included only if its status is unknown or "no"; the phone
                    // number is the key and the value is an empty string, so a repeated number
                    // shows up only once.
                    if (contacts.get(0).getAppUserStatus() == null) {
                        contactList.addProperty(contacts.get(0).getPhoneNumber(), "");
                    } else if (contacts.get(0).getAppUserStatus().equals("no")) {
                        contactList.addProperty(contacts.get(0).getPhoneNumber(), "");
                    }
                    contacts.remove(0);
                }
                remainingCount = contacts.size();
                JsonObject tempContactList = new JsonObject();
                tempContactList.add("contactList", contactList);
                // The deleted contacts go out as a string holding JSON array text, not as a nested
                // JSON array.
                tempContactList.addProperty("deletedContactsList", CommonUtils.toJsonArray(deletedContacts).toString());
                tempContactList.addProperty("isNewSync", isNewSync);
                // When there are no contacts to include and no deletions, no request is made, so
                // no callback runs and the chain stops here.
                if (contactList.size() != 0 || deletedContacts.size() != 0) {
                    AppLogger.getInstance(App.getInstance()).logDebug("ServerOperations", syncCount + " remaining size " + remainingCount);
                    App.getInstance().apiService.saveContacts(ProfileDetailsVM.getProfileDetails().getUserToken(), App.getInstance().getResources().getString(R.string.key), CommonUtils.getAppSignature(App.getInstance().getPackageManager(), App.getInstance().getPackageName()), tempContactList).enqueue(contactsCallback);
                    AppLogger.getInstance(App.getInstance()).logDebug("ServerOperations", "contacts-sync requesting: " + Thread.currentThread().getName() + " body: " + tempContactList);
                }
                // Cleared after the first send, so deletions go out only once per sync.
                deletedContacts.clear();
            } else if (contacts.size() == batchSize || contacts.size() < batchSize) {
                JsonObject contactList = new JsonObject();
                remainingCount = contacts.size();
                for (int j = 0; j < remainingCount; j++) {
                    if (contacts.get(0).getAppUserStatus() == null) {
                        contactList.addProperty(contacts.get(0).getPhoneNumber(), "");
                    } else if (contacts.get(0).getAppUserStatus().equals("no")) {
                        contactList.addProperty(contacts.get(0).getPhoneNumber(), "");
                    }
                    contacts.remove(0);
                }
                JsonObject tempContactList = new JsonObject();
                tempContactList.add("contactList", contactList);
                tempContactList.addProperty("deletedContactsList", CommonUtils.toJsonArray(deletedContacts).toString());
                tempContactList.addProperty("isNewSync", isNewSync);
                if (contactList.size() != 0 || deletedContacts.size() != 0) {
                    AppLogger.getInstance(App.getInstance()).logDebug("ServerOperations", syncCount + " sent " + remainingCount);
                    App.getInstance().apiService.saveContacts(ProfileDetailsVM.getProfileDetails().getUserToken(), App.getInstance().getResources().getString(R.string.key), CommonUtils.getAppSignature(App.getInstance().getPackageManager(), App.getInstance().getPackageName()), tempContactList).enqueue(contactsCallback);
                    AppLogger.getInstance(App.getInstance()).logDebug("ServerOperations", "contacts-sync requesting: " + Thread.currentThread().getName() + " body: " + tempContactList);
                }
                // Always 0 here, because the loop above removed every remaining contact.
                remainingCount = contacts.size();
                deletedContacts.clear();
            }
        } catch (Exception e) {
            AppLogger.getInstance(App.getInstance()).logError("ServerOperations", "Exception " + e.getMessage());
        }

    }


    /**
     * Sends profile changes and, on success, copies the name, email and date of birth from the
     * request into the stored profile. The request object must hold the keys userName, email and
     * dateOfBirth for the local copy to be updated.
     */
    public static void updateProfile(final JsonObject updateProfileRequest, final Context context, final boolean isConcurrent, final LocationRefreshListener locationRefreshListener) {
        try {
            Callback<JsonObject> profileResponse = new Callback<JsonObject>() {

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.isSuccessful()) {
                        // The activity is finished before the local profile is updated; both
                        // happen whether or not the copy below succeeds.
                        finishActivityOnMain(context, isConcurrent);
                        try {
                            UserDetails userDetails = ProfileDetailsVM.getProfileDetails();
                            // A missing or null key makes this throw. Fields set before the
                            // failure stay on the object, but setProfileDetails is then skipped.
                            String name = updateProfileRequest.get("userName").getAsString();
                            userDetails.setName(name);
                            String fileName = updateProfileRequest.get("email").getAsString();
                            userDetails.setEmail(fileName);
                            // Read as a long value exactly as it was sent; no date conversion is
                            // done here.
                            long timestamp = updateProfileRequest.get("dateOfBirth").getAsLong();
                            userDetails.setDateOfBirth(timestamp);
                            // Writes the updated details back so other readers of ProfileDetailsVM
                            // see the new values.
                            ProfileDetailsVM.setProfileDetails(userDetails);
                            AppLogger.getInstance(App.getInstance()).logDebug("ServerOperations", "On response " + response.message().toString());
                        } catch (Exception e) {
                            AppLogger.getInstance(App.getInstance()).logError("ServerOperations", "Non-Fatal Exception: " + Arrays.toString(e.getStackTrace()));
                        }
                    } else {
                        // On an error reply the listener gets false before the error text is read,
                        // the same way uploadProfile handles it.
                        locationRefreshListener.onResult(false);
                        AppLogger.getInstance(App.getInstance()).logDebug("ServerOperations", "Response failed " + response.message());
                        String errorMessage;
                        try {
                            JSONObject obj = new JSONObject(response.errorBody().string());
                            errorMessage = obj.getString("error");
                        } catch (Exception e) {
                            errorMessage = e.getMessage();
                        }
                        if (isConcurrent) {
                            showErrorOnMain(errorMessage, context);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // On a transport failure the listener gets false and a generic server-error
                    // text is used for the dialog.
                    locationRefreshListener.onResult(false);
                    AppLogger.getInstance(App.getInstance()).logDebug("ServerOperations", "OnFailure " + t.getMessage());
                    if (isConcurrent) {
                        String errorMessage = context.getResources().getString(R.string.DIALOG_SERVER_ERROR_MESSAGE);
                        showErrorOnMain(errorMessage, context);
                    }
                }
            };

            // Building the request needs stored profile details. Any exception here is caught
            // below, so nothing is sent and the listener is not called.
            App.getInstance().apiService.updateProfile(ProfileDetailsVM.getProfileDetails().getUserToken(), App.getInstance().getResources().getString(R.string.key), CommonUtils.getAppSignature(App.getInstance().getPackageManager(), App.getInstance().getPackageName()), updateProfileRequest).enqueue(profileResponse);

        } catch (Exception e) {
            AppLogger.getInstance(App.getInstance()).logError("ServerOperations", "Exception " + e.getMessage());
        }
    }

    /**
     * Asks the server to remove the profile picture and, on success, resets the local picture
     * state. The outcome is shown with toasts posted to the main looper.
     */
    public static void deleteProfilePic() {
        Callback<ApiResponse> profilePictureResponse = new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful()) {
                    showToastOnMain("Profile pic deleted successfully..");
                    UserDetails userDetails = ProfileDetailsVM.getProfileDetails();
                    // A profileVersion of 0 marks that there is no picture, unlike the time-based
                    // value set after an upload.
                    userDetails.profileVersion = 0L;
                    ProfileDetailsVM.setProfileDetails(userDetails);
                    // Clears the files in a fixed folder under external storage. When the folder
                    // does not exist or is not a directory, only a log line is written.
                    File myDir = new File(Environment.getExternalStorageDirectory() + "/Nexalink");
                    if (myDir.isDirectory()) {
                        String[] children = myDir.list();
                        for (String child : children) {
                            // Only direct children are deleted. File.delete returns false for a
                            // subfolder that is not empty, and that result is only logged.
                            boolean isDeleted = new File(myDir, child).delete();
                            AppLogger.getInstance(App.getInstance()).logTagged("ServerOperations", "Deleted" + isDeleted);
                        }
                    } else {
                        AppLogger.getInstance(App.getInstance()).logTagged("ServerOperations", "Not deleted");
                    }
                    // Written with its full name because the simple name Placeholder is already
                    // imported from the things.event package.
                    final com.mimefen.smartdevices.ui.events.Placeholder updateMsg = new com.mimefen.smartdevices.ui.events.Placeholder();
                    EventBus.getDefault().post(updateMsg);
                } else {
                    // The error text is read only for logging; the user always sees the same
                    // generic toast.
                    AppLogger.getInstance(App.getInstance()).logDebug("DeleteProfilePic", response.toString());
                    try {
                        JSONObject obj = new JSONObject(response.errorBody().string());
                        obj.getString("error");
                    } catch (Exception e) {
                        String errorMessage = e.getMessage();
                        AppLogger.getInstance(App.getInstance()).logDebug("DeleteProfilePic", errorMessage);
                    }
                    showToastOnMain("Error in deleting profile pic...");
                }

            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Transport failures are only printed, with no toast or log entry.
                t.printStackTrace();
            }
        };
        App.getInstance().apiService.removeProfilePic(ProfileDetailsVM.getProfileDetails().getUserToken(), App.getInstance().getResources().getString(R.string.key), CommonUtils.getAppSignature(App.getInstance().getPackageManager(), App.getInstance().getPackageName())).enqueue(profilePictureResponse);
    }

    /**
     * Uploads a new profile picture together with extra form data. On success it stamps a new
     * profileVersion, clears the same folder as deleteProfilePic and posts the same UI event.
     */
    public static void uploadProfilePic(MultipartBody.Part profilePicture, RequestBody customData) {


        Callback<ApiResponse> profilePictureResponse = new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful()) {
                    AppLogger.getInstance(App.getInstance()).logDebug("SetPhotoResponse", response.body().toString());
                    showToastOnMain("Photo uploaded successfully");
                    UserDetails userDetails = ProfileDetailsVM.getProfileDetails();
                    // The current time becomes the new profileVersion, so it changes with every
                    // successful upload and differs from the 0 set by deleteProfilePic.
                    userDetails.profileVersion = DateTimeUtils.currentTimeMillis();
                    ProfileDetailsVM.setProfileDetails(userDetails);
                    // Only the direct children of this folder are deleted; the result of each
                    // delete is logged.
                    File myDir = new File(Environment.getExternalStorageDirectory() + "/Nexalink");
                    if (myDir.isDirectory()) {
                        String[] children = myDir.list();
                        for (String child : children) {
                            boolean isDeleted = new File(myDir, child).delete();
                            AppLogger.getInstance(App.getInstance()).logTagged("ServerOperations", "Deleted" + isDeleted);
                        }
                    } else {
                        AppLogger.getInstance(App.getInstance()).logTagged("ServerOperations", "Not deleted");
                    }
                    final com.mimefen.smartdevices.ui.events.Placeholder updateMsg = new com.mimefen.smartdevices.ui.events.Placeholder();
                    EventBus.getDefault().post(updateMsg);
                } else {
                    AppLogger.getInstance(App.getInstance()).logDebug("SetPhotoResponse", response.toString());
                    Toast.makeText(App.getInstance(), "Error in uplaoding, Try again", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                t.printStackTrace();
                AppLogger.getInstance(App.getInstance()).logDebug("SetPhotoResponse", "response");
                // Transport failures show a retry toast posted to the main looper.
                showToastOnMain("Error in uploading, Try again");
            }
        };
        App.getInstance().apiService.uploadProfilePic(ProfileDetailsVM.getProfileDetails().getUserToken(), App.getInstance().getResources().getString(R.string.key), CommonUtils.getAppSignature(App.getInstance().getPackageManager(), App.getInstance().getPackageName()), profilePicture, customData).enqueue(profilePictureResponse);
    }

    /**
     * Posts the toast through the shared main-looper handler, creating that handler if no earlier
     * call has done so.
     */
    private static void showToastOnMain(final String message) {
        if (handler == null) {
            handler = new Handler(App.getInstance().getMainLooper());
        }
        handler.post(() -> showToast(message));
    }

    /**
     * Uses the application context, so the toast does not depend on any particular activity still
     * being open.
     */
    private static void showToast(String message) {
        Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetches things 50 per page and calls itself for page + 1 until the page number equals
     * totalPages. isSyncing stays true across the whole chain. It is cleared on the last page, on
     * an error response or empty body, on a transport failure, or on any exception while parsing
     * or enqueuing.
     */
    public static void syncAllThings(final int page) {
        // Set again for every page, so it stays true from the first page until the chain ends.
        ServerOperations.isSyncing = true;
        Callback<JsonObject> allThingsCallback = new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                AppLogger.getInstance(App.getInstance()).logDebug("ServerOperations", "syncAllThing: " + response.isSuccessful() + " body: " + response.body());
                if (response.isSuccessful()) {
                    try {
                        JsonObject responseObj = response.body();
                        // A successful reply with no body ends the chain without reading
                        // totalPages.
                        if (responseObj == null) {
                            ServerOperations.isSyncing = false;
                            return;
                        }
                        // A page without a "data" array saves nothing, but totalPages is still
                        // read and the next page is still requested.
                        JsonArray jsonArray = responseObj.getAsJsonArray("data");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonObject object = jsonArray.get(i).getAsJsonObject();
                                // Each element holds the thing's details under a key named by a
                                // string resource; the whole element, not just that inner object,
                                // is passed on to MqttThingHandler.
                                JsonObject jsonObject = object.getAsJsonObject(App.getInstance().getResources().getString(R.string.thing));
                                int buildNumber;
                                try {
                                    // The build number is read only when the key is present and
                                    // non-null; otherwise it is 0.
                                    if (jsonObject.has(App.getInstance().getResources().getString(R.string.thingBuildNumber)) && jsonObject.get(App.getInstance().getResources().getString(R.string.thingBuildNumber)) != null) {
                                        buildNumber = jsonObject.get(App.getInstance().getResources().getString(R.string.thingBuildNumber)).getAsInt();
                                    } else {
                                        buildNumber = 0;
                                    }
                                } catch (Exception e) {
                                    // A value that cannot be read as an int, such as a JSON null
                                    // or an object, also gives 0.
                                    buildNumber = 0;
                                }
                                boolean isLast;
                                if (jsonArray.size() - 1 != i) {
                                    isLast = true;
                                } else {
                                    isLast = false;
                                }
                                // The build number picks the parser: handleOldThingData when
                                // ThingsUtils.isAtLeastSix rejects it, handleNewThingData
                                // otherwise. A missing build number, read as 0, goes to
                                // isAtLeastSix like any other value.
                                if (!ThingsUtils.isAtLeastSix(buildNumber)) {
                                    MqttThingHandler.handleOldThingData(object, isLast, true, true);
                                } else {
                                    MqttThingHandler.handleNewThingData(object, isLast, true, true);
                                }
                            }
                        }
                        // totalPages must be present; without it this throws and the catch below
                        // ends the sync.
                        int totalPages = responseObj.get("totalPages").getAsInt();
                        AppLogger.getInstance(App.getInstance()).logDebug("ServerOperations", "syncAllThings: " + totalPages + " - " + page);
                        // For example, starting at page 1 with totalPages 3 requests pages 2 and
                        // 3; at page 3, 3 < 3 is false, so isSyncing is cleared.
                        if (page < totalPages) {
                            ServerOperations.syncAllThings(page + 1);
                        } else {
                            ServerOperations.isSyncing = false;
                        }
                    } catch (Exception e) {
                        AppLogger.getInstance(App.getInstance()).logError("ServerOperations", "Non-Fatal Exception saving syncAllThing: " + Arrays.toString(e.getStackTrace()));
                        ServerOperations.isSyncing = false;
                    }
                } else {
                    // Any error status ends the chain without retrying.
                    ServerOperations.isSyncing = false;
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Transport failures end the chain; pages already saved are kept.
                ServerOperations.isSyncing = false;
            }
        };
        try {
            // Asks for 50 things per page. The next page is requested only from this page's
            // callback, after its items have been handled.
            App.getInstance().apiService.syncThingsData(ProfileDetailsVM.getProfileDetails().getUserToken(), App.getInstance().getResources().getString(R.string.key), CommonUtils.getAppSignature(App.getInstance().getPackageManager(), App.getInstance().getPackageName()), page, 50).enqueue(allThingsCallback);
        } catch (Exception e) {
            // Any exception while building the request, such as missing profile details, ends the
            // chain at once.
            AppLogger.getInstance(App.getInstance()).logError("ServerOperations", "Non-Fatal Exception saving syncAllThing : " + e.getMessage());
            ServerOperations.isSyncing = false;
        }
    }
}
