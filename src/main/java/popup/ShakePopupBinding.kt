package popup

import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.SwitchCompat

/** View binding of the shake popup (layout 2131558434): its close button and shake switch. */
class ShakePopupBinding(
    val root: RelativeLayout,
    val shakePopCloseBtn: View,
    val shakeToggle: SwitchCompat,
    @Suppress("UNUSED_PARAMETER") kind: Int,
)
