package app.util

/** String checks of the web screens (GalleriaWebViewClient, BaseWebActivity, LandingActivity), AppUtils and FileDownloader, as kotlin.text has them. */
object StringUtils {
    fun isNullOrEmpty(text: String?): Boolean = text.isNullOrEmpty()

    @JvmStatic
    fun equals(text: String?, other: String?, ignoreCase: Boolean): Boolean = text.equals(other, ignoreCase)

    fun substringAfter(text: String, delimiter: String, missing: String): String = text.substringAfter(delimiter, missing)

    fun startsWith(text: String?, prefix: String, ignoreCase: Boolean): Boolean =
        text?.startsWith(prefix, ignoreCase) ?: false

    fun endsWith(text: String?, suffix: String, ignoreCase: Boolean): Boolean =
        text?.endsWith(suffix, ignoreCase) ?: false

    /** A file name's extension (after its last dot), or [fallback]'s when it has none (AppUtils). */
    fun fileExtension(name: String, fallback: String): String = name.substringAfterLast('.', fallback.removePrefix("."))
}
