/*
 * Finishes device setup with the TMS SDK after a push-token task completes. A successful, non-null
 * token goes to the SDK and queues a ProfileTask on the ServiceHolder executor. Whether or not the
 * task succeeds, a DeviceCert request follows, answered by a fresh DeviceSetup with the same flag,
 * context and callback. That answer logs the payload for code "000". Only when loginEnabled is set
 * does it decode the member number, queue a second ProfileTask and fetch the config, with a
 * PermissionHandler passing the result to the LambdaDispatcher.
 */
package app.device

import android.content.Context
import app.ui.callbacks.LambdaDispatcher
import com.tms.sdk.TMS
import com.tms.sdk.api.APIManager
import com.tms.sdk.api.request.DeviceCert
import com.tms.sdk.api.request.GetConfig
import org.json.JSONObject
import app.analytics.ServiceHolder
import app.analytics.ProfileTask
import app.download2.PermissionHandler
import app.log.LogHolder
import app.listeners.ServerConfig
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class DeviceSetup(
    val loginEnabled: Boolean,
    val context: Context,
    val callback: LambdaDispatcher,
) : OnCompleteListener<String>, APIManager.APICallback {

    /**
     * Takes the context first and only reorders the arguments into the primary constructor.
     */
    constructor(context: Context, loginEnabled: Boolean, callback: LambdaDispatcher) : this(loginEnabled, context, callback)

    override fun onComplete(task: Task<String>) {
        val ctx = context
        if (task.isSuccessful && task.result != null) {
            val token = task.result.toString()
            TMS.getInstance(ctx).setPushToken(token)
            val service = ServiceHolder.instance
            service.executor.execute(ProfileTask(service, token, 0))
        }
        DeviceCert(ctx).request(DeviceSetup(loginEnabled, ctx, callback))
    }

    override fun response(code: String, payload: JSONObject?) {
        val ctx = context
        if ("000" == code) {
            LogHolder.logger.d(payload.toString())
        } else {
            LogHolder.logger.d()
        }
        if (loginEnabled) {
            val memberId = AppUtils.decodeBase64Value(ServerConfig.mbrNo)
            LogHolder.logger.d("zalvitra setServiceLogin $memberId")
            val service = ServiceHolder.instance
            service.executor.execute(ProfileTask(service, memberId, 2))
            GetConfig(ctx).request(PermissionHandler(callback))
        }
    }
}
