package app.sdk

/**
 * The CRM SDK's options that App sets at start; App stores each under its key in the SDK's
 * preferences, where ResourceConfig reads them back.
 */
class SdkOptions {
    /** Whether a tapped push opens [pushActivity]. */
    var usePushActivity = false

    /** The activity a tapped push opens. */
    var pushActivity: String? = null

    /** Whether a tapped push opens its deep link. */
    var openDeepLink = false

    /** The resource name of the notification's small icon. */
    var smallIconName: String? = null

    /** Seconds. */
    var connectTimeOut = 0

    /** Seconds. */
    var readTimeOut = 0

    /** The importance of the default notification channel. */
    var channelImportance = 3

    override fun toString() =
        "SdkOptions(usePushActivity=$usePushActivity, pushActivity=$pushActivity, openDeepLink=$openDeepLink, " +
            "smallIconName=$smallIconName, connectTimeOut=$connectTimeOut, readTimeOut=$readTimeOut, channelImportance=$channelImportance)"

    companion object {
        var apiKey: String? = null
    }
}
