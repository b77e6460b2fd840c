/*
 * A Runnable whose kind picks a WebActivity task: Kakao Talk login, telling the page that
 * permission was granted, a URL-copied alert, or observing the view model's live data.
 */
package app.listeners

import com.kakao.sdk.user.UserApiClient
import app.util.DialogUtils

class WebTaskRunnable(
    val activity: WebActivity,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val kakaoHelper = activity.kakaoHelper
                val onResult = KakaoCallback(activity)
                val context = kakaoHelper.activity

                if (UserApiClient.instance.isKakaoTalkLoginAvailable(context)) {
                    val loginCallback = app.auth.LoginCallbackLambda(1, onResult, kakaoHelper)
                    UserApiClient.instance.loginWithKakaoTalk(context, callback = loginCallback)
                } else {
                    // When Kakao Talk login is unavailable, no login is tried and the callback
                    // gets "NOT_INSTALLED".
                    onResult.invoke("NOT_INSTALLED")
                }
            }
            1 -> {
                // PermissionCheckResult(true) 형태로 콜백 실행
                activity.webView.evaluateJavascript("PermissionCheckResult(true)", WebValueCallback(0))
            }
            2 -> DialogUtils.showAlert(
                context = activity,
                message = "URL이 복사되었습니다.",
            )
            else -> {
                // With the activity as lifecycle owner, the observer gets updates only while the
                // activity is started and is removed when it is destroyed.
                activity.viewModel.liveData.observe(activity, ViewModelObserver())
            }
        }
    }
}
