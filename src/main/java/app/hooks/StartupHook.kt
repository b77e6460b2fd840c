package app.hooks

import android.util.Log

/**
 * The log tree App plants at start: it writes each message to android.util.Log, tagged with the
 * calling class. [kind] is the number the merged classes carried; 15 is this debug tree.
 */
class StartupHook(val kind: Int) {
    fun log(priority: Int, message: String) {
        val caller = Throwable().stackTrace.firstOrNull { it.className != javaClass.name && !it.className.startsWith("app.log.") }
        val tag = caller?.className?.substringAfterLast('.')?.substringBefore('$') ?: "App"
        Log.println(priority, tag, message)
    }
}
