/*
 * Keeps one shared count of activities that are between onActivityStarted and onActivityStopped.
 * AppStateTracker reads it, and any count above zero means a screen is started.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** The CRM SDK's activity callbacks (App registers them): they count the started screens. */
class ActivityCallbacks private constructor() : Application.ActivityLifecycleCallbacks {
    var startedCount = 0
        private set

    override fun onActivityStarted(activity: Activity) {
        startedCount++
    }

    override fun onActivityStopped(activity: Activity) {
        // The floor at zero covers a stop with no counted start, for example a screen started
        // before these callbacks were registered.
        if (startedCount > 0) startedCount--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        @JvmField
        val instance = ActivityCallbacks()
    }
}
