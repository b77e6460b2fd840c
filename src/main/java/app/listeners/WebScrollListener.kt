/*
 * Tracks whether the web view has scrolled past a 70 dp header and calls updateSystemBars only
 * when that state changes.
 */
package app.listeners

import android.content.res.Resources
import android.view.View

class WebScrollListener(
    private val activity: WebActivity,
) : View.OnScrollChangeListener {
    override fun onScrollChange(
        v: View?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int,
    ) {
        val isMainUrl = activity.webView.url
            ?.let { it.startsWith(ServerConfig.mainUrl, ignoreCase = false) } ?: false
        // At density 3.0 this gives 210 px, so a scrollY of 209 counts as below the header and 210
        // as past it.
        val headerHeightPx = (70 * Resources.getSystem().displayMetrics.density).toInt()
        val isPastHeader = scrollY >= headerHeightPx

        if (isPastHeader) {
            if (!activity.isScrolled) {
                activity.isScrolled = true
                activity.updateSystemBars()
            }
        } else if (activity.isScrolled && isMainUrl) {
            activity.isScrolled = false
            activity.updateSystemBars()
        }
    }
}
