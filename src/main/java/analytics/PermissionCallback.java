package analytics;

import io.zalvitra.message.ZalvitraFirebaseReceiver;

/** The CRM SDK's FCM helper: MyFCMService hands the pushes routed to the SDK to its {@link #receiver}. */
public final class PermissionCallback {
    private PermissionCallback() {}

    public static final String TAG = "PermissionCallback";
    public static final ZalvitraFirebaseReceiver receiver = new ZalvitraFirebaseReceiver();
}
