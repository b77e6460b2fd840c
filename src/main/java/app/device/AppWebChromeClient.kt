/*
 * Handles a page's request for a new window. It creates a fresh WebView, hands it back through the
 * message's WebViewTransport and sends the message. It then attaches a popup client with mode 1,
 * and returning true claims the window.
 */
package app.device

import android.content.Context
import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebView

import app.listeners.GalleriaWebViewClient as PopupWebViewClient

class AppWebChromeClient(private val context: Context) : WebChromeClient() {

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        val popupWebView = WebView(context)
        val transport = resultMsg.obj as WebView.WebViewTransport
        transport.webView = popupWebView
        resultMsg.sendToTarget()

        popupWebView.webViewClient = PopupWebViewClient(context, 1)
        return true
    }


}
