/*
 * A (Boolean) -> Unit that discards its argument. The three shared instances differ only in kind,
 * which invoke never reads, so any of them can be passed where a callback must be supplied.
 */
package app.listeners

class BooleanIgnoreAction private constructor(
    private val kind: Int,
) : (Boolean) -> Unit {
    override fun invoke(ignored: Boolean) = Unit

    companion object {
        val ignoreFirst = BooleanIgnoreAction(0)
        val ignoreSecond = BooleanIgnoreAction(1)
        val ignoreThird = BooleanIgnoreAction(2)

        // The names OptInAction and PermissionDialogLambda use (as PermissionCallback).
        val DEFAULT get() = ignoreFirst
        val allAgreed get() = ignoreSecond
        val infoAgreed get() = ignoreThird
    }
}

typealias PermissionCallback = BooleanIgnoreAction
