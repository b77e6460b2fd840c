package tasks

import android.content.Intent
import app.listeners.BaseWebActivity
import kr.co.zenlator.m.ReviewActivity
import kr.co.zenlator.m.data.WebInterfaceData

/**
 * A task that hands [payload] on; [kind] selects where. Kind 4 (the page's request/review) opens
 * ReviewActivity with the request as its "params" through the web screen's result launcher, whose
 * callback (MainWebCallbacks) reloads the page on RESULT_OK.
 */
class DeliveryTask(
    @JvmField val owner: Any,
    @JvmField val kind: Int,
    @JvmField val payload: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            4 -> {
                val host = owner as BaseWebActivity
                val intent = Intent(host, ReviewActivity::class.java)
                intent.putExtra("params", payload as WebInterfaceData.Request)
                host.activityResultLauncher.launch(intent)
            }
        }
    }
}
