/*
 * Shows a single full-screen MyWebView and can act as the target of a WebView window-creation
 * request. onCreate builds the binding, wires the view's listeners and stores it as the inherited
 * webView. It then fills any WebViewTransport message waiting in App.instance.cache with that view
 * and sends it. finish clears that cache entry.
 */
package kr.co.zenlator.m

import android.os.Bundle
import android.os.Message
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout

import app.binding.WebViewBinding
import app.listeners.BaseWebActivity
import app.listeners.LongClickIgnorer
import app.listeners.WebScrollListener

import kr.co.zenlator.m.webview.MyWebView

class WebViewActivity : BaseWebActivity() {

    lateinit var binding: WebViewBinding

    override fun onBackAction() {
        finish()
    }

    /**
     * The transport is cleared after super.finish on every exit path, back action included, so a
     * later instance cannot send an already-used message.
     */
    override fun finish() {
        super.finish()

        val app = App.instance
        app.cache.transport = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A restored instance returns here before any view is built, so nothing below runs for it.
        if (redirectToIntroIfRestored(savedInstanceState)) {
            return
        }

        val view: View = layoutInflater.inflate(2131558436, null, false)
        val myWebView = view.findViewById<MyWebView?>(2131362434)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131362434))
        val layout = view as FrameLayout

        val newBinding = WebViewBinding()
        newBinding.root = layout
        newBinding.webView = myWebView
        binding = newBinding
        setContentView(layout)

        val root = binding.root as FrameLayout
        applySystemBarInsets(root, false, true)

        val bindingWebView = binding.webView as MyWebView
        bindingWebView.setOnLongClickListener(LongClickIgnorer())
        webView = bindingWebView
        bindingWebView.setOnScrollChangeListener(WebScrollListener(this))

        intent

        val app = App.instance
        // Hand this WebView to the pending window-creation message, if any
        val msg = app.cache.transport
        if (msg != null) {
            // A message whose obj is not a WebViewTransport throws ClassCastException here.
            val webViewTransport = msg.obj as WebView.WebViewTransport
            webViewTransport.webView = binding.webView as MyWebView
            msg.sendToTarget()
        }
    }

}
