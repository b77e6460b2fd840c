/*
 * Adapts a one-argument function to a LiveData Observer whose identity is that function. onChanged
 * passes each value straight to the function, and equals and hashCode both go through it. kind has
 * no effect, since every branch of each method does the same thing.
 */
package app.listeners

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class LiveDataObserverWrapper(
    private val kind: Int,
    private val function: Function1<Any?, Any?>
) : Observer<Any?>, FunctionAdapter {

    /**
     * Exposes the wrapped function so that another wrapper's equals can compare against it.
     */
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: Any?) {
        when (kind) {
            KIND_INTRO_GA_LOGGER -> function.invoke(value)
            KIND_INTRO_LOGGED_IN -> function.invoke(value)
            KIND_INTRO_LANDING -> function.invoke(value)
            else -> function.invoke(value)
        }
    }

    /**
     * Returns true for any Observer that is also a FunctionAdapter with an equal delegate, so two
     * wrappers around the same function count as one observer in any equals-based lookup, even
     * with different kinds. Any other argument, including null, gives false.
     */
    override fun equals(other: Any?): Boolean {
        return when (kind) {
            KIND_INTRO_GA_LOGGER -> {
                var matches = false
                if (other is Observer<*>) {
                    if (other is FunctionAdapter) {
                        matches = function == other.getFunctionDelegate()
                    }
                }
                matches
            }
            KIND_INTRO_LOGGED_IN -> {
                var matches = false
                if (other is Observer<*>) {
                    if (other is FunctionAdapter) {
                        matches = function == other.getFunctionDelegate()
                    }
                }
                matches
            }
            KIND_INTRO_LANDING -> {
                var matches = false
                if (other is Observer<*>) {
                    if (other is FunctionAdapter) {
                        matches = function == other.getFunctionDelegate()
                    }
                }
                matches
            }
            else -> {
                var matches = false
                if (other is Observer<*>) {
                    if (other is FunctionAdapter) {
                        matches = function == other.getFunctionDelegate()
                    }
                }
                matches
            }
        }
    }

    /**
     * Consistent with equals: wrappers holding equal functions share the function's hash code.
     */
    override fun hashCode(): Int {
        return when (kind) {
            KIND_INTRO_GA_LOGGER -> function.hashCode()
            KIND_INTRO_LOGGED_IN -> function.hashCode()
            KIND_INTRO_LANDING -> function.hashCode()
            else -> function.hashCode()
        }
    }

    companion object {
        const val KIND_INTRO_GA_LOGGER = 0
        const val KIND_INTRO_LOGGED_IN = 1
        const val KIND_INTRO_LANDING = 2
    }
}
