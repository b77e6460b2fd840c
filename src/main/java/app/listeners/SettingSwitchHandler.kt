/*
 * Handles the outcome of a consent-switch change on the settings screen; value true means the
 * change went through, and kind picks the switch. On success, kind 0 and kinds above 1 report the
 * row switch's current state as advertising or informational consent. Kind 1 turns the info switch
 * off and reports informational consent as off. On failure each kind shows a retry alert whose
 * cancel action flips this row's switch back.
 */
package app.listeners

import androidx.appcompat.widget.SwitchCompat
import app.util.DialogUtils
import kr.co.zenlator.m.SettingActivity
import rows.SettingRowBinding as SwitchHolder

class SettingSwitchHandler(
    private val activity: SettingActivity,
    private val switchHolder: SwitchHolder,
    private val kind: Int,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        when (kind) {
            0 -> if (value) {
                val enabled = (switchHolder.toggle as SwitchCompat).isChecked
                DialogUtils.showConsentResult(context = activity, name = "광고성", enabled = enabled)
            } else {
                DialogUtils.showAlert(
                    context = activity,
                    content = "변경이 되지 않았습니다. 다시 시도해주세요",
                    cancel = SwitchToggleAction(switchView = switchHolder, kind = 1),
                )
            }
            1 -> if (value) {
                // This acts on the activity's info switch, not on this row's switch.
                activity.binding.infoSwitch.toggle.run { (this as SwitchCompat).isChecked = false }
                DialogUtils.showConsentResult(context = activity, name = "정보성", enabled = false)
            } else {
                DialogUtils.showAlert(
                    context = activity,
                    content = "변경이 되지 않았습니다. 다시 시도해주세요",
                    cancel = SwitchToggleAction(switchView = switchHolder, kind = 2),
                )
            }
            else -> if (value) {
                val enabled = (switchHolder.toggle as SwitchCompat).isChecked
                DialogUtils.showConsentResult(context = activity, name = "정보성", enabled = enabled)
            } else {
                DialogUtils.showAlert(
                    context = activity,
                    content = "변경이 되지 않았습니다. 다시 시도해주세요",
                    cancel = SwitchToggleAction(switchView = switchHolder, kind = 4),
                )
            }
        }
    }
}
