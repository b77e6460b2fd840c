package bindings

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * One push list row (layout 2131558471), filled in by PushListAdapter.
 */
class MsgBinding {
    lateinit var root: ConstraintLayout
    lateinit var dateView: TextView
    lateinit var messageView: TextView
    lateinit var topDivider: View
    lateinit var bottomDivider: View

    /** The unread dot. */
    lateinit var readMark: ImageView
    lateinit var titleView: TextView
}
