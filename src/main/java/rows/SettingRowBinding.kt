/*
 * Binds one settings row by looking up its three children under the given view, which becomes the
 * root.
 */
package rows

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import kr.co.zenlator.m.R

/**
 * The settings row include (layout include_setting_row): title, description and switch.
 */
class SettingRowBinding(val root: View, val titleText: TextView, val descText: TextView, val switchView: SwitchCompat) {
    /**
     * toggle returns the same SwitchCompat as switchView.
     */
    val toggle: SwitchCompat get() = switchView

    companion object {
        @JvmStatic
        fun bind(view: View) = SettingRowBinding(
            view,
            view.findViewById(R.id.setting_row_title),
            view.findViewById(R.id.setting_row_desc),
            view.findViewById(R.id.setting_row_switch),
        )
    }
}
