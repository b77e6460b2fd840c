/*
 * Passes values to [delegate] and stores any throwable it raises in [exceptionRef] before
 * rethrowing it.
 */
package app.flow

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

public class SafeFlowCollector<T>(
    val delegate: FlowCollector<T>,
    val exceptionRef: Ref.ObjectRef<Throwable?>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        try {
            delegate.emit(value)
        } catch (e: Throwable) {
            exceptionRef.element = e
            throw e
        }
    }
}
