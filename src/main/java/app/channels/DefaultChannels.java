/*
 * Looks up or builds the notification channel with one fixed id; getDefaultChannel returns null
 * until a channel with that id has been registered.
 */
package app.channels;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** The CRM SDK's default notification channel. */
public final class DefaultChannels {
    private DefaultChannels() {}

    public static final String DEFAULT_CHANNEL_ID = "default_notification_channel";

    public static NotificationChannel getDefaultChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel(DEFAULT_CHANNEL_ID);
    }

    /**
     * This only builds the channel, so it must still go to
     * NotificationManager.createNotificationChannel.
     */
    public static NotificationChannel createDefaultChannel(int importance, String name) {
        return new NotificationChannel(DEFAULT_CHANNEL_ID, name, importance);
    }
}
