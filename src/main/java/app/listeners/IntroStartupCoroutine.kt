/*
 * Runs the intro screen's startup in two phases. It first loads, then back on the caller's context
 * either shows an error dialog or wires the intro view model's events to the activity. run
 * suspends, so it must be called from a coroutine. The error branch registers no observers and
 * does not clear cookies.
 */
package app.listeners

import android.webkit.CookieManager
import app.review.IntroViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.co.zenlator.m.IntroActivity
import app.log.Logger
import app.util.DialogUtils
import androidx.lifecycle.ViewModelProvider
import app.listeners.JsResultCallback as IntroCookieCallback
import app.listeners.IntroActivityAction as IntroErrorDismissLambda

class IntroStartupCoroutine(private val activity: IntroActivity) {
    suspend fun run() {
        // Loading runs on the IO dispatcher and finishes before jaltaTixError is read, so the error
        // check below sees the result of this load.
        withContext(Dispatchers.IO) {
            JaltaTixInitializer(activity, null).invoke(this, null)
        }
        // JaltaTix 오류가 있으면 안내 팝업, 없으면 뷰모델 관찰 시작
        val error = activity.jaltaTixError
        if (error != null) {
            Logger.debug()
            // Integer division keeps the hundreds: b = 1105 gives 11 and the network message,
            // while b = 1201 gives 12 and the tamper-warning message. Any b from 1100 to 1199
            // counts as a network error.
            val message = if (error.b / 100 == 11) {
                StringBuilder().apply {
                    append("네트워크에 연결할 수 없습니다. 잠시 후 다시 시도해주세요.")
                }.toString()
            } else {
                StringBuilder().apply {
                    append("앱 위변조 위험성이 탐지되었습니다. 고객님의 안전한 쇼핑을 위해 앱을 종료합니다.")
                }.toString()
            }
            DialogUtils.showAlert(
                activity,
                message,
                buttonText = "닫기",
                onButtonClick = IntroErrorDismissLambda(activity, 10),
                cancelable = true
            )
        } else {
            Logger.debug()
            Logger.trace()
            // A provider scoped to the activity returns the same IntroViewModel for it across
            // configuration changes.
            val provider = ViewModelProvider(activity)
            val viewModel = provider.get(IntroViewModel::class.java)
            viewModel.moveToMain.observe(activity, LiveDataObserver(viewModel, activity, LiveDataObserver.KIND_INTRO_LANDING))
            // This must be assigned before the next two observe calls, which read the view model
            // back through activity.viewModel.
            activity.viewModel = viewModel
            // Wrapper kind 0 does not change behaviour, since every wrapper kind invokes its
            // lambda the same way; only the IntroObserverLambda kind (0, 1, 2) differs per event.
            viewModel.syncLoginEvent.observe(activity, LiveDataObserverWrapper(0, IntroObserverLambda(activity, 0)))
            activity.viewModel
                .loginEvent.observe(activity, LiveDataObserverWrapper(0, IntroObserverLambda(activity, 1)))
            activity.viewModel
                .landingEvent.observe(activity, LiveDataObserverWrapper(0, IntroObserverLambda(activity, 2)))
            val prefs = CookieManager.getInstance()
            // Session cookies are cleared last, after all observers are in place.
            prefs.removeSessionCookies(IntroCookieCallback(1, activity))
        }
    }
}
