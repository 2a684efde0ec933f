package com.mimefen.smartdevices.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.things.ui.DeviceInfo;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;
import com.mimefen.smartdevices.viewmodel.ThingsVM;

public class NotificationHelper {

    private static String notificationGroupKey = "KEY_NOTIFICATION_GROUP";
    private static String tag = "CalendarNotificationUtil";
    private static NotificationManager notificationManager;
    private static NotificationHelper notificationHelper;

    /**
     * to get instance of the {@link NotificationHelper}
     *
     * @return NotificationHelper instance
     */
    public static NotificationHelper getInstance() {
        // Lazily creates the single instance and caches the system NotificationManager alongside
        // it; nothing here synchronizes, so this assumes calls from one thread.
        if (notificationHelper == null) {
            notificationHelper = new NotificationHelper();
            notificationManager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationHelper;
    }


    /**
     * to show a notification, redirecting to the devices page upon a click
     *
     * @param title    title of the notification
     * @param message  displays the message content
     * @param macID    ID of the MAC
     */
    public void showNotification(String title, String message, String macID) {

        //no notifications while logged out
        if (ProfileDetailsVM.getProfileDetails() == null)
            return;

        // The result may be null when macID matches no known Thing.
        Thing thing = ThingsVM.getThing(macID);

        // Stays empty when the Thing is unknown or has no accessories; otherwise only the first
        // accessory's identifier is passed to the device page.
        String thingAccessoryIdentifier = "";
        if (thing != null && thing.getThingAccessories().size() != 0)
            thingAccessoryIdentifier = thing.getThingAccessories().get(0).getIdentifier();

        Intent intent = new Intent(App.getInstance(), DeviceInfo.class);
        Resources res = App.getInstance().getResources();
        intent.putExtra(res.getString(R.string.intentMacID), macID);
        intent.putExtra(res.getString(R.string.intentAccessoryIdentifier), thingAccessoryIdentifier);
        //to enable redirecting upon notification click, attach this flag
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The same value serves as PendingIntent request code and notification id, so a newer
        // notification for the same macID replaces the older one.
        int requestId = CommonUtils.getRequestCode(macID);
        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with this request code take the new
        // extras instead of keeping stale ones.
        PendingIntent pendingIntent  = PendingIntent.getActivity(App.getInstance(), requestId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getInstance(), App.getInstance().getResources().getString(R.string.notificationChannelId));
        builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);
        // Re-fetched on every call, so posting works even before getInstance has run;
        // cancelNotification has no such fallback.
        notificationManager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // creating channel for oreo and above

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This literal is the value of the notificationChannelId resource the builder above
            // uses, so the notification lands on this channel.
            NotificationChannel notificationChannel = new NotificationChannel("MIMEFEN", "MIMEFEN", NotificationManager.IMPORTANCE_HIGH);

            // Register the notification channel.
            if (notificationManager != null) {
                // Creating a channel that already exists does not reset its importance or sound,
                // so changes here reach only fresh installs.
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        if (notificationManager != null) {
            notificationManager.notify(requestId, builder.build());
        }
    }

    /**
     * to show a notification, redirecting to the devices page upon a click
     *
     * @param title    title of the notification
     * @param message  displays the message content
     * @param id       used to derive the notification id
     * @param macID    ID of the MAC
     */
    public void showDeviceNotification(String title, String message, String id, String macID) {


        //no notifications while logged out
        if (ProfileDetailsVM.getProfileDetails() == null)
            return;

        Thing thing = ThingsVM.getThing(macID);

        String thingAccessoryIdentifier = "";
        if (thing != null && thing.getThingAccessories().size() != 0)
            thingAccessoryIdentifier = thing.getThingAccessories().get(0).getIdentifier();

        Intent intent = new Intent(App.getInstance(), DeviceInfo.class);
        Resources res = App.getInstance().getResources();
        intent.putExtra(res.getString(R.string.intentMacID), macID);
        intent.putExtra(res.getString(R.string.intentAccessoryIdentifier), thingAccessoryIdentifier);
        //to enable redirecting upon notification click, attach this flag
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Unlike showNotification, the id is derived from the separate id argument, so several
        // notifications for one device can coexist.
        int requestId = CommonUtils.getRequestCode(id);
        PendingIntent pendingIntent  = PendingIntent.getActivity(App.getInstance(), requestId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The sound is addressed by a raw numeric resource id, which is valid only while that
        // number still matches the same resource in the build.
        Uri soundUri = Uri.parse("android.resource://" + App.getInstance().getPackageName() + "/2131689513");

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getInstance(), App.getInstance().getResources().getString(R.string.notificationChannelIdForDevices));
        builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setSound(soundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);
        notificationManager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // creating channel for oreo and above

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel id and visible name are the same string resource as the builder's channel
            // id, so both refer to one channel.
            NotificationChannel notificationChannel = new NotificationChannel(App.getInstance().getResources().getString(R.string.notificationChannelIdForDevices), App.getInstance().getResources().getString(R.string.notificationChannelIdForDevices), NotificationManager.IMPORTANCE_HIGH);
            // On Oreo and above the channel's sound governs playback; setSound on the builder only
            // applies below Oreo.
            notificationChannel.setSound(soundUri, audioAttributes);

            // Register the notification channel.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        if (notificationManager !=null) {
            notificationManager.notify(requestId, builder.build());
        }

    }

    /**
     * to show a notification for Sensor Alerts
     *
     * @param title    title of the notification, requestKey
     * @param message  displays the message content, message in the notification
     * @param id       refers to the requestID
     * @param tag       refers to the subHeader in the Notification
     */
    public void showSensorNotification(String title, String message, String id,String tag) {

        //no notifications while logged out
        if (ProfileDetailsVM.getProfileDetails() == null)
            return;

        // Combining id and tag keeps alerts of different kinds for the same id apart; e.g. "7" and
        // "Temperature" give the key "7Temperature".
        int requestId = CommonUtils.getRequestCode(id+""+tag);

        Uri soundUri = Uri.parse("android.resource://" + App.getInstance().getPackageName() + "/2131689513");

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

        Bitmap adaptiveIcon;
        // Any tag containing "Temperature" gets the temperature icon; every other tag falls back
        // to the mask icon. A null tag throws here.
        if (tag.contains("Temperature")){
           adaptiveIcon =  BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.ic_high_temperature);
        }else {
            adaptiveIcon =  BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.ic_no_mask);
        }

        // No content intent is set, so tapping only dismisses this notification through
        // auto-cancel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getInstance(), App.getInstance().getResources().getString(R.string.notificationChannelIdForDevices));
        builder.setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(title)
                .setLargeIcon(adaptiveIcon)
                .setContentText(message)
                .setSound(soundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);
        notificationManager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // creating channel for oreo and above

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(App.getInstance().getResources().getString(R.string.notificationChannelIdForDevices), App.getInstance().getResources().getString(R.string.notificationChannelIdForDevices), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setSound(soundUri, audioAttributes);

            // Register the notification channel.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        if (notificationManager !=null) {
            notificationManager.notify(requestId, builder.build());
        }
    }

    /**
     * to cancel the pending notification
     *
     * @param id id of the pending notification, requestID
     */
    public void cancelNotification(String id) {
        //cancels the notification
        if (notificationManager != null) {
            // Does nothing until getInstance or a show method has set notificationManager. The id
            // must be the same string that derived the posted id; sensor alerts were keyed by id
            // plus tag.
            notificationManager.cancel(CommonUtils.getRequestCode(id));
        }
    }

}
