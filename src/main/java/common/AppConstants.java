package common;

import android.content.Context;
import android.content.Intent;

import java.util.Random;

/** The CRM SDK's broadcast helper and request-code source. */
public final class AppConstants {
    private AppConstants() {}

    public static final Random random = new Random();

    /** Sends the broadcast to this app's own receivers only. */
    public static void sendBroadcast(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
