package app.binding

import android.widget.FrameLayout
import kr.co.zenlator.m.webview.MyWebView

/** The views of the popup web screen (layout 2131558436): its root and web view (id 2131362434). */
class WebViewBinding {
    lateinit var root: FrameLayout
    lateinit var webView: MyWebView
}
