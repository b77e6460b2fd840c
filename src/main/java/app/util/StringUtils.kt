package app.util

/** String checks of the web screens (GalleriaWebViewClient, BaseWebActivity) and AppUtils, as kotlin.text has them. */
object StringUtils {
    fun isNullOrEmpty(text: String?): Boolean = text.isNullOrEmpty()

    fun startsWith(text: String?, prefix: String, ignoreCase: Boolean): Boolean =
        text?.startsWith(prefix, ignoreCase) ?: false

    fun endsWith(text: String?, suffix: String, ignoreCase: Boolean): Boolean =
        text?.endsWith(suffix, ignoreCase) ?: false

    /** A file name's extension (after its last dot), or [fallback]'s when it has none (AppUtils). */
    fun fileExtension(name: String, fallback: String): String = name.substringAfterLast('.', fallback.removePrefix("."))
}
