/*
 * Sets a settings row's switch by kind: 0 turns it off, 3 turns it on, and every other kind flips
 * its current state.
 */
package app.listeners

import androidx.appcompat.widget.SwitchCompat
import rows.SettingRowBinding as SwitchHolder

class SwitchToggleAction(
    private val switchView: SwitchHolder,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() = when (kind) {
        0 -> (switchView.toggle as SwitchCompat).run { isChecked = false }
        1 -> (switchView.toggle as SwitchCompat).run { isChecked = !isChecked }
        2 -> (switchView.toggle as SwitchCompat).run { isChecked = !isChecked }
        3 -> (switchView.toggle as SwitchCompat).run { isChecked = true }
        else -> (switchView.toggle as SwitchCompat).run { isChecked = !isChecked }
    }
}
