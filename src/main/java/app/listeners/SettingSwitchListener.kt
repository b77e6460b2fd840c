/*
 * Reacts to taps on the settings screen's two notification switches. When the device is online it
 * sends their state through SetConfig; otherwise it opens the app settings. Action 0 handles the
 * purchase-info switch: tapping it while the shopping switch is on asks for confirmation first.
 * Any other action handles the shopping switch, which refuses to turn on while the purchase switch
 * is off.
 */
package app.listeners

import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import com.tms.sdk.api.request.SetConfig
import kr.co.zenlator.m.SettingActivity
import rows.SettingRowBinding as SwitchRowBinding
import app.device.ApiResponseCallback
import app.device.AppUtils
import app.device.NetworkStatus
import app.util.DialogUtils

class SettingSwitchListener(val activity: SettingActivity, val switches: SwitchRowBinding, val action: Int) : View.OnClickListener {

  override fun onClick(v: View) {
    val c1 = switches
    when (action) {
      0 -> {
        val activity = activity
        val isOnline: Boolean = NetworkStatus(activity).isOnline()
        if (isOnline) {
          val isChecked = (activity.binding.shoppingAlarmLayout.switchView as SwitchCompat).isChecked
          if (isChecked) {
            DialogUtils.showConfirm(activity, "구매 정보 알림 받기를 OFF 하시면 쇼핑/혜택 받기 알림도 자동으로 해제 됩니다.",
              positiveText = "예", negativeText = "아니오", posCallback = PurchasePushOffAction(activity, c1),
              negCallback = SwitchToggleAction(c1, 3), dismissOutside = true)
          } else {
            val isChecked2 = (c1.switchView as SwitchCompat).isChecked
            // With shopping off, only the purchase state varies; shopping is sent as false, and
            // the result goes to SettingSwitchHandler 2.
            SetConfig(activity).request(isChecked2, false, ApiResponseCallback(isChecked2, false, SettingSwitchHandler(activity, c1, 2)))
          }
        } else {
          AppUtils.openAppSettings(activity)
        }
      }
      else -> {
        val activity = activity
        val isOnline: Boolean = NetworkStatus(activity).isOnline()
        if (isOnline) {
          val switch = (activity.binding.purchaseAlarmLayout.switchView as SwitchCompat).isChecked
          val d: CompoundButton = c1.switchView as SwitchCompat
          // The switch already shows its new state here; turning shopping on with purchase off
          // shows a message whose callback is SwitchToggleAction 0 instead of sending anything.
          if (!switch && d.isChecked) {
            DialogUtils.showMessage(activity, message = "쇼핑/혜택 알림 받기를 원하시는 경우 구매 정보 알림 받기가 먼저 ON 되어 있어야 합니다.", callback = SwitchToggleAction(c1, 0))
          } else {
            val isChecked = d.isChecked
            // Purchase is always sent as true here, together with the shopping state; for example,
            // shopping on sends (true, true).
            SetConfig(activity).request(true, isChecked, ApiResponseCallback(true, isChecked, SettingSwitchHandler(activity, c1, 0)))
          }
        } else {
          AppUtils.openAppSettings(activity)
        }
      }
    }
  }
}
