/*
 * Turns a deep-link landing into the next screen. onSuccess and onFailure store the link on the
 * activity, and onComplete forwards it and finishes the landing screen. onComplete reads link as
 * it stands at that moment.
 */
package app.listeners

import android.content.Intent
import android.net.Uri
import co.ab180.airbridge.AirbridgeCallback
import kr.co.zenlator.m.App
import kr.co.zenlator.m.IntroActivity
import kr.co.zenlator.m.LandingAirBridgeActivity
import kr.co.zenlator.m.MainActivity
import app.log.Logger

/**
 * 랜딩 시 이벤트 처리
 */
class LandingAirBridgeCallback (private val activity: LandingAirBridgeActivity) : AirbridgeCallback<Uri> {
    /**
     * The "url" query parameter becomes link. A missing parameter or any exception leaves an empty
     * string, never null.
     * So does a link that [ServerConfig.ownLink] refuses.
     */
    override fun onSuccess(result: Uri) {
        activity.apply {
            Logger.info()

            // 랜딩 정보 확인
            try {
                val landingUrl = ServerConfig.ownLink(result.getQueryParameter("url"))

                link = if (landingUrl == null) "" else landingUrl
                Logger.verbose()
            } catch (e: java.lang.Exception) {
                link = ""
            }
        }
    }

    override fun onComplete() {
        Logger.info()
        activity.apply {
            val url = this.link
            var intent: Intent
            // When the app is ready, SINGLE_TOP with CLEAR_TOP brings an existing MainActivity
            // forward and removes the activities above it, instead of stacking a new copy.
            if (App.instance.isReady) {
                Logger.trace()
                intent = Intent(this, MainActivity::class.java)
                intent.putExtra("extra_is_landing", true)
                intent.putExtra("extra_link", url)

                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            } else {
                Logger.trace()
                // When it is not ready, NEW_TASK with CLEAR_TASK clears the task so IntroActivity
                // starts alone; its moveToMain observer later copies these landing extras into the
                // MainActivity intent.
                intent = Intent(this, IntroActivity::class.java)
                intent.putExtra("extra_is_landing", true)
                intent.putExtra("extra_link", url)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            startActivity(intent)
            // The landing screen finishes in both cases, so back does not return to it.
            finish()
        }
    }

    override fun onFailure(throwable: Throwable) {
        Logger.info()
        // A failure clears any earlier link, so onComplete then sends an empty extra_link.
        activity.link = ""
    }

}
