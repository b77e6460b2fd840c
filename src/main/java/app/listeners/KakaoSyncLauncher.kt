package app.listeners

import app.util.FormatUtils

class KakaoSyncLauncher(
    val host: BaseWebActivity,
) : (String) -> Unit, java.io.Serializable {
    override fun invoke(token: String) {
        // Runs kakaosync('<token>') in the page. The token is also kept as the result callback's
        // payload.
        host.webView.evaluateJavascript(
            FormatUtils.concat(
                "kakaosync('",
                token,
                "')"
            ), JsResultCallback(0, token)
        )
    }
}

/** WebTaskRunnable's name for this launcher: the KakaoTalk login hands it the token. */
typealias KakaoCallback = KakaoSyncLauncher

/** LoginCallbackLambda's name for it. */
typealias TokenHandler = KakaoSyncLauncher
