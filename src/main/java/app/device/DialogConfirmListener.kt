package app.device

import android.view.View

import android.app.Dialog as Dialog2

class DialogConfirmListener(private val action: (() -> Unit)?, private val dialog: Dialog2, private val mode: Int) : View.OnClickListener
{
    /** The main screen's form (LiveDataObserver's push permission dialog): action, mode, dialog. */
    constructor(action: () -> Any?, mode: Int, dialog: Dialog2) : this({ action() }, dialog, mode)

    override fun onClick(v: View?)
    {
        // modes 0 and 1 always dismiss; other modes dismiss only after running the action
        when (mode)
        {
            0, 1 -> {
                action?.invoke()
                dialog.dismiss()
            }
            else -> action?.let {
                it.invoke()
                dialog.dismiss()
            }
        }
    }
}
