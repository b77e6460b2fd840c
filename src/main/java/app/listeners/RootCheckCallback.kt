package app.listeners

import androidx.lifecycle.lifecycleScope
import app.util.DialogUtils
import kotlinx.coroutines.launch
import kr.co.zenlator.m.IntroActivity
import kr.ds.util.CheckDebugNativeLib

/**
 * The root check's answer for the intro (kind 3): a rooted device gets the alert whose button ends
 * the app; any other starts the intro's start-up.
 */
class RootCheckCallback(
    private val activity: IntroActivity,
    private val kind: Int,
) : CheckDebugNativeLib.RootCheckListener {
    override fun onResult(isRooted: Boolean) {
        if (isRooted) {
            DialogUtils.showAlert(
                activity,
                "루팅된 기기에서는 앱을 이용하실 수 없습니다. 고객님의 안전한 쇼핑을 위해 앱을 종료합니다.",
                buttonText = "닫기",
                onButtonClick = IntroActivityAction(activity, 10),
            )
        } else {
            activity.lifecycleScope.launch { IntroStartupCoroutine(activity).run() }
        }
    }
}
