/*
 * Finishes the splash on the given activity when run as an animation end action by the fade
 * classes. Every kind ends in markSplashFinished, including values outside the two constants, and
 * only kind 0 logs first.
 */
package app.listeners

import kr.co.zenlator.m.MainActivity
import app.log.Logger

class ActivityCallRunnable(
    private val activity: MainActivity,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            KIND_MAIN_DEFAULT -> {
                activity.markSplashFinished()
            }
            KIND_MAIN_SUBSEQUENT -> {
                Logger.debug()
                activity.markSplashFinished()
            }
            else -> {
                activity.markSplashFinished()
            }
        }
    }
    companion object {
        const val KIND_MAIN_DEFAULT = 1
        const val KIND_MAIN_SUBSEQUENT = 0
    }
}
