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

    /**
     * API 29+: the system draws no contrast scrim behind the bars, so the screen's own scrims
     * (SystemBarsHelper) are what shows there.
     */
    public static void prepareWindow(android.view.Window window) {
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(false);
    }

    /** API 29+: the navigation bar shows the colour the screen drew, with no system scrim. */
    public static void applyWindowAppearance(android.view.Window window) {
        window.setNavigationBarContrastEnforced(false);
    }

    // Intentionally empty.
    public static void noOp() {
    }

    // Intentionally empty.
    public static void noOpAlt() {
    }
}
