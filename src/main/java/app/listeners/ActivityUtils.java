package app.listeners;

import android.adservices.measurement.DeletionRequest;

import kr.co.zenlator.m.MainActivity;

public abstract class ActivityUtils {
    // Builds a deletion request builder and discards it.
    public static void createDeletionRequestBuilder() {
        new DeletionRequest.Builder();
    }

    /**
     * Passes 0 as the override type and as both animation resources. An animation resource of 0
     * means no animation.
     */
    public static void disableActivityTransition(MainActivity mainActivity) {
        mainActivity.overrideActivityTransition(0, 0, 0);
    }

    // Intentionally empty.
    public static void noOp() {
    }

    // Intentionally empty.
    public static void noOpAlt() {
    }
}
