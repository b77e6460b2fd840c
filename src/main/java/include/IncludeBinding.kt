/*
 * Binds one review photo slot by id, and fails as soon as any required child view is absent.
 */
package include

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import kr.co.zenlator.m.R

/**
 * View binding of one review photo slot (the include in layout 2131558431).
 */
class IncludeBinding(
    val root: View,
    val buttonModify: View,
    val buttonPreview: View,
    val imageView: ImageView,
    val layoutRuntime: View,
    val tvRuntime: TextView
) {
    companion object {
        @JvmStatic
        fun bind(view: View): IncludeBinding {
            // need looks an id up under the slot's view and, when it is absent, throws
            // NullPointerException naming the resource rather than its number.
            fun <T : View> need(id: Int): T = view.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            // The root is the given view itself; the five children follow in constructor order.
            return IncludeBinding(view, need(R.id.button_modify), need(R.id.button_preview),
                need(R.id.image_view), need(R.id.layout_runtime), need(R.id.tv_runtime))
        }
    }
}
