// Stand-in for Firebase Instance ID (not served here): a random per-install id and token, kept in the app's preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.List;

/**
 * The id and token are made once per install (stored in the app's private preferences) and stay
 * the same afterwards. When the token is first made, it is handed to the app's messaging service
 * (the one declared for com.google.firebase.MESSAGING_EVENT) through onNewToken.
 */
public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid.standin";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Here the token is made locally and the task is complete on return. The real call gets the
     * token from the server and completes later.
     */
    public Task<InstanceIdResult> getInstanceId() {
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        Context context = application();
        if (context == null) {
            source.setException(new IllegalStateException("No application context"));
            return source.getTask();
        }
        String id;
        String token;
        boolean fresh = false;
        synchronized (this) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            id = prefs.getString("id", null);
            token = prefs.getString("token", null);
            if (id == null || token == null) {
                id = random(8);
                token = id + ":" + random(105);
                prefs.edit().putString("id", id).putString("token", token).apply();
                fresh = true;
            }
        }
        if (fresh) {
            deliverNewToken(context, token);
        }
        String finalToken = token;
        source.setResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return finalToken;
            }
        });
        return source.getTask();
    }

    private static void deliverNewToken(Context context, String token) {
        Intent query = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        if (services == null || services.isEmpty()) {
            return;
        }
        Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN")
                .setClassName(context.getPackageName(), services.get(0).serviceInfo.name)
                .putExtra("token", token);
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            // A background start can be refused; the app still gets the token from getInstanceId.
        }
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static Context application() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
