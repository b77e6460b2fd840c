/*
 * Finishes the given review activity when invoked as a no-argument function; mode 0, mode 1 and
 * every other mode all make the same finish call.
 */
package app.listeners

import kr.co.zenlator.m.ReviewActivity
import kotlin.jvm.internal.Lambda

class FinishActivityFunction(val activity: ReviewActivity, val mode: Int): Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                activity.finish()
            }
            1 -> {
                activity.finish()
            }
            else -> {
                activity.finish()
            }
        }
    }
}
