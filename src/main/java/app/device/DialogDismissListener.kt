/*
 * Dismisses the given dialog on any click, whatever view was clicked.
 */
package app.device

import android.view.View

import android.app.Dialog as Dialog2

class DialogDismissListener(private val dialog: Dialog2) : View.OnClickListener
{
    override fun onClick(v: View?)
    {
        dialog.dismiss()
    }
}
