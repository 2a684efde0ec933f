/*
 * Bound service that creates its Authenticator in onCreate and returns that authenticator's binder
 * to every client that binds.
 */
package com.mimefen.smartdevices.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service{
    Authenticator authenticator;
    @Override
    public void onCreate() {
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
