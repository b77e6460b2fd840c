/*
 * A WebView that sets itself up in its constructor, except inside the layout editor. It registers
 * the Airbridge JavaScript bridge and, when the context is a WebViewHost, an "AppInterface"
 * bridge. It then applies settings, cookies and a user-agent suffix. It installs web and chrome
 * clients, and links them to the context only for the callback interfaces the context implements.
 * Download handling is set up only for a ComponentActivity context. loadUrl sends "javascript:"
 * URLs to evaluateJavascript and passes every other non-empty URL to WebView.loadUrl.
 */
package kr.co.zenlator.m.webview

import android.app.DownloadManager
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import app.download2.FileDownloader
import app.download2.AppWebChromeClient
import app.download2.CloseWindowListener
import app.download2.PageCallbacks as WebClientCallback
import app.download2.WebInterface
import web.WebViewHost
import app.listeners.AirbridgeKey
import app.listeners.ServerConfig
import app.listeners.GalleriaWebViewClient as WebClient
import co.ab180.airbridge.Airbridge
import androidx.activity.ComponentActivity
import chooser.FileChooser
import java.util.regex.Matcher
import java.util.regex.Pattern

open class MyWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    init {
        // isInEditMode is true in the layout preview, where this setup is skipped.
        if (!isInEditMode) {
            // The PRD secret is used only when the default server equals the "prd" entry; any
            // other server gets the STAGE secret.
            Airbridge.setJavascriptInterface(
                this,
                (if (ServerConfig.defaultServer == ServerConfig.serverUrls["prd"]) AirbridgeKey.PRD else AirbridgeKey.STAGE).apiSecret
            )

            if (context is WebViewHost) {
                // Page scripts reach this bridge by the name "AppInterface".
                addJavascriptInterface(WebInterface(context), "AppInterface")
            }

            // WebSettings 설정
            with(settings) {
                WebView.setWebContentsDebuggingEnabled(false)
                setTextZoom(100) // 화면 자동 확대 금지
                // Together with wide viewport, this makes the page load zoomed out to fit the view
                // width.
                setLoadWithOverviewMode(true)
                setUseWideViewPort(true)
                javaScriptEnabled = true
                cacheMode = WebSettings.LOAD_DEFAULT
                databaseEnabled = true
                domStorageEnabled = true
                saveFormData = true
                // Compatibility mode lets an HTTPS page load some HTTP subresources.
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                // Together with the next line, this lets pages open new windows, which go to the
                // chrome client.
                setSupportMultipleWindows(true)
                javaScriptCanOpenWindowsAutomatically = true

                // Media can start playing without a user tap.
                mediaPlaybackRequiresUserGesture = false
            }
            // 쿠키 설정
            CookieManager.getInstance().let {
                it.setAcceptCookie(true)
                // The third-party cookie setting applies per WebView and is set on this instance.
                it.setAcceptThirdPartyCookies(this, true)
            }

            // UserAgent 설정
        settings.userAgentString =
                settings.userAgentString + " " + ServerConfig.userAgentSuffix
            // WebViewClient ....
            WebClient().also {
                // Without this interface on the context, the client's target stays unset.
                if (context is WebClientCallback) {
                    it.target = context
                }
                webViewClient = it
            }

            // WebChromeClient ....
            AppWebChromeClient().also {
                if (context is CloseWindowListener) {
                    it.listener = context
                }
                // FileChooser needs a ComponentActivity, so other contexts get no file chooser.
                if(context is ComponentActivity) {
                    it.fileChooser = FileChooser(context)
                }
                webChromeClient = it
            }

            // With any other kind of context, no download listener is set.
            if(context is ComponentActivity) {
                // DownloadListener
                val fileDownloader = FileDownloader(this, context)
                // Static field, replaced each time a view is constructed with a ComponentActivity
                // context.
                FileDownloader.dm = getContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                setDownloadListener(fileDownloader.callback)
            }


        }
    }

    final override fun loadUrl(url: String) {
        // A null-safe emptiness check; an empty URL is ignored entirely.
        if (TextUtils.isEmpty(url).not()) {
            if(url.startsWith("javascript:")) {
                //자바스크립트를 순수 evaluateJavascript 로 변경하면서 처리하기 위해
                val pattern: Pattern = Pattern.compile("javascript:")
                val matcher: Matcher = pattern.matcher(url)
                // replaceFirst removes only the leading prefix, e.g. "javascript:foo()" runs
                // "foo()"; no result callback is passed.
                super.evaluateJavascript(matcher.replaceFirst(""), null)
            } else {
                super.loadUrl(url)
            }
        }
    }
}
