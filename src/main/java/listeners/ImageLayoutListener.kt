package listeners

import android.view.View
import android.widget.ImageView
import kr.co.zenlator.m.MainActivity

/**
 * Keeps the splash image fitted (MainActivity.applyCenterCropMatrix) whenever its view changes
 * size, as it does when the system bar insets arrive. [kind] 1 is the splash image.
 */
class ImageLayoutListener(val kind: Int, private val imageView: ImageView) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View?, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            MainActivity.applyCenterCropMatrix(imageView)
        }
    }
}
