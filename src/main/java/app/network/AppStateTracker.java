package app.network;

import android.content.Context;

import app.lifecycle.ActivityCallbacks;

/** Tells the CRM SDK whether the app has a screen started. */
public final class AppStateTracker {
    public final Context context;

    public AppStateTracker(Context context) {
        this.context = context;
    }

    public boolean isAppRunning() {
        return ActivityCallbacks.instance.getStartedCount() > 0;
    }
}
