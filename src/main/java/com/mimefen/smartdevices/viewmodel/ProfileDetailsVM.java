/*
 * Holds the signed-in user's UserDetails in a static field that is loaded lazily from the user
 * database. setProfileDetails writes through to that table. logout tears down audio, MQTT and
 * location services, marks the profile logged out, clears the app database and notifies the single
 * profileListener. The flags resetting and imageShared are public statics for other code to read.
 */
package com.mimefen.smartdevices.viewmodel;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.arch.lifecycle.AndroidViewModel;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.callback.FinishCallback;
import com.mimefen.smartdevices.database.UserDetails;
import com.mimefen.smartdevices.location.LocationServiceManager;
import com.mimefen.smartdevices.mqtt.MqttConnectionManager;
import com.mimefen.smartdevices.services.AudioManagerService;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.PreferenceHelper;

public class ProfileDetailsVM extends AndroidViewModel {

    /**
     * A null value means the profile is not loaded or has been cleared; each getter then reloads
     * it from the details DAO.
     */
    private static UserDetails profileDetails;
    private static String TAG = "ProfileDetailsVM";
    public static FinishCallback profileListener;
    /**
     * Set to true by logout; nothing in this file sets it back to false.
     */
    public static boolean resetting;
    /** Set when the app was opened with a shared image; MainActivity takes it with the image. */
    public static boolean imageShared;

    public ProfileDetailsVM(Application application) {
        super(application);
    }

    public static UserDetails getProfileDetails() {
        if (profileDetails == null) {
            profileDetails = App.getInstance().getUserDatabase().getDetailsDao().getDetails();
        }
        return profileDetails;
    }

    /**
     * The log line reads userDetails.phoneNumber, so userDetails must be non-null. If no profile
     * is cached, the row is inserted. A phone number matching case-insensitively updates the row.
     * A different number deletes the old row before inserting the new one, so one row is kept per
     * switch.
     */
    public static void setProfileDetails(UserDetails userDetails) {
        AppLogger.getInstance(App.getInstance()).logError(TAG, "setProfileDetails " + userDetails.phoneNumber + " - " + profileDetails);
        if (profileDetails == null) {
            App.getInstance().getUserDatabase().getDetailsDao().insertDetails(userDetails);
            profileDetails = userDetails;
        } else {
            if (profileDetails.phoneNumber.equalsIgnoreCase(userDetails.phoneNumber)) {
                App.getInstance().getUserDatabase().getDetailsDao().updateDetails(userDetails);
                profileDetails = userDetails;
            } else {
                App.getInstance().getUserDatabase().getDetailsDao().deleteDetails(profileDetails);
                App.getInstance().getUserDatabase().getDetailsDao().insertDetails(userDetails);
                profileDetails = userDetails;
            }
        }
    }

    /**
     * Flips loggedIn on the cached profile and writes it back. The phone numbers match, so
     * setProfileDetails takes the update branch. Requires a cached or loadable profile.
     */
    public static void deactivateProfile(UserDetails userDetails) {
        profileDetails.loggedIn = false;
        setProfileDetails(profileDetails);
    }

    public static void onImageShared() {
        imageShared = true;
    }

    public static void clearProfileDetails() {
        // Drops only the in-memory copy; the database row stays, and the next getter reloads it.
        profileDetails = null;
    }

    public static String getProfileName() {
        if (profileDetails == null) {
            profileDetails = App.getInstance().getUserDatabase().getDetailsDao().getDetails();
        }
        return profileDetails == null ? "" : profileDetails.getPhoneNumber();
    }

    public static String getProfileFullName() {
        if (profileDetails == null) {
            profileDetails = App.getInstance().getUserDatabase().getDetailsDao().getDetails();
        }
        // Concatenates country code and phone number with no separator, for example "+1" and
        // "5550100" give "+15550100". ThingsVM uses this string to select the current user's
        // things. Returns "" when no profile exists.
        return profileDetails == null ? "" : profileDetails.getCountryCode() + profileDetails.getPhoneNumber();
    }

    public static String getProfileId() {
        if (profileDetails == null) {
            profileDetails = App.getInstance().getUserDatabase().getDetailsDao().getDetails();
        }
        return profileDetails == null ? "" : profileDetails.getPassword();
    }

    /**
     * Returns early when there is no profile or it is already logged out, so repeated calls do
     * nothing after the first.
     */
    public static void logout() {
        UserDetails currentUser = getProfileDetails();
        if (currentUser == null) return;
        if(!currentUser.loggedIn) return;
        resetting = true;
        PreferenceHelper.clearPreferences();
        final UserDetails userProfile = ProfileDetailsVM.getProfileDetails();
        if (userProfile != null) {
            App.getInstance().stopService(new Intent(App.getInstance(), AudioManagerService.class));
            MqttConnectionManager.getInstance().release();
            LocationServiceManager.getInstance().stopLocationUpdates();

            // Deactivation writes through the user database, so the profile row survives the
            // clearAllTables call below with loggedIn set to false.
            ProfileDetailsVM.deactivateProfile(userProfile);
            NotificationManager notificationManager = (NotificationManager) App.getInstance().
                    getSystemService(Context.NOTIFICATION_SERVICE);
            // On Android O and later the "MIMEFEN" channel is created before notifications are
            // cancelled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String name = "MIMEFEN";
                NotificationChannel mChannel = new NotificationChannel(name, name,
                        NotificationManager.IMPORTANCE_HIGH);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(mChannel);
                }
            }
            // Cancels every notification this app has posted, not only those on the channel
            // created above.
            if (notificationManager != null) notificationManager.cancelAll();
        }
        // Only the app database is cleared here; the user database holding the profile row is
        // untouched.
        App.getInstance().getDatabase().clearAllTables();
        CommonUtils.resetUserData();
        // Fires last, after all state is reset, so the listener observes the logged-out state.
        notifyProfileChanged();
    }

    public static void notifyProfileChanged() {
        if(profileListener != null) {
            profileListener.onDone();
        }
    }
}
