// Stand-in for the Android support library (not served here): android.support.v4.app.NotificationCompat.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

/** Builds platform notifications, with the channel id on API 26+. */
public class NotificationCompat {

    /** A notification style. */
    public abstract static class Style {
        abstract Notification.Style toPlatform();
    }

    /** Shows a long text when the notification is expanded. */
    public static class BigTextStyle extends Style {
        private CharSequence bigText;

        public BigTextStyle bigText(CharSequence text) {
            this.bigText = text;
            return this;
        }

        @Override
        Notification.Style toPlatform() {
            return new Notification.BigTextStyle().bigText(bigText);
        }
    }

    /** Collects the notification's parts and builds it. */
    public static class Builder {
        private final Notification.Builder builder;

        @SuppressWarnings("deprecation")
        public Builder(Context context, String channelId) {
            if (Build.VERSION.SDK_INT >= 26) {
                builder = new Notification.Builder(context, channelId);
            } else {
                builder = new Notification.Builder(context);
            }
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public Builder setStyle(Style style) {
            // The style is converted right away, so a bigText set on it after this call is not
            // shown, unlike the library, which keeps the style and reads it only in build.
            builder.setStyle(style == null ? null : style.toPlatform());
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }
}
