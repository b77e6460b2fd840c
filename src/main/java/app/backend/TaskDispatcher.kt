/*
 * Routes several unrelated callbacks through one object: each override casts the stored target to
 * the type that callback expects and acts on it. Permission results lead into push setup on the
 * main activity, inset events pad a view and refresh system bar styling, API responses update a
 * message row or the settings screen, and parsed JSON is posted into a view model's message list.
 * Only the consumer and insets callbacks read kind; the others ignore it. Neither field changes
 * after construction, so a target of the wrong type fails with a ClassCastException when that
 * callback fires.
 */
package app.backend

import android.content.ClipData
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Base64
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.google.firebase.encoders.EncodingException
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.tms.sdk.api.APIManager
import com.tms.sdk.api.request.GetConfig
import com.tms.sdk.api.request.ReadMsg
import com.tms.sdk.bean.APIResult
import app.util.DialogUtils as CommonUtils
import kr.co.zenlator.m.IntroActivity
import kr.co.zenlator.m.MainActivity
import kr.co.zenlator.m.SettingActivity
import kr.co.zenlator.m.data.PushNewMsg
import app.log.LogHolder
import io.reactivex.rxjava3.functions.Consumer
import org.json.JSONObject
import app.listeners.BaseActivity
import app.device.AppUtils as JsonUtils
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.review.SettingViewModel
import bindings.MsgBinding
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.CountDownLatch
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * One object that stands for several callbacks; [kind] selects which one is run on [target].
 */
class TaskDispatcher(
    val kind: Int,
    val target: Any
) : ActivityResultCallback<Map<String, Boolean>>,
    OnApplyWindowInsetsListener,
    GetConfig.Callback,
    Consumer<Any>,
    ReadMsg.Callback,
    APIManager.APICallback {

    @Suppress("UNCHECKED_CAST")
    override fun accept(value: Any) {
        // Every branch, including else, casts target to a one-argument function and passes the
        // value on, so kind does not change the outcome here.
        when (kind) {
            17 -> (target as (Any?) -> Any?).invoke(value)
            18 -> (target as (Any?) -> Any?).invoke(value)
            19 -> (target as (Any?) -> Any?).invoke(value)
            20 -> (target as (Any?) -> Any?).invoke(value)
            22 -> (target as (Any?) -> Any?).invoke(value)
            23 -> (target as (Any?) -> Any?).invoke(value)
            24 -> (target as (Any?) -> Any?).invoke(value)
            25 -> (target as (Any?) -> Any?).invoke(value)
            26 -> (target as (Any?) -> Any?).invoke(value)
            else -> (target as (Any?) -> Any?).invoke(value)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(result: Map<String, Boolean>) {
        when (kind) {
            else -> {
                val resultMap = result as Map<String, Boolean>
                val mainActivity = target as MainActivity
                // Keeps only the entries whose grant flag is false, e.g. {CAMERA=true,
                // POST_NOTIFICATIONS=false} leaves just POST_NOTIFICATIONS.
                val denied = resultMap.filter { !it.value }
                val deniedPermissions = ArrayList<String>(denied.size)
                for ((key, _) in denied) {
                    deniedPermissions.add(key)
                }
                if (deniedPermissions.isNotEmpty()) {
                    // A permission for which the activity should show a rationale goes under
                    // DENIED_ONCE; every other denied permission goes under DENIED_AGAIN.
                    val grouped = deniedPermissions.groupBy { permission ->
                        if (mainActivity.shouldShowRequestPermissionRationale(permission)) {
                            "DENIED_ONCE"
                        } else {
                            "DENIED_AGAIN"
                        }
                    }
                    val deniedOnce = grouped["DENIED_ONCE"]
                    val deniedAgain = grouped["DENIED_AGAIN"]
                }
                // Runs after every result, whether or not any permission was denied.
                mainActivity.initPush(false)
            }
        }
    }

    override fun response(result: APIResult) {
        val binding = target as MsgBinding
        val logger = LogHolder.logger
        // Logs with an empty argument array, so no message text is passed.
        result.isSuccess()
        logger.d(*arrayOfNulls<Any>(0))
        // On success the read marker on the bound message row is hidden.
        if (result.isSuccess()) {
            val btnClose = binding.readMark
            btnClose.setVisibility(View.GONE)
        }
    }

    override fun onApplyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        when (kind) {
            // Kind 13 handles a BaseActivity, which also passes the insets to its system bar
            // controller before refreshing the bar appearance.
            13 -> {
                val activity = target as BaseActivity
                val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                // The system bar insets become the view's padding, and the same insets object is
                // returned rather than a consumed one.
                view.setPadding(insets.left, insets.top, insets.right, insets.bottom)
                activity.systemBarController.applyInsets(view, windowInsets)
                activity.systemBarController.updateSystemBarAppearance()
                return windowInsets
            }
            else -> {
                val activity = target as IntroActivity
                val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                view.setPadding(insets.left, insets.top, insets.right, insets.bottom)
                // If the intro activity has no system bar helper, only the padding is applied.
                activity.systemBars?.updateSystemBarAppearance()
                return windowInsets
            }
        }
    }

    override fun response(result: APIResult, msgFlag: String?, notiFlag: String?, mktFlag: String?) {
        val settingActivity = target as SettingActivity
        // The spinner is hidden and the content shown before the result is checked, so the failure
        // path also leaves the content visible.
        settingActivity.setLoadingVisible(false)
        settingActivity.binding.contentView.setVisibility(View.VISIBLE)
        if (result.isSuccess()) {
            // A flag counts as on only for "Y" in any case; null or any other value gives false.
            settingActivity.bindSettings("Y".equals(msgFlag, ignoreCase = true), "Y".equals(notiFlag, ignoreCase = true))
        } else {
            // On failure the user sees an alert, and its button closes the settings screen.
            CommonUtils.showAlert(
                settingActivity,
                message = "정보를 가져오는데 실패하였습니다. 잠시 후 다시 시도해주세요",
                onButtonClick = { settingActivity.finish() }
            )
        }
    }

    override fun response(code: String?, json: JSONObject) {
        val viewModel = target as SettingViewModel
        // The parse result is treated as nullable, so a null result posts null below.
        val data = JsonUtils.fromJson(PushNewMsg::class.java, json.toString()) as PushNewMsg?
        val listData = viewModel.messages
        // postValue queues the update for the main thread, so this works even when the response
        // arrives on another thread.
        data?.let { listData.postValue(it.msgs) } ?: listData.postValue(null)
    }

}
