/*
 * Receives a JavaScript evaluation result and acts by kind. Kind 0 expects a String and only logs.
 * Any other kind expects a Boolean and an IntroActivity payload, and sends a system-info request
 * stamped with the current local time. The response reaches the view model through
 * InfoResponseCallback inside a TaskDispatcher.
 */
package app.listeners

import android.webkit.ValueCallback
import app.backend.TaskDispatcher
import app.observer.ObserverAdapter
import app.review.InfoResponseCallback
import app.util.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kr.co.zenlator.m.IntroActivity
import kr.co.zenlator.m.api.requestSystemInfo

class JsResultCallback<T>(
    val kind: Int,
    val payload: Any?,
) : ValueCallback<T> {
    override fun onReceiveValue(value: T) {
        val target = payload
        when (kind) {
            0 -> {
                // A non-String value throws ClassCastException here.
                val result = value as String
                Logger.d()
            }

            else -> {
                val enabled = value as Boolean
                // The payload must be an IntroActivity, or the cast throws before any request is
                // made.
                val activity = target as IntroActivity
                Logger.d()
                val viewModel = activity.viewModel
                // The timestamp has 14 digits, from year down to seconds, taken from the device
                // clock in the default locale.
                val date = SimpleDateFormat(
                    "yyyyMMddHHmmss",
                    Locale.getDefault()
                ).format(Date())
                val call = requestSystemInfo(date)
                val responseCallback = InfoResponseCallback(viewModel, 2)
                val dispatcher = TaskDispatcher(20, responseCallback)
                val observer = ObserverAdapter(dispatcher)
                // The observer is subscribed to the call and kept in the view model's disposables.
                call.subscribe(observer)
                viewModel.disposables.add(observer)
            }
        }
    }
}
