package bindings

import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * View binding of the review text screen (layout 2131558432), built by ReviewTextActivity.
 */
class PushListBinding(
    val root: ConstraintLayout,
    val pushListCloseTv: TextView,
    val pushListEtv: EditText,
    val pushListSend: TextView,
    val pushListCnt: TextView
)
