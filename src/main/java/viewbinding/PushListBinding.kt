/*
 * Inflates the push list layout with no parent and collects its views: the loading overlay, the
 * title bar, the list and the empty view.
 */
package viewbinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kr.co.zenlator.m.R
import loading.LoadingBinding

/**
 * The push list screen (layout activity_push_list).
 */
class PushListBinding(
    val root: ViewGroup,
    val loadingView: LoadingBinding,
    val navBar: NavBar,
    val pushList: RecyclerView,
    val emptyView: EmptyView,
) {
    /**
     * A second name for pushList; both return the same RecyclerView.
     */
    val recyclerView get() = pushList

    class NavBar(val titleTv: TextView, val navLeftBack: View)

    class EmptyView(val root: View)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): PushListBinding {
            // There is no parent and attachToRoot is false, so the root comes back unattached for
            // the caller to set as content, and no parent layout params are applied.
            val root = inflater.inflate(R.layout.activity_push_list, null, false) as ViewGroup
            return PushListBinding(
                root,
                LoadingBinding.bind(root.findViewById(2131362109)),
                NavBar(root.findViewById(R.id.nav_title), root.findViewById(R.id.nav_back)),
                root.findViewById(R.id.push_list),
                EmptyView(root.findViewById(R.id.push_empty)),
            )
        }
    }
}
