package p4

import app.listeners.BaseWebActivity

/**
 * The web screen's Kakao login helper (BaseWebActivity.kakaoHelper, made in its onCreate as
 * app.bridge.WebBridge(7, this)): KakaoTalk login starts from [activity], and a failed login shows
 * its alert on [owner], the same screen.
 */
class CallbackRelay(
    val kind: Int,
    val activity: BaseWebActivity,
) {
    val owner: BaseWebActivity
        get() = activity
}
