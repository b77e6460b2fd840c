package app.ui.listeners

import android.text.method.PasswordTransformationMethod
import android.view.View
import com.google.android.material.datepicker.n_2
import kr.co.zenlator.m.PushListActivity
import kr.co.zenlator.m.ReviewActivity
import kr.co.zenlator.m.ReviewTextActivity

/**
 * One listener type serves several views. kind picks the action, and target must be the type that
 * branch casts to, or onClick throws ClassCastException. Any kind above 5 takes the last branch.
 */
class ClickHandler(val kind: Int, val target: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        val target = this.target
        when (kind) {
            0 -> {
                val delegate = target as ClearTextDelegate
                val editText = delegate.editText
                // With no field attached nothing happens, and refreshState is skipped as well.
                if (editText != null) {
                    editText.text?.clear()
                    delegate.refreshState()
                }
            }
            1 -> (target as IconActionDelegate).performIconAction()
            2 -> {
                val delegate = target as PasswordToggleDelegate
                val field = delegate.passwordField
                if (field != null) {
                    // Read before the transformation method is swapped, so the cursor can be put
                    // back afterwards. A value of -1 means no selection, and then nothing is
                    // restored.
                    val selectionEnd = field.selectionEnd
                    val current = delegate.passwordField
                    // Toggle between hidden and plain text, keeping the cursor position
                    if (current != null && current.transformationMethod is PasswordTransformationMethod) {
                        delegate.passwordField.transformationMethod = null
                    } else {
                        delegate.passwordField.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (selectionEnd >= 0) {
                        delegate.passwordField.setSelection(selectionEnd)
                    }
                    delegate.refreshState()
                }
            }
            3 -> {
                (target as n_2).D()
            }
            4 -> {
                (target as PushListActivity).finish()
            }
            5 -> {
                (target as ReviewActivity).onBackPressedDispatcher.b()
            }
            else -> {
                (target as ReviewTextActivity).onBackPressedDispatcher.b()
            }
        }
    }
}
