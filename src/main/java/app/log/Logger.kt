package app.log

import android.util.Log
import app.registry.HookRegistry

/**
 * The app's logger: each message goes to the trees planted in HookRegistry. The files call it
 * under several method names; each logs the same way, at the priority its name gives.
 */
object Logger {
    @JvmStatic
    fun d(vararg args: Any?) = emit(Log.DEBUG, args)

    @JvmStatic fun n(vararg args: Any?) = emit(Log.DEBUG, args)
    @JvmStatic fun log(vararg args: Any?) = emit(Log.DEBUG, args)
    @JvmStatic fun debug(vararg args: Any?) = emit(Log.DEBUG, args)
    @JvmStatic fun logDebug(vararg args: Any?) = emit(Log.DEBUG, args)
    @JvmStatic fun trace(vararg args: Any?) = emit(Log.VERBOSE, args)
    @JvmStatic fun verbose(vararg args: Any?) = emit(Log.VERBOSE, args)
    @JvmStatic fun info(vararg args: Any?) = emit(Log.INFO, args)
    @JvmStatic fun warn(vararg args: Any?) = emit(Log.WARN, args)
    @JvmStatic fun error(vararg args: Any?) = emit(Log.ERROR, args)
    @JvmStatic fun logError(vararg args: Any?) = emit(Log.ERROR, args)

    private fun emit(priority: Int, args: Array<out Any?>) {
        // An array handed in as one argument is logged as its elements.
        val message = args.joinToString(" ") { if (it is Array<*>) it.joinToString(" ") else it.toString() }
        HookRegistry.instance.hooks.forEach { it.log(priority, message) }
    }
}

/** The holder some callers reach the logger through (`LogHolder.logger`, `LogHolder.tree`). */
object LogHolder {
    @JvmField val logger: Logger = Logger
    @JvmField val tree: Logger = Logger
}
