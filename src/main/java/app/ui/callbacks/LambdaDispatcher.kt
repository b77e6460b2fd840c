/*
 * Dispatches one-argument callbacks by an integer kind fixed at construction. Each invoke call
 * casts the target and the input to the types that kind expects and then acts on them. Kinds 3 to
 * 6 act on the UI directly: they dispose a subscription, open a popup, refresh the main activity
 * or show a web dialog. The remaining kinds unwrap a Result and publish the response, or null on
 * failure, into a view model field. A target or input of the wrong type for its kind fails with a
 * ClassCastException.
 */
package app.ui.callbacks

import android.content.Intent
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog.Builder as DialogBuilder
import app.device.AppWebChromeClient
import app.device.DialogDismissListener
import android.webkit.WebViewClient
import app.listeners.BaseActivity
import app.listeners.ServerConfig
import app.review.MainViewModel
import app.review.ReviewViewModel
import app.review.SettingViewModel
import kotlin.jvm.internal.Lambda
import kr.co.zenlator.m.App
import kr.co.zenlator.m.MainActivity
import kr.co.zenlator.m.SettingActivity
import kr.co.zenlator.m.ShakePopupActivity
import kr.co.zenlator.m.response.IntroInfoResponse
import kr.co.zenlator.m.response.LoginInfoResponse
import kr.co.zenlator.m.response.OpenSourceResponse
import kr.co.zenlator.m.response.ReviewWriteResponse
import app.log.LogHolder
import app.log.Logger
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Extends Lambda with arity 1 and implements the function type, so one instance can be passed
 * wherever a single-argument callback is expected.
 */
class LambdaDispatcher(val kind: Int, val target: Any?) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(input: Any?): Any? {
        return when (kind) {
            3 -> {
                // The throwable is only cast and never inspected, so the subscription is disposed
                // for any error, including a null one.
                input as Throwable?
                (target as Disposable).dispose()
                Unit
            }
            4 -> {
                (input as Number).toInt()
                val activity = target as BaseActivity
                val introInfo = App.instance.cache.introInfo
                // Missing intro info or shake info counts as not valid.
                val valid = introInfo?.shakeInfo?.isValid() ?: false
                LogHolder.tree
                activity.localClassName
                ServerConfig.preferences().getBoolean("is_shake_enabled", true)
                Logger.d(arrayOf<Any?>())
                // The popup opens only when the preference is on and the shake info is valid. The
                // preference defaults to true, so an unset key with valid info opens the popup,
                // while a key set to false never does.
                if (ServerConfig.preferences().getBoolean("is_shake_enabled", true) && valid) {
                    activity.startActivity(Intent(activity, ShakePopupActivity::class.java))
                }
                Unit
            }
            5 -> {
                val index = (input as Number).toInt()
                LogHolder.tree
                Logger.d(arrayOf<Any?>())
                val activity = target as MainActivity
                // The value is stored before the trigger is set, so anything reacting to
                // refreshTrigger can read the new push value.
                activity.mktPushValue = index
                activity.viewModel.refreshTrigger.value = true
                Unit
            }
            6 -> {
                // A null response or a null list ends the branch without showing anything.
                val response = input as OpenSourceResponse?
                if (response != null) {
                    val list = response.list
                    if (list != null) {
                        LogHolder.tree
                        "showLicense: $list"
                        Logger.d(arrayOf<Any?>())
                        val activity = target as SettingActivity
                        // A finishing activity gets no dialog.
                        if (!activity.isFinishing) {
                            val view = activity.layoutInflater.inflate(2131558464, null, false)
                            // Holds the ID of the lookup in progress, so the exception below names
                            // whichever view was missing: 2131362228 if the TextView is absent,
                            // 2131362434 if the WebView is.
                            var missingId = 2131362228
                            val closeButton = view.findViewById<TextView?>(2131362228)
                            if (closeButton != null) {
                                missingId = 2131362434
                                val webView = view.findViewById<WebView?>(2131362434)
                                if (webView != null) {
                                    val layout = view as LinearLayout
                                    val builder = DialogBuilder(activity)
                                    builder.setView(layout)
                                    // Not cancelable, so back presses and outside touches do not
                                    // close it; only the close button's listener is wired to the
                                    // dialog.
                                    builder.setCancelable(false)
                                    val dialog = builder.create()
                                    webView.settings.textZoom = 100
                                    webView.settings.loadWithOverviewMode = true
                                    webView.settings.useWideViewPort = true
                                    webView.settings.javaScriptEnabled = true
                                    webView.settings.cacheMode = 2
                                    webView.settings.databaseEnabled = true
                                    webView.settings.domStorageEnabled = true
                                    webView.settings.saveFormData = true
                                    webView.settings.mixedContentMode = 0
                                    webView.settings.setSupportMultipleWindows(true)
                                    webView.settings.javaScriptCanOpenWindowsAutomatically = true
                                    webView.settings.mediaPlaybackRequiresUserGesture = false
                                    webView.settings.setSupportZoom(true)
                                    webView.settings.builtInZoomControls = true
                                    webView.settings.displayZoomControls = false
                                    val cookieManager = CookieManager.getInstance()
                                    cookieManager.setAcceptCookie(true)
                                    cookieManager.setAcceptThirdPartyCookies(webView, true)
                                    val settings = webView.settings
                                    // The configured suffix is appended after a space to the
                                    // WebView's default user agent rather than replacing it.
                                    settings.userAgentString = settings.userAgentString + " " + ServerConfig.userAgentSuffix
                                    webView.webViewClient = WebViewClient()
                                    webView.webChromeClient = AppWebChromeClient(activity)
                                    // The response's list field is loaded as the URL.
                                    webView.loadUrl(list)
                                    closeButton.setOnClickListener(DialogDismissListener(dialog))
                                    dialog.show()
                                    // Returning here skips the exception below, which is reached
                                    // only when one of the two views was not found.
                                    return Unit
                                }
                            }
                            val resourceName = view.resources.getResourceName(missingId)
                            throw NullPointerException("Missing required view with ID: " + resourceName)
                        }
                    }
                }
                Unit
            }
            7 -> {
                // A null input fails here with NullPointerException, and a success carrying null
                // also publishes null.
                val result = (input as Result<*>?)!!
                val viewModel = target as MainViewModel
                // Success publishes the value cast to LoginInfoResponse; any failure sets
                // loginInfo to null, so the field alone cannot tell a failure from an empty
                // answer.
                if (result.exceptionOrNull() == null) {
                    val response = result.getOrNull() as LoginInfoResponse?
                    LogHolder.tree
                    Logger.d(arrayOf<Any?>())
                    viewModel.loginInfo.value = response
                } else {
                    viewModel.loginInfo.value = null
                }
                Unit
            }
            8 -> {
                val result = (input as Result<*>?)!!
                val viewModel = target as ReviewViewModel
                if (result.exceptionOrNull() == null) {
                    val response = result.getOrNull() as ReviewWriteResponse?
                    viewModel.reviewWriteResult.value = response
                } else {
                    viewModel.reviewWriteResult.value = null
                }
                Unit
            }
            else -> {
                // Any kind not matched above lands here and is handled as a Result holding open
                // source info for a SettingViewModel.
                val result = (input as Result<*>?)!!
                val viewModel = target as SettingViewModel
                if (result.exceptionOrNull() == null) {
                    val response = result.getOrNull() as OpenSourceResponse?
                    viewModel.openSourceInfo.value = response
                } else {
                    viewModel.openSourceInfo.value = null
                }
                Unit
            }
        }
    }
}
