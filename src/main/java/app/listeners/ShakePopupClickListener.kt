/*
 * Kind 0 just closes the shake popup. Any other kind opens MainActivity as a landing, with a link
 * taken from the cached intro info's shake click URL, and then closes the popup.
 */
package app.listeners

import android.content.Intent
import android.view.View
import android.webkit.URLUtil
import kr.co.zenlator.m.App
import kr.co.zenlator.m.MainActivity
import kr.co.zenlator.m.ShakePopupActivity
import kr.co.zenlator.m.response.IntroInfoResponse

class ShakePopupClickListener(
    private val activity: ShakePopupActivity,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> activity.finish()
            else -> {
                val intent = Intent(activity, MainActivity::class.java)
                // If MainActivity is already in the task, the activities above it are cleared and
                // it gets the intent through onNewIntent instead of being created again.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.putExtra("extra_is_landing", true)
                val introInfo = App.instance.cache.introInfo
                val clickUrl = introInfo?.shakeInfo?.clickUrl
                // 상대 경로는 웹 서버 URL 기준으로 보정
                val landingUrl = if (clickUrl.isNullOrBlank()) {
                    ""
                } else if (URLUtil.isNetworkUrl(clickUrl)) {
                    clickUrl
                } else if (clickUrl.startsWith("/")) {
                    ServerConfig.webBaseUrl + clickUrl
                } else {
                    // For example, "event/1" becomes webBaseUrl + "/event/1", the same URL that
                    // "/event/1" gives.
                    ServerConfig.webBaseUrl + "/" + clickUrl
                }
                // A missing or blank click URL is still sent, as an empty string.
                intent.putExtra("extra_link", landingUrl)
                activity.startActivity(intent)
                activity.finish()
            }
        }
    }
}
