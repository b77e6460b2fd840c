/*
 * Runs the action and then dismisses the dialog, on every click.
 */
package app.device

import android.view.View

import android.app.Dialog as Dialog2

class DialogActionListener(private val action: () -> Unit, private val dialog: Dialog2) : View.OnClickListener
{
    override fun onClick(v: View?)
    {
        action.invoke()
        dialog.dismiss()
    }
}
