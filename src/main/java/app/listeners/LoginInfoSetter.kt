/*
 * Stores each response it receives, null included, as the cached login info, replacing the
 * previous value.
 */
package app.listeners

import kr.co.zenlator.m.response.LoginInfoResponse

object LoginInfoSetter : (LoginInfoResponse?) -> Unit {
    override fun invoke(response: LoginInfoResponse?) {
        kr.co.zenlator.m.App.instance.cache.loginInfo = response
    }
}
