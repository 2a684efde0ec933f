/*
 * Bound service the sync framework binds to for contact syncs: onCreate builds a SyncAdapter with
 * auto-initialize and parallel syncs off, and onBind returns that adapter's binder.
 */
package com.mimefen.smartdevices.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {

    private static final Object lock = new Object();
    private static com.mimefen.smartdevices.syncadapter.SyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {

        synchronized (lock) {
            syncAdapter = new com.mimefen.smartdevices.syncadapter.SyncAdapter(this, false, false);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
