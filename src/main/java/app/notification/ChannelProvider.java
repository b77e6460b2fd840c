package app.notification;

/** The CRM SDK's notification-channel provider, made once by the push receiver. */
public final class ChannelProvider {
    public static volatile ChannelProvider instance;
}
