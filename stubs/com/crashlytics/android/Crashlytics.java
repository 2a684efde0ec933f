// Stand-in for Crashlytics (not served here): keeps the user details set for crash reports; nothing is sent.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * As with the real kit, the values are kept only once Fabric.with has started a Crashlytics;
 * before that a call is logged and dropped.
 */
public class Crashlytics extends Kit {
    private static final String TAG = "CrashlyticsCore";

    private volatile String userIdentifier;
    private volatile String userName;
    private volatile String userEmail;

    public Crashlytics() {
    }

    private static Crashlytics started() {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        if (kit == null) {
            Log.w(TAG, "Crashlytics must be initialized by calling Fabric.with(Context) prior to calling Crashlytics.");
        }
        return kit;
    }

    public static void setUserIdentifier(String identifier) {
        Crashlytics kit = started();
        if (kit != null) {
            kit.userIdentifier = identifier;
        }
    }

    public static void setUserName(String name) {
        Crashlytics kit = started();
        if (kit != null) {
            kit.userName = name;
        }
    }

    public static void setUserEmail(String email) {
        Crashlytics kit = started();
        if (kit != null) {
            kit.userEmail = email;
        }
    }

    /** Stand-in accessor: the user identifier kept for crash reports. */
    public String getUserIdentifier() {
        return userIdentifier;
    }

    /** Stand-in accessor: the user name kept for crash reports. */
    public String getUserName() {
        return userName;
    }

    /** Stand-in accessor: the user email kept for crash reports. */
    public String getUserEmail() {
        return userEmail;
    }
}
