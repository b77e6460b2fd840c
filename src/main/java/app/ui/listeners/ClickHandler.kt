/*
 * Closes an activity on click, chosen by kind: kind 4 finishes the push list activity, and other
 * kinds send a back press through a review activity's dispatcher.
 */
package app.ui.listeners

import android.text.method.PasswordTransformationMethod
import android.view.View
import kr.co.zenlator.m.PushListActivity
import kr.co.zenlator.m.ReviewActivity
import kr.co.zenlator.m.ReviewTextActivity

class ClickHandler(val kind: Int, val target: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        val target = this.target
        when (kind) {
            4 -> {
                (target as PushListActivity).finish()
            }
            5 -> {
                (target as ReviewActivity).onBackPressedDispatcher.onBackPressed()
            }
            else -> {
                (target as ReviewTextActivity).onBackPressedDispatcher.onBackPressed()
            }
        }
    }
}
