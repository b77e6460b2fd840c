/*
 * Wraps the platform MeasurementManager for attribution reporting in suspend functions. The
 * status, source and trigger calls suspend in suspendCancellableCoroutine and give the manager an
 * ApiCallback plus a ResultCallback holding the continuation. They resume when that callback
 * completes it. Cancelling the caller cancels the continuation, but does not withdraw a call
 * already handed to the manager.
 */
package app.measurement

import android.adservices.measurement.MeasurementManager
import android.content.Context
import android.net.Uri
import android.view.InputEvent
import app.listeners.MeasurementCompat
import kotlinx.coroutines.suspendCancellableCoroutine

class MeasurementClient(context: Context) {
    val manager: MeasurementManager = context.getSystemService(MeasurementManager::class.java)

    suspend fun deleteRegistrations(request: DeletionParams) {
        suspendCancellableCoroutine<Any> {
            MeasurementCompat.createDeletionRequestBuilder()
            throw NullPointerException()
        }
    }

    suspend fun getMeasurementApiStatus(): Int {
        return suspendCancellableCoroutine { cont ->
            manager.getMeasurementApiStatus(ApiCallback(), ResultCallback(cont))
        }
    }

    /**
     * A non-null inputEvent registers a click source, and null registers a view source.
     */
    suspend fun registerSource(attributionSrc: Uri, inputEvent: InputEvent?) {
        suspendCancellableCoroutine<Any> { cont ->
            manager.registerSource(attributionSrc, inputEvent, ApiCallback(), ResultCallback(cont))
        }
    }

    suspend fun registerTrigger(trigger: Uri) {
        suspendCancellableCoroutine<Any> { cont ->
            manager.registerTrigger(trigger, ApiCallback(), ResultCallback(cont))
        }
    }

    suspend fun registerWebSource(request: WebSourceParams) {
        suspendCancellableCoroutine<Any> {
            MeasurementCompat.createWebSourceRequestBuilder()
            throw NullPointerException()
        }
    }

    suspend fun registerWebTrigger(request: WebTriggerParams) {
        suspendCancellableCoroutine<Any> {
            MeasurementCompat.createWebTriggerRequestBuilder()
            throw NullPointerException()
        }
    }
}
