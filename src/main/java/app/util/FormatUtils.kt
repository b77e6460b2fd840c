package app.util

/** Joins strings, as the web callers build their JavaScript calls (KakaoSyncLauncher). */
object FormatUtils {
    fun concat(vararg parts: String?): String = parts.joinToString("")
}
