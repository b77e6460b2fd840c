/*
 * One object serves WebActivity as its activity-result callback, window-insets listener and TMS
 * API callback. A RESULT_OK from a launched screen reloads the web view. On an insets change it
 * first lets systemBarController apply them, then either lays the content edge to edge with
 * transparent scrims in full screen, or pads the view by the system-bar insets and refreshes the
 * bars. An API response is parsed into TmsInfo only while notifications are enabled, and a
 * successful one passes its marketing flag to the page as 1 or 0.
 */
package app.listeners

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.tms.sdk.api.APIManager
import kr.co.zenlator.m.data.TmsInfo
import app.log.Logger
import org.json.JSONObject
import app.device.AppUtils

/**
 * WebActivity 관련 콜백 인터페이스 통합 객체
 */
class MainWebCallbacks(
    private val activity: WebActivity,
) : ActivityResultCallback<ActivityResult>,
    OnApplyWindowInsetsListener,
    APIManager.APICallback {
    override fun onActivityResult(result: ActivityResult) {
        // A cancelled or failed result leaves the page as it is.
        if (result.resultCode == Activity.RESULT_OK) {
            activity.webView.reload()
        }
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        activity.systemBarController.applyInsets(view, insets)

        val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

        Logger.d()
        if (activity.isFullScreen) {
            // In full screen the content runs under the bars, so no padding is kept.
            view.setPadding(0, 0, 0, 0)
            activity.systemBarController.run {
                topScrim.setColor(Color.TRANSPARENT)
                bottomScrim.setColor(Color.TRANSPARENT)
                controller.apply {
                    // False asks for light icons, which stay readable over content drawn under the
                    // transparent bars.
                    isAppearanceLightStatusBars = false
                    isAppearanceLightNavigationBars = false
                }
                // Runs only on API 29 and above, and only when the helper reports a navigation
                // bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && hasNavigationBar) {
                    ActivityUtils.applyWindowAppearance(window)
                }
            }
        } else {
            // For example, with a top inset of 63 and a bottom inset of 126, the content sits 63
            // px below the top and ends 126 px above the bottom, clear of both bars.
            view.setPadding(
                systemBarsInsets.left,
                systemBarsInsets.top,
                systemBarsInsets.right,
                systemBarsInsets.bottom,
            )
            activity.updateSystemBars()
        }
        return insets
    }

    /**
     * apiId is not read, so every response is handled the same way.
     */
    override fun response(apiId: String?, response: JSONObject) {
        val notificationManager = NotificationManagerCompat.from(activity)

        // With notifications off the page is not told anything.
        if (notificationManager.areNotificationsEnabled()) {
            val tmsInfo = AppUtils.fromJson(TmsInfo::class.java, response.toString())
            // A null from fromJson skips the page update.
            if (tmsInfo != null) {
                Logger.d()
                if (tmsInfo.isSuccess) {
                    // 푸시 수신여부 체크
                    val mktPushCheck = if (tmsInfo.isMkt) 1 else 0
                    // 푸시 동의여부 값 설정
                    activity.webView.evaluateJavascript("mktPushCheck($mktPushCheck)", WebValueCallback(0))
                }
            }
        }
    }
}
