/*
 * A WebViewClient whose behavior is chosen by kind. Kind 0 loads links in place or opens them
 * externally, depending on ServerConfig.webViewType. Kind 1 opens every link externally. Kind 2 is
 * the full client for a BaseWebActivity: it updates the system bars on page start, routes custom
 * schemes, intent: URIs and non-web links, and forwards page-finished events. Any other value also
 * gets kind 2's link routing, but the other callbacks only call the defaults. target is a var, and
 * the kind-2 page callbacks skip their work while it is null.
 */
package app.listeners

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.net.URISyntaxException
import app.download2.PageCallbacks
import app.util.Logger
import app.util.StringUtils

class GalleriaWebViewClient private constructor(
    val kind: Int,
    var target: Any?,
) : WebViewClient() {

    /**
     * The context becomes target. Kind 0 casts it to BaseWebActivity and kind 1 to Context, so a
     * wrong type throws on the first link.
     */
    constructor(
        context: Context,
        kind: Int,
    ) : this(kind, context)

    /**
     * Kind 2 with no target: link routing works, but page start and finish do nothing beyond the
     * defaults until target is set.
     */
    constructor() : this(2, null)

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        when (kind) {
            2 -> {
                super.onPageStarted(view, url, favicon)
                if (url != null) {
                    val callbacks = target as PageCallbacks?
                    if (callbacks != null) {
                        // Assumes any PageCallbacks target is a BaseWebActivity; another type
                        // throws ClassCastException here.
                        val activity = callbacks as BaseWebActivity
                        val mainUrl = ServerConfig.mainUrl
                        // Pages under the main URL hide the status bar. The main page gives false,
                        // so the top scrim turns black unless the page is scrolled, and any other
                        // site gives true.
                        activity.statusBarVisible = !StringUtils.startsWith(
                            url,
                            mainUrl,
                            false
                        )
                        activity.updateSystemBars()
                    }
                }
            }

            else -> {
                super.onPageStarted(view, url, favicon)
            }
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?,
    ): Boolean {
        when (kind) {
            0 -> {
                val url = request!!.url.toString()
                // In Self mode the same WebView loads the link; otherwise a VIEW intent opens it,
                // and a launch failure is ignored. In both cases true stops the WebView's own
                // navigation.
                val mode = ServerConfig.webViewType
                val self = OpenMode.Self
                val activity = target as BaseWebActivity
                if (mode == self) {
                    activity.webView.loadUrl(url)
                } else {
                    try {
                        activity.startActivity(
                            Intent("android.intent.action.VIEW").setData(
                                Uri.parse(url)
                            )
                        )
                    } catch (e: Exception) {
                    }
                }
                return true
            }

            1 -> {
                // Every link leaves the WebView. A null request throws before the try, while a
                // failed launch is ignored.
                try {
                    (target as Context).startActivity(
                        Intent("android.intent.action.VIEW").setData(
                            Uri.parse(
                                request!!.url.toString()
                            )
                        )
                    )
                } catch (e: Exception) {
                }
                return true
            }

            else -> {
                val url = request?.url.toString()
                Logger.d()
                var handled = false
                val context: Context? = view?.context
                if (!StringUtils.isNullOrEmpty(url)) {
                    val scheme = Uri.parse(url).getScheme()
                    val host = Uri.parse(url).getHost()
                    // A URL missing its scheme or host is incomplete and always takes the external
                    // branch, even with a matching scheme.
                    val noScheme = scheme == null || scheme.length == 0
                    val incomplete = (host == null || host.length == 0) or noScheme
                    // Only a complete URL whose scheme ends in the checked suffix skips this
                    // branch. It is then consumed with handled = true and nothing loads.
                    if (!StringUtils.endsWith(
                            scheme,
                            "galleriaapp",
                            false
                        ) or incomplete
                    ) {
                        if (StringUtils.startsWith(
                                url,
                                "intent:",
                                true
                            )
                        ) {
                            if (context == null) {
                                return handled
                            }
                            // Flag 1 makes parseUri read the intent: URI syntax.
                            // A malformed one returns false.
                            val intent = try { Intent.parseUri(url, Intent.URI_INTENT_SCHEME) } catch (e: URISyntaxException) { return handled }
                            try {
                                // Adding BROWSABLE and clearing the component and selector mean
                                // only activities that accept browsable links can receive the
                                // intent, whatever the URI names.
                                intent.addCategory("android.intent.category.BROWSABLE")
                                intent.setComponent(null)
                                intent.setSelector(null)
                                context.startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                e.printStackTrace()
                                // With no app to resolve the intent, the intent's package is
                                // opened in the store. Without a package, false hands the URL back
                                // to the WebView.
                                val packageName = intent.getPackage()
                                if (packageName == null) {
                                    return handled
                                }
                                try {
                                    // If the store cannot open either, the failure is ignored and
                                    // the URL still counts as handled.
                                    val uri = Uri.parse("market://details?id=" + packageName)
                                    context.startActivity(
                                        Intent(
                                            "android.intent.action.VIEW",
                                            uri
                                        )
                                    )
                                } catch (e1: ActivityNotFoundException) {
                                }
                            }
                        } else {
                            // http and https stay in the WebView. Other schemes, such as tel: or
                            // mailto:, go to a VIEW intent, and a failed launch returns false.
                            if (URLUtil.isNetworkUrl(url)) {
                                return handled
                            }
                            // With no context nothing is launched, yet the URL is still marked
                            // handled below.
                            if (context != null) {
                                try {
                                    context.startActivity(
                                        Intent("android.intent.action.VIEW").setData(
                                            Uri.parse(
                                                url
                                            )
                                        )
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    Logger.n()
                                    return handled
                                }
                            }
                        }
                    } else if ((target as PageCallbacks?) != null) {
                        Logger.n()
                    }
                    // Reached for each non-empty URL that did not return early. An empty URL keeps
                    // false and loads normally.
                    handled = true
                }
                return handled
            }
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        when (kind) {
            2 -> {
                super.onPageFinished(view, url)
                if (url != null) {
                    val callbacks = target as PageCallbacks?
                    callbacks?.onPageFinished(url)
                }
            }

            else -> {
                super.onPageFinished(view, url)
            }
        }
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
    ) {
        // Only kind 2 looks at the error, and only when a target is set.
        when (kind) {
            2 -> {
                super.onReceivedError(view, request, error)
                if ((target as PageCallbacks?) != null && error != null) {
                    val errorCode = error.getErrorCode()
                    val description = error.getDescription()
                    StringBuilder().append(errorCode).append(": ").append(description)
                }
            }

            else -> {
                super.onReceivedError(view, request, error)
            }
        }
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?,
    ) {
        when (kind) {
            2 -> {
                super.onReceivedHttpError(view, request, errorResponse)
                if ((target as PageCallbacks?) != null && errorResponse != null) {
                    val statusCode = errorResponse.getStatusCode()
                    val reasonPhrase = errorResponse.getReasonPhrase()
                    StringBuilder().append(statusCode).append(": ").append(reasonPhrase)
                }
            }

            else -> {
                super.onReceivedHttpError(view, request, errorResponse)
            }
        }
    }
}
