package databinding

import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import loading.LoadingBinding
import rows.SettingRowBinding
import toolbar.NavBarBinding

/**
 * The settings screen (layout 2131558433). eventRow is the shopping/benefit push row and
 * marketingRow the purchase-information push row.
 */
class SettingBinding(
    val root: LinearLayout,
    val eventRow: SettingRowBinding,
    val marketingRow: SettingRowBinding,
    val cacheSection: SettingSectionBinding,
    val scrollView: NestedScrollView,
    val initSection: SettingSectionBinding,
    val loading: LoadingBinding,
    val loginButton: TextView,
    val backButton: LinearLayout,
    val shakeRow: SettingRowBinding,
    val pushRow: SettingRowBinding,
    val toolbar: NavBarBinding,
    val accountRow: SettingRowBinding,
    val nameText: TextView,
    val versionSection: SettingSectionBinding,
) {
    // The names the listeners and TaskDispatcher use for the same views.
    val contentView get() = scrollView
    val shoppingAlarmLayout get() = eventRow
    val purchaseAlarmLayout get() = marketingRow

    /** The switch that turning the purchase push off also turns off: the shopping/benefit one. */
    val infoSwitch get() = eventRow
}
