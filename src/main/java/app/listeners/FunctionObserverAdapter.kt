/*
 * Adapts LoginInfoSetter to a lifecycle Observer, so each emitted LoginInfoResponse, null
 * included, is stored in the app cache. Equality and hash code follow the wrapped function.
 */
package app.listeners

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter
import kr.co.zenlator.m.response.LoginInfoResponse

class FunctionObserverAdapter : Observer<LoginInfoResponse?>, FunctionAdapter {
    override fun onChanged(value: LoginInfoResponse?) {
        LoginInfoSetter.invoke(value)
    }

    override fun getFunctionDelegate(): Function1<LoginInfoResponse?, Unit> {
        return LoginInfoSetter
    }

    override fun equals(other: Any?): Boolean {
        var matches = false
        // Any Observer that is also a FunctionAdapter wrapping LoginInfoSetter counts as equal, so
        // a second adapter is treated as the same observer.
        if (other is Observer<*> && other is FunctionAdapter) {
            val function = other.getFunctionDelegate()
            matches = LoginInfoSetter == function
        }
        return matches
    }

    override fun hashCode(): Int {
        return LoginInfoSetter.hashCode()
    }
}

/** WebTaskRunnable's name for this observer. */
typealias ViewModelObserver = FunctionObserverAdapter
