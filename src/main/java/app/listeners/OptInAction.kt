/*
 * Runs one of the two buttons of the notification opt-in dialog. Kind 0 sends a SetConfig request
 * with both flags true, reports through ApiResponseCallback with PermissionCallback.DEFAULT, and
 * shows a message. Any other kind runs the page's mktPushLayerClose() script.
 */
package app.listeners

import app.device.ApiResponseCallback
import app.util.DialogUtils
import com.tms.sdk.api.request.SetConfig

class OptInAction(
    val context: BaseWebActivity,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                val callback = PermissionCallback.DEFAULT
                SetConfig(context)
                    .request(
                        true,
                        true,
                        ApiResponseCallback(true, true, callback)
                    )
                // Shown as soon as the request is sent, without waiting for its response.
                DialogUtils.showMessage(
                    context,
                    "광고성, 정보성",
                    true
                )
            }

            else -> {
                // Only closes the page layer; the notification setting is left unchanged.
                context.webView.evaluateJavascript(
                    "mktPushLayerClose()",
                    WebValueCallback(1)
                )
            }
        }
    }
}
