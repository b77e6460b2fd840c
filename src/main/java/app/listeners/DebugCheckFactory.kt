/*
 * Produces a value on demand by kind: DEBUG_CHECK builds a new CheckDebugNativeLib on each call,
 * and NOOP returns Unit.
 */
package app.listeners

import kr.ds.util.CheckDebugNativeLib

class DebugCheckFactory(
    val kind: Int,
) : () -> Any? {

    companion object {
        val DEBUG_CHECK = DebugCheckFactory(0)
        val NOOP = DebugCheckFactory(1)
    }

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                CheckDebugNativeLib()
            }

            else -> {
            }
        }
    }
}
