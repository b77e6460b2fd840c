package toolbar

import android.view.View
import android.widget.TextView
import kr.co.zenlator.m.R

/**
 * The title bar include (layout include_nav_bar): title and back button.
 */
class NavBarBinding(val root: View, val titleText: TextView, val backView: View) {
    companion object {
        @JvmStatic
        fun bind(view: View) = NavBarBinding(view, view.findViewById(R.id.nav_title), view.findViewById(R.id.nav_back))
    }
}
