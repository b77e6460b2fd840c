package app.listeners

import com.tms.sdk.api.request.SetConfig
import app.device.ApiResponseCallback
import kr.co.zenlator.m.SettingActivity
import rows.SettingRowBinding

/**
 * "예" on the confirm before the purchase push goes off: both TMS flags off, then
 * SettingSwitchHandler kind 1 (the three-argument LambdaDispatcher kind 1 that
 * SettingSwitchListener names).
 */
class PurchasePushOffAction(private val activity: SettingActivity, private val row: SettingRowBinding) : () -> Unit {
    override fun invoke() {
        SetConfig(activity).request(false, false, ApiResponseCallback(false, false, SettingSwitchHandler(activity, row, 1)))
    }
}
