package app.listeners

import androidx.appcompat.app.AlertDialog
import app.util.DialogUtils
import kr.co.zenlator.m.App
import kr.co.zenlator.m.IntroActivity
import kr.co.zenlator.m.response.IntroInfoResponse
import kr.co.zenlator.m.response.LoginInfoResponse
import kr.co.zenlator.m.response.SystemInfoResponse

/**
 * The intro's event handlers. Kind 0 (syncLoginEvent): once ready, a kept member with auto login
 * is checked again (requestLoginInfo), anyone else goes on to Main. Kind 1 (loginEvent): the login
 * info is kept in the app's state, then on to Main. Kind 2 (landingEvent): a maintenance notice
 * that ends the app, or the intro info kept in the app's state and its update check.
 */
class IntroObserverLambda(
    private val activity: IntroActivity,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        val viewModel = activity.viewModel
        when (kind) {
            0 -> if (value == true) {
                val mbrNo = ServerConfig.mbrNo
                val chkKey = ServerConfig.chkKey
                if (ServerConfig.autoLogin && mbrNo.isNotEmpty() && chkKey.isNotEmpty()) {
                    viewModel.requestLogin(mbrNo, chkKey)
                } else {
                    viewModel.moveToMain.value = true
                }
            }

            1 -> {
                App.instance.cache.loginInfo = value as LoginInfoResponse?
                viewModel.moveToMain.value = true
            }

            else -> if (value is SystemInfoResponse) {
                DialogUtils.showAlert(
                    activity,
                    "보다 나은 서비스를 위해 시스템 점검 중입니다.\n점검 시간 : ${value.getCheckTimeStr()}",
                    buttonText = "닫기",
                    onButtonClick = IntroActivityAction(activity, 10),
                )
            } else {
                val introInfo = value as IntroInfoResponse?
                App.instance.cache.introInfo = introInfo
                when (introInfo?.updateType) {
                    // A forced update keeps its dialog up: the store opens and the intro stays.
                    UPDATE_FORCED -> DialogUtils.showConfirm(
                        activity,
                        "최신 버전으로 업데이트 후 이용해 주세요.",
                        positiveText = "업데이트",
                        negativeText = "종료",
                        negCallback = IntroActivityAction(activity, 3),
                    ).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { IntroActivityAction(activity, 0)() }

                    UPDATE_OPTIONAL -> DialogUtils.showConfirm(
                        activity,
                        "새로운 버전이 있습니다. 업데이트 하시겠습니까?",
                        positiveText = "업데이트",
                        negativeText = "다음에",
                        posCallback = IntroActivityAction(activity, 2),
                        negCallback = IntroActivityAction(activity, 1),
                    )

                    else -> IntroActivityAction(activity, 1)()
                }
            }
        }
        return Unit
    }

    companion object {
        /** IntroInfoResponse.updateType: "F" forced, "S" optional; any other ("A" when none came) none. */
        const val UPDATE_FORCED = "F"
        const val UPDATE_OPTIONAL = "S"
    }
}
