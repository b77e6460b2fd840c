package databinding

import android.view.View
import android.widget.TextView

/**
 * A settings section include (layouts include_setting_section and include_setting_version):
 * title, description and the action text on the right.
 */
class SettingSectionBinding(val actionText: TextView, val descText: TextView, val titleText: TextView) {
    companion object {
        @JvmStatic
        fun bind(view: View) =
            SettingSectionBinding(view.findViewById(2131361954), view.findViewById(2131362184), view.findViewById(2131362420))
    }
}
