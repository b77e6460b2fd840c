// Stand-in for Airbridge's SDK configuration (io.airbridge:sdk-android, an ad-attribution service,
// not served here): the app name, app token and the options App sets.
package co.ab180.airbridge

class AirbridgeConfig private constructor(
    val appName: String,
    val appToken: String,
    val trackAirbridgeLinkOnly: Boolean,
    val sessionTimeoutSeconds: Long,
) {
    class Builder(private val appName: String, private val appToken: String) {
        private var trackAirbridgeLinkOnly = false
        private var sessionTimeoutSeconds = 300L

        fun setTrackAirbridgeLinkOnly(value: Boolean) = apply { trackAirbridgeLinkOnly = value }

        fun setSessionTimeoutSeconds(seconds: Long) = apply { sessionTimeoutSeconds = seconds }

        fun build() = AirbridgeConfig(appName, appToken, trackAirbridgeLinkOnly, sessionTimeoutSeconds)
    }
}
