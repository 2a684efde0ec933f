// Stand-in for Firebase Cloud Messaging (not served here): the service that receives pushes and new tokens.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A started service, as the real one: an Intent with action com.google.firebase.MESSAGING_EVENT
 * (its extras read as a RemoteMessage) reaches onMessageReceived, one with action
 * com.google.firebase.messaging.NEW_TOKEN (extra "token") reaches onNewToken. Both run on the
 * service's own background thread, one at a time; the service stops itself when idle.
 */
public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Firebase-Messaging-Intent-Handle");
        t.setDaemon(true);
        return t;
    });

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        executor.execute(() -> {
            try {
                if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                    onNewToken(intent.getStringExtra("token"));
                } else if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                    onMessageReceived(new RemoteMessage(intent.getExtras()));
                }
            } finally {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
