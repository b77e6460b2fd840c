package app.listeners

import androidx.lifecycle.Observer
import app.ui.callbacks.LambdaDispatcher
import kotlin.jvm.internal.FunctionAdapter

/**
 * kind fixes the lambda type: 0 is PushListUpdater and 1 is LambdaDispatcher; any other kind
 * ignores changes. A wrong pairing throws ClassCastException on the first change.
 */
class SwitchingObserverWrapper(
    private val function: kotlin.jvm.internal.Lambda<*>,
    private val kind: Int
) : Observer<Any?>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: Any?) {
        when (kind) {
            KIND_PUSH_LIST -> (function as PushListUpdater).invoke(value)
            KIND_MY_WEBVIEW -> (function as LambdaDispatcher).invoke(value)
        }
    }

    /**
     * Equality ignores kind and compares only the wrapped function with the other observer's
     * delegate.
     */
    override fun equals(other: Any?): Boolean {
        var result = false
        if (other is Observer<*>) {
            if (other is FunctionAdapter) {
                result = function == other.getFunctionDelegate()
            }
        }
        return result
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }

    companion object {
        const val KIND_BRZ_DELAYED_NOTICE = 2
        const val KIND_MY_WEBVIEW = 1
        const val KIND_PUSH_LIST = 0
    }
}
