// Stand-in for Airbridge (io.airbridge:sdk-android, an ad-attribution service, not served here):
// init keeps the configuration; nothing is sent anywhere.
package co.ab180.airbridge

import android.app.Application
import android.content.Intent
import android.net.Uri

object Airbridge {
    var config: AirbridgeConfig? = null
        private set

    @JvmStatic
    fun init(app: Application, config: AirbridgeConfig) {
        this.config = config
    }

    /** The web token a web view's page would use (MyWebView); kept only. */
    var webToken: String? = null
        private set

    @JvmStatic
    fun setJavascriptInterface(webView: android.webkit.WebView, webToken: String) {
        this.webToken = webToken
    }

    /**
     * Hands the intent's data on as the deep link: [AirbridgeCallback.onSuccess] with it, or
     * [AirbridgeCallback.onFailure] when the intent has none; then [AirbridgeCallback.onComplete].
     * Returns whether the intent carried a link.
     */
    @JvmStatic
    fun getDeeplink(intent: Intent, callback: AirbridgeCallback<Uri>): Boolean {
        val uri = intent.data
        if (uri != null) callback.onSuccess(uri) else callback.onFailure(IllegalArgumentException("no deep link"))
        callback.onComplete()
        return uri != null
    }
}
