/*
 * Applies the center-crop matrix to the view, then makes it fully opaque. The change is animated
 * over duration milliseconds when duration is positive, and set at once when it is zero or
 * negative.
 */
package app.listeners

import android.widget.ImageView
import kr.co.zenlator.m.MainActivity

class FadeInRunnable(
    private val duration: Long,
    private val view: ImageView
) : Runnable {
    override fun run() {
        MainActivity.applyCenterCropMatrix(view)
        val duration = this.duration
        if (duration > 0L) {
            view.animate().alpha(1f).setDuration(duration).start()
        } else {
            view.alpha = 1f
        }
    }
}
