/*
 * Runs one intro-screen action chosen by kind. 0 calls AppUtils.openPlayStore, 1 sets the view
 * model's ready value to true, 2 opens the store and then closes the activity, and every other
 * kind just closes the activity.
 */
package app.listeners

import app.device.AppUtils
import app.util.Logger
import kr.co.zenlator.m.IntroActivity

class IntroActivityAction(
    val activity: IntroActivity,
    val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                AppUtils.openPlayStore(activity)
            }

            1 -> {
                Logger.d()
                val viewModel = activity.viewModel
                viewModel.ready.value = true
            }

            2 -> {
                AppUtils.openPlayStore(activity)
                activity.finish()
            }

            3, 4, 5, 6, 7, 8, 9 -> {
                activity.finish()
            }

            else -> {
                activity.finish()
            }
        }
    }
}
