/*
 * Implements drop-while for a flow: values are dropped while [predicate] holds, and from the first
 * value that fails it onward every value is passed on.
 */
package app.flow

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class ConditionalFlowCollector<T>(
    val flagRef: Ref.BooleanRef,
    val downstream: FlowCollector<T>,
    val predicate: suspend (T) -> Boolean
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        when {
            // Once the flag is set, the predicate is never called again.
            flagRef.element -> downstream.emit(value)
            else -> if (!predicate(value)) {
                flagRef.element = true
                downstream.emit(value)
            }
        }
    }
}
