package app.download2

/** What the page client ([app.listeners.GalleriaWebViewClient] kind 2) tells its screen. */
interface PageCallbacks {
    fun onPageFinished(url: String)
}

interface ReadyCallback {
    fun onReady()
}

interface LifecycleCallbacks

/** The screen that [AppWebChromeClient] tells when a page closes its window (`window.close()`). */
interface CloseWindowListener {
    fun closeWindow()
}
