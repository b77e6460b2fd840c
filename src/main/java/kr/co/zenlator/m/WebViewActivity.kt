package kr.co.zenlator.m

import android.os.Bundle
import android.os.Message
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout

import com.bumptech.glide.d_2

import app.binding.WebViewBinding
import app.listeners.BaseActivity
import app.listeners.LongClickIgnorer
import app.listeners.WebScrollListener

import kr.co.zenlator.m.webview.MyWebView

class WebViewActivity : BaseActivity() {

    lateinit var binding: WebViewBinding

    override fun onBackAction() {
        finish()
    }

    /**
     * Clears the value onCreate reads as a pending Message, so a later instance does not hand its
     * WebView to a message already sent.
     */
    override fun finish() {
        super.finish()

        val app = App.instance
        d_2.j().a.d = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When this returns true, onCreate stops here and binding stays uninitialized; touching it
        // afterwards throws.
        if (handleSavedState(savedInstanceState)) {
            return
        }

        val view: View = layoutInflater.inflate(2131558436, null, false)
        val myWebView = d_2.h(view, 2131362434) as MyWebView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131362434))
        val layout = view as FrameLayout

        val newBinding = WebViewBinding()
        newBinding.root = layout
        newBinding.webView = myWebView
        binding = newBinding
        setContentView(layout)

        val root = binding.root as FrameLayout
        applySafeArea(root, excludeSafeArea = false, excludeLeftRightSafeArea = true)

        val bindingWebView = binding.webView as MyWebView
        bindingWebView.setOnLongClickListener(LongClickIgnorer())
        webView = bindingWebView
        bindingWebView.setOnScrollChangeListener(WebScrollListener(context = this))

        intent

        val app = App.instance
        // Hand this WebView to the pending window-creation message, if any
        val msg = d_2.j().a.d as Message?
        if (msg != null) {
            // The cast throws if obj is not a WebViewTransport.
            val webViewTransport = msg.obj as WebView.WebViewTransport
            webViewTransport.webView = binding.webView as MyWebView
            // The transport's webView must be set before sending, because the target reads it when
            // the message is delivered.
            msg.sendToTarget()
        }
    }

}
