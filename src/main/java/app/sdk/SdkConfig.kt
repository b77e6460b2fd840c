package app.sdk

/** The CRM SDK's configuration: the options App set. */
class SdkConfig {
    override fun toString() = "SdkConfig(options=$options)"

    companion object {
        const val TAG = "SdkConfig"
        var options = SdkOptions()
    }
}
