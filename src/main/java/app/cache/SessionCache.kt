package app.cache

import android.os.Message
import kr.co.zenlator.m.response.IntroInfoResponse
import kr.co.zenlator.m.response.LoginInfoResponse

/** The app's state for one run: intro info, login info and the pending window.open message. */
class SessionCache {
    var introInfo: IntroInfoResponse? = null
    var loginInfo: LoginInfoResponse? = null
    var transport: Message? = null

    fun clear() {
        introInfo = null
        loginInfo = null
        transport = null
    }
}
