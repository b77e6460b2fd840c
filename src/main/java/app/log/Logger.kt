package app.log

import android.util.Log
import app.registry.HookRegistry

/** The app's logger: each message goes to the trees planted in HookRegistry. */
object Logger {
    @JvmStatic
    fun d(vararg args: Any?) {
        val message = args.joinToString(" ")
        HookRegistry.instance.hooks.forEach { it.log(Log.DEBUG, message) }
    }
}
