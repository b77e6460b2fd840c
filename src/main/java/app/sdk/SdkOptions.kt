package app.sdk

/**
 * The CRM SDK's options that App sets at start; App stores each under its key in the SDK's
 * preferences, where ResourceConfig reads them back.
 */
class SdkOptions {
    /** Whether a tapped push opens [setViewControllerOnInit]. */
    var isAutoLogin = false

    /** The activity a tapped push opens. */
    var setViewControllerOnInit: String? = null

    /** Whether a tapped push opens its deep link. */
    var isIncludeErrorView = false

    /** The resource name of the notification's small icon. */
    var errorDrawableId: String? = null

    /** Seconds. */
    var connectTimeOut = 0

    /** Seconds. */
    var readTimeOut = 0

    /** The importance of the default notification channel. */
    var mixedContentMode = 3

    override fun toString() =
        "SdkOptions(isAutoLogin=$isAutoLogin, activity=$setViewControllerOnInit, deepLink=$isIncludeErrorView, " +
            "icon=$errorDrawableId, connectTimeOut=$connectTimeOut, readTimeOut=$readTimeOut, importance=$mixedContentMode)"

    companion object {
        var apiKey: String? = null
    }
}
