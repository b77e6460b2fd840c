/*
 * When called with true while the notification is off but flagged as an alert, shows a confirm
 * dialog whose buttons run OptInAction kinds 0 and 1. A false argument does nothing.
 */
package app.listeners

import app.util.DialogUtils
import kr.co.zenlator.m.data.WebInterfaceData

class NotificationToggleHandler(
    val notification: WebInterfaceData.Notification,
    val host: BaseWebActivity,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        if (enabled) {
            val item = notification
            // A null isAlert counts as not an alert, so no dialog appears.
            if (!item.onOff && item.isAlert == true) {
                val activity = host
                DialogUtils.showConfirm(activity, OptInAction(activity, 0), OptInAction(activity, 1))
            }
        }
    }
}
