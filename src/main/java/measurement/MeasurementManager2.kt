/*
 * Exposes the MeasurementClient's suspend-style calls as FutureResult values. Each supported call
 * starts the matching store call asynchronously, in a new scope on DispatcherHolder.dispatcher,
 * and converts it with FutureAdapters.toFuture. Deletion and the two web registration calls throw
 * NullPointerException as soon as they are called.
 */
package measurement

import adapters.FutureAdapters
import android.net.Uri
import android.view.InputEvent
import coroutines.CoroutineScopes
import coroutines.DispatcherHolder
import measurementapi.DeletionRequest
import app.measurement.MeasurementClient
import measurementapi.WebSourceRequest
import measurementapi.WebTriggerRequest
import support.FutureResult

class MeasurementManager2( val store: MeasurementClient){
    // no implementation available; always throws
    fun deleteRegistrations(deletionRequest: DeletionRequest) : FutureResult<Unit>  { throw NullPointerException() }
    /**
     * A new scope is built on every call, so calls share only the dispatcher. The Int status comes
     * straight from the store.
     */
    fun getMeasurementApiStatus():FutureResult<Int>{return FutureAdapters.toFuture( CoroutineScopes.startAsync(  CoroutineScopes.scopeOf(DispatcherHolder.dispatcher)){
        store.getMeasurementApiStatus();
    } );}
    /**
     * The input event may be null and is passed to the store unchanged.
     */
    fun registerSource( attributionSource: Uri, event: InputEvent?) :FutureResult<Unit>{return FutureAdapters.toFuture( CoroutineScopes.startAsync(  CoroutineScopes.scopeOf(DispatcherHolder.dispatcher)){
        store.registerSource(attributionSource,event);
    } );}
    fun registerTrigger( trigger: Uri): FutureResult<Unit> {return FutureAdapters.toFuture( CoroutineScopes.startAsync(  CoroutineScopes.scopeOf(DispatcherHolder.dispatcher)){
        store.registerTrigger(trigger);
    } );}
    // no implementation available; always throws
    fun registerWebSource(request: WebSourceRequest) : FutureResult<Unit> {
        throw NullPointerException()
    }
    // no implementation available; always throws
    fun registerWebTrigger(request: WebTriggerRequest): FutureResult<Unit> {
        throw NullPointerException()
    }
}
