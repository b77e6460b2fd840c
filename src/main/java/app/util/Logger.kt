package app.util

/** The web and main screens' logger calls (d, n, debug), handed to the app's logger. */
object Logger {
    fun d(vararg args: Any?) = app.log.Logger.d(*args)

    fun n(vararg args: Any?) = app.log.Logger.d(*args)

    fun debug(vararg args: Any?) = app.log.Logger.d(*args)

    fun trace(vararg args: Any?) = app.log.Logger.d(*args)
}
