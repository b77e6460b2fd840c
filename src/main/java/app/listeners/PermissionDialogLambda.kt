/*
 * Acts as the zero-argument handler for the push-consent flow, with kind picking the step; every
 * kind returns Unit. Any kind other than 0 and 1 records that the dialog was shown and opens the
 * agree dialog, whose two choices run kinds 0 and 1.
 */
package app.listeners

import app.device.ApiResponseCallback
import com.tms.sdk.api.request.SetConfig
import kr.co.zenlator.m.MainActivity
import app.util.DialogUtils

class PermissionDialogLambda(
    private val activity: MainActivity,
    private val kind: Int
) : kotlin.jvm.internal.Lambda<Any>(0), Function0<Any> {

    override fun invoke(): Any {
        when (kind) {
            // Both consents: the config request passes true for both flags, and the result dialog
            // names both categories.
            0 -> {
                val signupCallback = PermissionCallback.allAgreed
                activity.let {
                    SetConfig(it).request(true, true, ApiResponseCallback(true, true, signupCallback))
                    DialogUtils.showPushAgreeResult(it, "광고성, 정보성", true)
                }
            }
            // Informational consent only: the second flag is false, and no result dialog is shown.
            1 -> {
                val infoCallback = PermissionCallback.infoAgreed
                activity.let { SetConfig(it).request(true, false, ApiResponseCallback(true, false, infoCallback)) }
            }
            else -> {
                // 앱 최초 실행시 PUSH Notification 허용 여부(첫 진입 시에만 띄워줌)
                val realPrefs = ServerConfig.prefs()
                // Saved before the dialog opens, so grant_dialog is true whichever choice is made.
                realPrefs.edit().putBoolean("grant_dialog", true).apply()
                activity.run {
                    val onClickListener = PermissionDialogLambda(this, 0)
                    val onClickListener2 = PermissionDialogLambda(this, 1)
                    DialogUtils.showPushAgreeDialog(this@run, onClickListener, onClickListener2)
                }
            }
        }
        return Unit
    }
}
