package compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/** The scan service's notification channel and the framework builder posting to it. */
public final class PlatformApi {
    private static final String CHANNEL_ID = "ble_scanner";

    public static Notification.Builder newNotificationBuilder(Context context) {
        return new Notification.Builder(context, CHANNEL_ID);
    }

    public static NotificationChannel newNotificationChannel() {
        return new NotificationChannel(CHANNEL_ID, "BLE Scanner", NotificationManager.IMPORTANCE_LOW);
    }

    public static void configureChannel(NotificationChannel channel) {
        channel.setDescription("Background scanning for sensors");
        channel.setShowBadge(false);
    }

    // Each notification chooses its own lock-screen visibility (PUBLIC with the status, SECRET without).
    public static void configureChannelVisibility(NotificationChannel channel) {
        channel.setLockscreenVisibility(NotificationManager.VISIBILITY_NO_OVERRIDE);
    }
}
