package config

import app.device.ApiResponseCallback
import app.listeners.BaseWebActivity
import app.listeners.NotificationToggleHandler
import app.listeners.OptInAction
import com.tms.sdk.api.request.GetConfig
import com.tms.sdk.api.request.SetConfig
import com.tms.sdk.bean.APIResult
import kotlin.jvm.internal.Ref
import kr.co.zenlator.m.data.WebInterfaceData

/**
 * The page's mktpush on/off (WebInterface, kind 5), once TMS has given the push config. "on" opts
 * in to both pushes and shows the consent message (OptInAction 0). "off" turns the marketing push
 * off and keeps the information push as read into [config]; NotificationToggleHandler then gets
 * whether TMS took the change. A failed read changes nothing.
 */
class ConfigCallback(
    val config: Ref.ObjectRef<Any?>,
    val notification: WebInterfaceData.Notification,
    val host: BaseWebActivity,
    val kind: Int,
) : GetConfig.Callback {
    override fun response(result: APIResult, msgFlag: String?, notiFlag: String?, mktFlag: String?) {
        if (!result.isSuccess) return
        config.element = msgFlag
        if (notification.onOff) {
            OptInAction(host, 0).invoke()
        } else {
            val info = "Y".equals(msgFlag, ignoreCase = true)
            SetConfig(host).request(info, false, ApiResponseCallback(info, false, NotificationToggleHandler(notification, host)))
        }
    }
}
