/*
 * Runs contact syncs, either through the Android sync framework or directly on a thread pool. The
 * framework calls onPerformSync on the adapter's own thread, which logs and hands off to
 * ContactsVM.syncContacts. requestSync is the entry point for callers: it does nothing while a
 * sync is active for the app's account and authority, runs the sync in a BackgroundTask when the
 * MQTT status reads disconnected, and otherwise asks the framework for a manual, expedited sync.
 */
package com.mimefen.smartdevices.syncadapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.AsyncTask;
import android.os.Bundle;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.db.contacts.ContactsVM;
import com.mimefen.smartdevices.mqtt.MqttConnectionManager;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.BackgroundTask;
import com.mimefen.smartdevices.viewmodel.UserContextVM;

/**
 * Sync adapter that syncs the contacts.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static String TAG = "SyncAdapter";

    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context,autoInitialize,allowParallelSyncs);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        syncContacts();
    }

    /**
     * Sync contacts
     */
    private void syncContacts() {
        // The thread name in the log tells the framework's sync thread apart from other callers.
        AppLogger.getInstance(App.getAppContext()).logTagged(TAG,"syncContacts: " + Thread.currentThread().getName());
        ContactsVM.syncContacts();
    }

    /**
     * Requests a contact sync unless one is already running. When MQTT is
     * disconnected the contacts are synced directly in a background task.
     */
    public static void requestSync() {
        // The log shows the same active-sync check that the branch below makes again.
        AppLogger.getInstance(App.getAppContext()).logTagged(TAG,"Is Sync running? " + ContentResolver.isSyncActive(AccountUtils.getAccount(),App.getAppContext().getString(R.string.AUTHORITIES)));

        // Calls made while the framework reports an active sync for this account and authority are
        // dropped, not queued.
        if(!ContentResolver.isSyncActive(AccountUtils.getAccount(),App.getAppContext().getString(R.string.AUTHORITIES))) {
            // The null check on UserContextVM guards the connectionStatus read; with no instance,
            // the framework request below is used.
            if(UserContextVM.getInstance() != null && UserContextVM.getInstance().connectionStatus.equals(MqttConnectionManager.ConnectionStatus.MQTT_DISCONNECTED)) {
                // Work started here is not tracked by the sync framework, so isSyncActive does not
                // report it; THREAD_POOL_EXECUTOR keeps it from waiting behind other AsyncTasks on
                // the serial executor.
                new BackgroundTask() {
                    @Override
                    protected Object doInBackground(Object... objects) {
                        ContactsVM.syncContacts();
                        return super.doInBackground(objects);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Manual makes the framework ignore backoff and the account's sync settings, and
                // expedited puts the request ahead of queued syncs.
                Bundle mBundle = new Bundle();
                mBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL,
                        true);
                mBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED,
                        true);
                ContentResolver.requestSync(AccountUtils.getAccount(), App.getAppContext().getString(R.string.AUTHORITIES), mBundle);
            }
        }
    }
}
